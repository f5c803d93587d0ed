package com.dallelor.linesideprinting;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.io.Log;
import com.dallelor.janoslib.io.RollingMemoryLog;
import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.utils.DateUtils;

import java.io.File;
import java.util.Date;

/**
 * Runs a background thread that wakes every 15 minutes, deletes files older than 60 days from
 * /flash/PrintLogs/, and logs the oldest file it saw. start creates the thread once per instance,
 * and run never returns. Pauses between files and after each deletion keep each pass slow.
 */
public class FileCleanupService implements Runnable
{
	private Log		_cleanupLog = RollingMemoryLog.getLog(Application.getAppName() + "_cleanup.log", 8192);
	private Thread	_thd = null;

	public void start()
	{
		if (null == _thd)
		{
			_thd = new Thread(this);
			_thd.setName("FileCleanupService");
			_thd.start();
		}
	}

	public void run()
	{
		// Reads the name set in start, which assigns _thd before starting the thread.
		AppLog.info(_thd.getName() + "started");

		while (true)
		{
			try
			{
				// 900,000 ms is 15 minutes; an interrupt only cuts this wait short.
				Thread.sleep(900000);
			}
			catch (InterruptedException ex)
			{ }

			_cleanupLog.info("check oldest file");

			// 60 days is 5,184,000,000 ms before now.
			long oldestFileThreshold = System.currentTimeMillis() - (60 * DateUtils.MILLIS_IN_DAY);
			File logPathDirectory = new File("/flash/PrintLogs/");

			String[] fileNames = logPathDirectory.list();
			// directory may not exist yet
			if (null == fileNames)
			{
				// A missing directory makes list return null, and the pass is skipped until the
				// next wake-up.
				continue;
			}

			File oldestFile = null;
			long oldestFileDate = 0;

			for (int i = 0; i < fileNames.length; i++)
			{
				String fileName = fileNames[i];

				try
				{
					File file = new File("/flash/PrintLogs/" + fileName);

					if (!file.exists())
					{
						_cleanupLog.info("bad file: " + file.getPath());
					}
					else
					{
						// Keeps the earliest last-modified time among existing files, checked
						// before the same file may be deleted.
						if ((null == oldestFile) || (oldestFile.lastModified() > file.lastModified()))
						{
							oldestFile = file;
							oldestFileDate = file.lastModified();
						}

						if (file.lastModified() < oldestFileThreshold)
						{
							_cleanupLog.info("Remove old file: " + file.getPath());
							file.delete();
							// Waits 10 s after each deletion and 100 ms after every file.
							Thread.sleep(10000);
						}
					}

					Thread.sleep(100);
				}
				catch(Exception ex)
				{
					_cleanupLog.error(ex);
					_cleanupLog.error("fileNameNull: " + (null == fileName));
					_cleanupLog.error("fileName.length: " + fileName.length());
				}
			}

			if (null != oldestFile)
			{
				_cleanupLog.info("oldest file: " + oldestFile.getPath() + " " + new Date(oldestFileDate));
			}
		}
	}
}
