package com.dallelor.janoslib.text;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date format that many threads may share
 */
public class QuickDateFormat
{
	private final SimpleDateFormat _format;

	public QuickDateFormat(String pattern)
	{
		_format = new SimpleDateFormat(pattern);
	}

	public synchronized String format(long millis)
	{
		return _format.format(new Date(millis));
	}
}
