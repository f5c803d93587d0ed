/*
 * Appends one CSV row per print event to a daily file under /flash/PrintLogs, and writes the
 * inherited header first when that day's file does not yet exist. Each row holds a timestamp, the
 * function, the status, an empty Scan column, and then the report format with its {{name}}
 * placeholders filled from the part file for the input. Errors are logged and not thrown.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.text.QuickDateFormat;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.linesideprinting.configuration.Configuration;

import java.io.File;
import java.text.SimpleDateFormat;

public class PrintLog extends ReportLog {
	
	private static final QuickDateFormat DATE_FORMAT = new QuickDateFormat("MM-dd-yyyy HH:mm:ss");
	private static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	public static void logEntry(int inputNumber, String function, String status) {
		StringBuilder sb = new StringBuilder();

		try {
			long now = System.currentTimeMillis();
			// The file is named by the yyyy-MM-dd form of the current time, so each calendar day
			// gets its own file and its own header row.
			String printLogFilename = "/flash/PrintLogs/" + FILE_DATE_FORMAT.format(now) + ".csv";

			sb.append(DATE_FORMAT.format(now));
			sb.append(", ");
			sb.append(function);
			sb.append(", ");
			sb.append(status);
			sb.append(", ");
			sb.append(", ");
			sb.append(buildEntry(inputNumber));
			sb.append("\r\n");

			if (!new File(printLogFilename).exists()) {
				printHeaderRow(printLogFilename);
	        }

			FileUtils.appendAllBytes(printLogFilename, sb.toString().getBytes());
			
		} catch(Exception ex) {
			AppLog.error(ex);
		}
	}
	
	/**
	 * Input 0 yields an empty string. Example: with "Part: {{ part_number }};" and a part_number
	 * column value of 123, the result is "Part: 123;". Names are trimmed before lookup, and a
	 * placeholder with no column value is dropped.
	 */
	private static String buildEntry(int inputNumber) {
		if(0 == inputNumber) {
			return "";
		}

		String reportFormat = Configuration.General.ReportFormat;

		AppLog.debug("reportFormat: " + reportFormat);

		String value = "";

		int offset = 0;
		int start = reportFormat.indexOf("{{", offset);
		int end = reportFormat.indexOf("}}", offset);

		// The loop ends when no pair remains or when the next "}}" comes before the next "{{". For
		// example, "a}}b{{c}}" never enters the loop and is copied whole by the tail step below.
		while (start >= 0 && end > 0 && end > start) {
			if (start > offset) {
				value += reportFormat.substring(offset, start);
			}

			start += 2;

			String variable = reportFormat.substring(start, end);
			if (null != variable) {
				variable = variable.trim();

				String variableValue = Configuration.InputsConfig.PartFile.getColumnDataForIndex(inputNumber, variable);
				if (null != variableValue) {
					value += variableValue;
				}
			}

			offset = end + 2;

			start = reportFormat.indexOf("{{", offset);
			end = reportFormat.indexOf("}}", offset);
		}

		if (offset < reportFormat.length()) {
			value += reportFormat.substring(offset);
		}

		if (value == "") {
			value = reportFormat;
		}

		AppLog.debug("reportFormat: " + value);

		return value;
	}
}
