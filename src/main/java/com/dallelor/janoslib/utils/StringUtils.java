/*
 * Small string helpers: a split on a literal delimiter that keeps empty fields, join, literal
 * replace and a test for null or empty.
 */
package com.dallelor.janoslib.utils;

import java.util.Vector;

public class StringUtils
{
	/** Splits at each delimiter, keeping empty fields */
	public static String[] split(String text, String delimiter)
	{
		Vector<String> parts = new Vector<String>();
		int offset = 0;
		int index = text.indexOf(delimiter);
		while (index >= 0)
		{
			parts.addElement(text.substring(offset, index));
			offset = index + delimiter.length();
			index = text.indexOf(delimiter, offset);
		}
		// The tail after the last delimiter is always added, so "a,,b" gives a, "" and b, "a,"
		// ends with an empty field, and text without the delimiter gives one element.
		parts.addElement(text.substring(offset));
		return parts.toArray(new String[0]);
	}

	public static String join(String[] parts, String separator)
	{
		return String.join(separator, parts);
	}

	/** Replaces each occurrence of the literal text */
	public static String replaceAll(String text, String find, String replacement)
	{
		// String.replace matches literally, so regex characters in find need no escaping.
		return text.replace(find, replacement);
	}

	public static boolean isNullOrEmpty(String text)
	{
		return text == null || text.isEmpty();
	}
}
