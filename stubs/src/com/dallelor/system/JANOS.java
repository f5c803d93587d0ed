/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.system.JANOS), which this machine lacks.
 * Only the members that LineSidePrinting calls. The registry is kept in the properties file named by
 * the system property janos.registry (default "registry.properties"); the input states are read from
 * the file named by janos.inputs (default "inputs"), a number with bit 0 for input 1; an empty file,
 * caught while it is rewritten, keeps the last states read. The outputs are kept in memory and each
 * change is printed.
 */
package com.dallelor.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class JANOS
{
	private static final String LAST_MODIFIED = ".LastModified";
	private static final Timer PULSE_TIMER = new Timer("JANOS outputs", true);
	private static int _outputStates = 0;
	private static int _inputStates = 0;

	static File registryFile()
	{
		return new File(System.getProperty("janos.registry", "registry.properties"));
	}

	static File inputsFile()
	{
		return new File(System.getProperty("janos.inputs", "inputs"));
	}

	private static synchronized Properties loadRegistry()
	{
		Properties registry = new Properties();
		if (registryFile().exists())
		{
			try (InputStream in = new FileInputStream(registryFile()))
			{
				registry.load(in);
			}
			catch (IOException ex)
			{
				throw new IllegalStateException("Unable to read the registry " + registryFile(), ex);
			}
		}
		return registry;
	}

	public static String getRegistryString(String key, String defaultValue)
	{
		return loadRegistry().getProperty(key, defaultValue);
	}

	public static synchronized void setRegistryString(String key, String value)
	{
		Properties registry = loadRegistry();
		registry.setProperty(key, value);
		registry.setProperty(key + LAST_MODIFIED, String.valueOf(System.currentTimeMillis()));
		try (OutputStream out = new FileOutputStream(registryFile()))
		{
			registry.store(out, "JANOS registry stand-in");
		}
		catch (IOException ex)
		{
			throw new IllegalStateException("Unable to write the registry " + registryFile(), ex);
		}
	}

	public static int getRegistryInt(String key, int defaultValue)
	{
		try
		{
			return Integer.parseInt(getRegistryString(key, String.valueOf(defaultValue)).trim());
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	public static boolean getRegistryBoolean(String key, boolean defaultValue)
	{
		return Boolean.parseBoolean(getRegistryString(key, String.valueOf(defaultValue)).trim());
	}

	/** The time the key was last set, 0 when it never was. */
	public static long getRegistryLastModified(String key)
	{
		return Long.parseLong(getRegistryString(key + LAST_MODIFIED, "0"));
	}

	public static int getSerialNumber()
	{
		return 614000001;
	}

	public static String getVersion()
	{
		return "2.0";
	}

	/** major, minor, build, stage (0 alpha, 1 beta, 2 release candidate, 3 release), stage number, patch */
	public static int[] getVersionNum()
	{
		return new int[] { 2, 0, 0, 3, 0, 0 };
	}

	public static int getProcessID()
	{
		return (int) ProcessHandle.current().pid();
	}

	public static void syslog(String message)
	{
		System.out.println("syslog: " + message);
	}

	/** The input states from the inputs file, 0 when it is missing, the last states read when it is empty. */
	public static synchronized int getInputStates()
	{
		try (InputStream in = new FileInputStream(inputsFile()))
		{
			byte[] text = new byte[32];
			String states = new String(text, 0, Math.max(0, in.read(text))).trim(); // one read: never half of two writes
			if (!states.isEmpty())
				_inputStates = Integer.parseInt(states);
		}
		catch (IOException | NumberFormatException ex)
		{
			_inputStates = 0;
		}
		return _inputStates;
	}

	public static synchronized void setOutputStates(int states, int mask)
	{
		int newStates = (_outputStates & ~mask) | (states & mask);
		if (newStates != _outputStates)
		{
			_outputStates = newStates;
			System.out.println("JANOS outputs: " + Integer.toBinaryString(newStates));
		}
	}

	/** Sets the masked outputs to the states, then puts them back after the duration. */
	public static synchronized void setOutputPulsed(int states, int mask, int duration)
	{
		final int previous = _outputStates;
		setOutputStates(states, mask);
		PULSE_TIMER.schedule(new TimerTask()
		{
			public void run()
			{
				setOutputStates(previous, mask);
			}
		}, duration);
	}
}
