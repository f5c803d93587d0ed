/*
 * Millisecond constants and helpers for local-time arithmetic, based on the default time zone
 * captured once when the class loads. One shared Calendar is reset to the current time by
 * getTimezoneOffset and getMillisIntoDay. getStartOfDay and getTimeInDay build on getMillisIntoDay
 * to reach local midnight.
 */
package com.dallelor.janoslib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
	public static final long MILLIS_IN_SECOND	= 1000;
	public static final long MILLIS_IN_MINUTE	= MILLIS_IN_SECOND * 60;
	public static final long MILLIS_IN_HOUR		= MILLIS_IN_MINUTE * 60;
	public static final long MILLIS_IN_DAY		= MILLIS_IN_HOUR * 24;

	private static final Calendar CALENDAR = Calendar.getInstance();
	private static final TimeZone TIME_ZONE = CALENDAR.getTimeZone();
	
	public static TimeZone getTimezone()
	{
		return TIME_ZONE;
	}
	
	public static String getTimezoneID()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("z");
		return dateFormat.format(new Date());
	}
	
	public static long getTimezoneOffset()
	{
		CALENDAR.setTimeInMillis(System.currentTimeMillis());
		// Returns the zone's offset from UTC in ms for today's date and time of day, daylight
		// saving included; the date fields are read before getMillisIntoDay resets the calendar,
		// as arguments evaluate left to right.
		long timeZoneOffset = TIME_ZONE.getOffset(
			CALENDAR.get(Calendar.ERA),
			CALENDAR.get(Calendar.YEAR),
			CALENDAR.get(Calendar.MONTH),
			CALENDAR.get(Calendar.DAY_OF_MONTH),
			CALENDAR.get(Calendar.DAY_OF_WEEK),
			(int) getMillisIntoDay());
		
		return timeZoneOffset;
	}

	public static boolean isDaylightSavings()
	{
		return TIME_ZONE.inDaylightTime(new Date());
	}

	public static long getStartOfDay()
	{
		long now = System.currentTimeMillis();
		// Removes the sub-second millis, then local hours, minutes and seconds: at local
		// 10:30:15.250 it subtracts 250 and then 37,815,000 to reach local midnight.
		long startOfDay = now - (now % MILLIS_IN_SECOND) - getMillisIntoDay();
		return startOfDay;
	}

	public static long getStartOfHour()
	{
		// Aligns to an hour boundary of UTC epoch time, which matches the local hour only in zones
		// with whole-hour offsets.
		long startOfHour = (System.currentTimeMillis() - (System.currentTimeMillis() % MILLIS_IN_HOUR));
		return startOfHour;
	}

	public static long getStartOfMinute()
	{
		long startOfMinute = (System.currentTimeMillis() - (System.currentTimeMillis() % MILLIS_IN_MINUTE));
		return startOfMinute;
	}

	public static long getMillisIntoDay()
	{
		CALENDAR.setTimeInMillis(System.currentTimeMillis());
		// Milliseconds are left out, so the result is a whole number of seconds.
		long millisIntoDay = (CALENDAR.get(Calendar.HOUR_OF_DAY) * MILLIS_IN_HOUR)
			+ (CALENDAR.get(Calendar.MINUTE) * MILLIS_IN_MINUTE)
			+ (CALENDAR.get(Calendar.SECOND) * MILLIS_IN_SECOND);

		return millisIntoDay;
	}

	public static long getTimeInDay(int hour, int minute, int second)
	{
		// Example: 6, 30, 0 gives 23,400,000 ms, which is then added to today's local midnight.
		long timeInDay = (hour * MILLIS_IN_HOUR)
			+ (minute * MILLIS_IN_MINUTE)
			+ (second * MILLIS_IN_SECOND);

		System.out.println("timeInDay: " + timeInDay);

		timeInDay = getStartOfDay() + timeInDay;

		System.out.println("timeInDay: " + timeInDay);

		return timeInDay;
	}
}
