/*
 * Holds the library's version as a fixed string and hands it back unchanged.
 */
package com.dallelor.janoslib;

public class JanosLib
{
	private static final String VERSION = "1.0.0";

	public static String getVersion()
	{
		return VERSION;
	}
}
