/*
 * Renders a throwable's stack trace, including its causes, into one string.
 */
package com.dallelor.janoslib.system;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler
{
	public static String getStackTrace(Throwable throwable)
	{
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
