package com.dallelor.janoslib.system;

import com.dallelor.janoslib.io.AppLog;

/**
 * Watches that the application keeps running: it wakes every second and logs when it wakes
 * so late that the application must have been stalled.
 */
public class ApplicationWatchdog extends Thread
{
	private static final long PERIOD = 1000;
	private static final long STALL = 10000;

	private final int _watchdogAction;

	public ApplicationWatchdog(int watchdogAction)
	{
		super("ApplicationWatchdog");
		setDaemon(true);
		_watchdogAction = watchdogAction;
	}

	@Override
	public void run()
	{
		long last = System.currentTimeMillis();
		while (true)
		{
			try
			{
				Thread.sleep(PERIOD);
			}
			catch (InterruptedException ex)
			{
				return;
			}
			long now = System.currentTimeMillis();
			if (now - last > STALL)
			{
				AppLog.warn("Application stalled for " + (now - last) + " ms (watchdog action " + _watchdogAction + ")");
			}
			last = now;
		}
	}
}
