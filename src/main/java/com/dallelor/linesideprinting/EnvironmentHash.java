package com.dallelor.linesideprinting;

import java.util.Hashtable;

/**
 * Process-wide key/value store backed by one static Hashtable, sharing values such as MatchString,
 * MatchType and AS400Quantity across classes.
 */
public class EnvironmentHash
{
	private static Hashtable _environment = new Hashtable();

	public static Object get(Object key)
	{
		return _environment.get(key);
	}

	public static void put(Object key, Object value)
	{
		_environment.put(key, value);
	}

	public static boolean containsKey(String key)
	{
		return _environment.containsKey(key);
	}

	public static void remove(String key)
	{
		_environment.remove(key);
	}

	public static Hashtable getHashtable()
	{
		// Returns the live table, so changes made through it reach every user.
		return _environment;
	}
}
