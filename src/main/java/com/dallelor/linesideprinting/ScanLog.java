/*
 * Appends one CSV row per scan event to the same daily file as the print log, with the scanned
 * text in the Scan column and nothing after it. The header row is written first when that day's
 * file does not yet exist. Failures are logged and not thrown.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.text.QuickDateFormat;
import com.dallelor.janoslib.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;

public class ScanLog extends ReportLog {
	
	private static final QuickDateFormat DATE_FORMAT = new QuickDateFormat("MM-dd-yyyy HH:mm:ss");
	private static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	public static void logEntry(String scanedString, String function, String status) {
		try {
			long now = System.currentTimeMillis();

			String printLogFilename = "/flash/PrintLogs/" + FILE_DATE_FORMAT.format(now) + ".csv";

			StringBuilder sb = new StringBuilder();

			sb.append(DATE_FORMAT.format(now));
			sb.append(", ");
			sb.append(function);
			sb.append(", ");
			sb.append(status);
			sb.append(", ");
			sb.append(scanedString);
			sb.append("\r\n");

			// The check runs before the append, so the header always comes before the first row of
			// a day.
			if (!new File(printLogFilename).exists()) {
				printHeaderRow(printLogFilename);
	        }
	
			FileUtils.appendAllBytes(printLogFilename, sb.toString().getBytes());

		} catch (Exception ex) {
			AppLog.error(ex);
        }
	}
}
