package com.dallelor.janoslib.io;

import com.dallelor.janoslib.system.Application;

/**
 * The application's log, written to <application name>.log and the console.
 */
public class AppLog
{
	private static final int SIZE = 65536;

	private static Log getLog()
	{
		return RollingMemoryLog.getLog(Application.getAppName() + ".log", SIZE);
	}

	public static void fatal(String message)
	{
		getLog().log("FATAL", message);
	}

	public static void error(String message)
	{
		getLog().error(message);
	}

	public static void error(Throwable throwable)
	{
		getLog().error(throwable);
	}

	public static void error(String message, Throwable throwable)
	{
		getLog().error(message, throwable);
	}

	public static void warn(String message)
	{
		getLog().warn(message);
	}

	public static void info(String message)
	{
		getLog().info(message);
	}

	public static void debug(Object message)
	{
		getLog().debug(String.valueOf(message));
	}

	public static void vital(String message)
	{
		getLog().log("VITAL", message);
	}

	/** Each entry is written as it is made, so the log is never left busy. */
	public static boolean isBusy()
	{
		return false;
	}
}
