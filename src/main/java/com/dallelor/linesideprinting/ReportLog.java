/*
 * Shared base of the print and scan logs, holding the header row that each of them writes at the
 * top of a new daily file.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.janoslib.utils.StringUtils;
import com.dallelor.linesideprinting.configuration.Configuration;

import java.io.IOException;

public class ReportLog {
	
	protected static void printHeaderRow(String printLogFilename) throws IOException {
		String headerRow = Configuration.General.ReportFormat;
		// Strips the braces from the report format, so "{{part_number}}, {{qty}}" becomes the
		// column names "part_number, qty".
		headerRow = StringUtils.replaceAll(headerRow, "{{", "");
		headerRow = StringUtils.replaceAll(headerRow, "}}", "");
		headerRow = "Date Time, Function, Status, Scan, " + headerRow + "\r\n";
		FileUtils.appendAllBytes(printLogFilename, headerRow.getBytes());
	}
}
