/*
 * Every level method funnels into log, which puts a shared timestamp and the level name in front
 * of the message and passes the finished line to the subclass's writeln. A throwable is first
 * turned into its full stack-trace text, so a single error entry can run over several lines.
 */
package com.dallelor.janoslib.io;

import com.dallelor.janoslib.system.ExceptionHandler;
import com.dallelor.janoslib.text.QuickDateFormat;

/**
 * A log: each entry is one line with its time and level.
 */
public abstract class Log
{
	/**
	 * All logs share this one formatter; its format method is synchronized, so lines written at
	 * once from different threads cannot garble each other's timestamps.
	 */
	private static final QuickDateFormat DATE_FORMAT = new QuickDateFormat("MM/dd/yy HH:mm:ss.SSS");

	public abstract void writeln(String text);

	public void info(String message)
	{
		log("INFO", message);
	}

	public void warn(String message)
	{
		log("WARN", message);
	}

	public void error(String message)
	{
		log("ERROR", message);
	}

	public void error(Throwable throwable)
	{
		error(ExceptionHandler.getStackTrace(throwable));
	}

	public void error(String message, Throwable throwable)
	{
		error(message + ": " + ExceptionHandler.getStackTrace(throwable));
	}

	public void debug(String message)
	{
		log("DEBUG", message);
	}

	protected void log(String level, String message)
	{
		writeln(DATE_FORMAT.format(System.currentTimeMillis()) + " " + level + " " + message);
	}
}
