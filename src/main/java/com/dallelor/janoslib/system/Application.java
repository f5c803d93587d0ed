/*
 * Records the running application's name, version, build time and optional instance name from an
 * AssemblyBase in static fields once at start-up. It then publishes them under a per-application
 * registry path and prints a start-up banner. init must run first; until then the getters return
 * null, or an empty string for the registry root. Helpers also start a watchdog, park the calling
 * thread, and exit once the log has drained.
 */
package com.dallelor.janoslib.system;

import com.dallelor.janoslib.JanosLib;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.io.RollingMemoryLog;
import com.dallelor.system.JANOS;

public class Application
{
	private static String _name;
	private static String _version;
	private static String _instanceName = null;
	private static String _uuid;
	private static String _buildTime = "";
	private static String _registryRoot = "";
	
	public static void init(AssemblyBase assemblyInfo)
	{
		init(assemblyInfo, null);
	}

	public static void init(AssemblyBase assemblyInfo, String instanceName)
	{
		_name			= assemblyInfo.getName();
		_version		= assemblyInfo.getVersion();
		_uuid 			= assemblyInfo.getUUID();	
		_buildTime		= assemblyInfo.getBuildTime();
		_instanceName	= instanceName;
		
		// Example: name "Foo" with instance "A" gives "AppData/Foo/A/"; without an instance it is
		// "AppData/Foo/".
		_registryRoot = "AppData/" + _name + "/";
		if (null != _instanceName)
		{
			_registryRoot += _instanceName + "/";
		}
		
		JANOS.setRegistryString(_registryRoot + "$Version", _version);
		JANOS.setRegistryString(_registryRoot + "$JanosLibVersion", JanosLib.getVersion());
		JANOS.setRegistryString(_registryRoot + "$BuildTime", _buildTime);

		logBanner();
	}
	
	public static String getAppName()
	{
		return _name;
	}

	/**
	 * Joins name and instance with a dash, e.g. "Foo-A"; with no instance the result is just the
	 * name.
	 */
	public static String getAppInstanceName()
	{
		String name = _name;
		
		if (null != _instanceName)
		{
			name += "-" + _instanceName;
		}

		return name;
	}

	public static String getAppVersion()
	{
		return _version;
	}
	
	public static String getInstanceName()
	{
		return _instanceName;
	}

	public static String getUuid()
	{
		return _uuid;
	}

	public static String getRegistryRoot()
	{
		return _registryRoot;
	}
	
	/**
	 * Writes the banner to AppLog and, with echo off, to a separate boot log; the build-time line
	 * is left out when the build time is empty.
	 */
	private static void logBanner()
	{
		RollingMemoryLog applicationBootLog = RollingMemoryLog.getLog(getAppName() + "_boot.log", 8192);
		applicationBootLog.setEcho(false);
		
		String versionString = getAppInstanceName() + " v" + _version;
		
		AppLog.vital(versionString);
		applicationBootLog.info(versionString);

		if (!_buildTime.equals(""))
		{
			AppLog.vital(" build-time: " + _buildTime);
			applicationBootLog.info(" build-time: " + _buildTime);
		}
		
		AppLog.vital(" using Janos Lib v" + JanosLib.getVersion());
		applicationBootLog.info(" Janos Lib: v" + JanosLib.getVersion());

		AppLog.vital(" running on JANOS " + JANOS.getVersion());
		applicationBootLog.info(" JANOS: " + JANOS.getVersion());
		
		AppLog.vital(" run as as process: " + JANOS.getProcessID());
		
		JANOS.syslog("-- " + versionString);
		
		AppLog.vital("Serial Number: " + UnitConfig.SERIAL_NUMBER + ", Model: " + UnitConfig.MODEL);
	}
	
	public static void enableApplicationWatchdog(int watchdogAction)
	{
		ApplicationWatchdog applicationWatchdog = new ApplicationWatchdog(watchdogAction);
		applicationWatchdog.start();
	}

	/**
	 * Sleeps in a loop so the caller never returns; only an interrupt ends the wait, after
	 * printing the stack trace.
	 */
	public static void sleepForever()
	{
		try
		{
			while (true)
			{
				Thread.sleep(Integer.MAX_VALUE);
			}
		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Polls every 100 ms until AppLog is no longer busy so pending entries are written before the
	 * JVM stops; interrupts are ignored and the wait continues.
	 */
	public static void exit(int status)
	{
		while (AppLog.isBusy())
		{
			try
			{
				System.out.println("AppLog is busy");
				Thread.sleep(100);
				
			}
			catch (InterruptedException ex)
			{
				
			}
		}
		
		System.exit(status);
	}
}
