/*
 * Each getter first tries the value's own type, then parses its trimmed string form, and returns
 * the default when that fails; null always ends in the default.
 */
package com.dallelor.janoslib.utils;

/**
 * Reads a value of any type (string, number, boolean) as the wanted type, or gives the default.
 */
public class ObjectUtils
{
	public static String getString(Object value, String defaultValue)
	{
		return (value == null) ? defaultValue : value.toString();
	}

	public static int getInt(Object value, int defaultValue)
	{
		if (value instanceof Number)
		{
			// Truncates toward zero, so 3.9 gives 3; a long too big for an int wraps around.
			return ((Number) value).intValue();
		}
		try
		{
			// A null value becomes an empty string, which fails to parse and so returns the
			// default; " 12 " parses to 12.
			return Integer.parseInt(getString(value, "").trim());
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	public static double getDouble(Object value, double defaultValue)
	{
		if (value instanceof Number)
		{
			return ((Number) value).doubleValue();
		}
		try
		{
			return Double.parseDouble(getString(value, "").trim());
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	public static boolean getBoolean(Object value, boolean defaultValue)
	{
		if (value instanceof Boolean)
		{
			return (Boolean) value;
		}
		if (value instanceof Number)
		{
			// Only the whole part counts, so 0.5 becomes 0 and gives false.
			return ((Number) value).intValue() != 0;
		}
		String text = getString(value, "").trim();
		// Only the words true or false, in any case, are read as text; the text "1" or "yes" gives
		// the default.
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
		{
			return Boolean.parseBoolean(text);
		}
		return defaultValue;
	}
}
