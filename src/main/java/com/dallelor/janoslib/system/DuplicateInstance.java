package com.dallelor.janoslib.system;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Tells whether another instance of this application is already running. The first instance holds
 * a lock on <temp folder>/<application>.lock for as long as it runs.
 */
public class DuplicateInstance
{
	private static FileLock _lock;

	public static synchronized boolean isDuplicateInstance()
	{
		// This process already holds the lock, so it is the first instance.
		if (_lock != null)
		{
			return false;
		}
		try
		{
			File lockFile = new File(System.getProperty("java.io.tmpdir"), Application.getAppInstanceName() + ".lock");
			RandomAccessFile file = new RandomAccessFile(lockFile, "rw");
			try
			{
				_lock = file.getChannel().tryLock();
			}
			finally
			{
				// The file stays open on success because closing its channel releases the lock. It
				// must stay open for the life of the process.
				if (_lock == null)
				{
					file.close();
				}
			}
		}
		catch (IOException ex)
		{
			throw new IllegalStateException("Unable to check for another instance", ex);
		}
		// tryLock gives null when another process holds the lock.
		return _lock == null;
	}
}
