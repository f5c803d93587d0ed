package com.dallelor.janoslib.system;

import com.dallelor.system.JANOS;

/**
 * Static helpers only. Every read goes to the device registry; nothing is cached here.
 */
public class RegistryHelper
{
	/** The registry key's value, or the default when it is not set. */
	public static String getRegistryKey(String key, String defaultValue)
	{
		return JANOS.getRegistryString(key, defaultValue);
	}
}
