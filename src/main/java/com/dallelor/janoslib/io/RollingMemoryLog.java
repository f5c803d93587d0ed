package com.dallelor.janoslib.io;

import com.dallelor.janoslib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A log kept in memory, its newest text up to a size, and written to its file on each line.
 * There is one log a file name.
 */
public class RollingMemoryLog extends Log
{
	private static final Hashtable<String, RollingMemoryLog> LOGS = new Hashtable<String, RollingMemoryLog>();

	private final File _file;
	private final int _size;
	private final StringBuilder _text = new StringBuilder();
	private boolean _echo = true;

	private RollingMemoryLog(String name, int size)
	{
		_file = new File(name);
		_size = size;
		try
		{
			// carry on from what the file holds
			if (_file.exists())
			{
				_text.append(new String(FileUtils.readAllBytes(_file.getPath())));
				trim();
			}
		}
		catch (IOException ex)
		{
			System.out.println("Unable to read " + _file + ": " + ex);
		}
	}

	public static synchronized RollingMemoryLog getLog(String name, int size)
	{
		RollingMemoryLog log = LOGS.get(name);
		if (log == null)
		{
			log = new RollingMemoryLog(name, size);
			LOGS.put(name, log);
		}
		return log;
	}

	/** Whether each line is printed to the console too */
	public void setEcho(boolean echo)
	{
		_echo = echo;
	}

	@Override
	public synchronized void writeln(String text)
	{
		if (_echo)
		{
			System.out.println(text);
		}
		_text.append(text).append("\r\n");
		trim();
		try
		{
			File folder = _file.getAbsoluteFile().getParentFile();
			folder.mkdirs();
			FileUtils.writeAllBytes(_file.getPath(), _text.toString().getBytes());
		}
		catch (IOException ex)
		{
			System.out.println("Unable to write " + _file + ": " + ex);
		}
	}

	// drop the oldest lines past the size
	private void trim()
	{
		int excess = _text.length() - _size;
		if (excess > 0)
		{
			int lineEnd = _text.indexOf("\n", excess);
			_text.delete(0, (lineEnd < 0) ? excess : lineEnd + 1);
		}
	}
}
