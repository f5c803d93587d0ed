/*
 * Sends a notification email after a print attempt, using either the successful or the failed
 * recipients, subject and body from the general settings. Recipients come from a comma-separated
 * list. Subject and body are templates whose {{name}} placeholders are filled from the part file
 * columns for the input, by the same expansion the print log uses. Any failure, including one in
 * sending, is logged and swallowed.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.utils.StringUtils;
import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.system.MailComposer;

public class PrintResultEmail {
	
	public static void sendEmail(int inputNumber, boolean printResult) {
		
		try {
			
			MailComposer mail = new MailComposer();

			if(printResult) {
				String[] toAddresses = StringUtils.split(Configuration.General.SuccessfulPrintEmailRecipients, ",");
				mail.setToAddress(toAddresses);
				
				mail.setSubject(buildEntry(inputNumber, Configuration.General.SuccessfulPrintEmailSubject));
				mail.setMessage(buildEntry(inputNumber, Configuration.General.SuccessfulPrintEmailMessageBody));
			} else {
				String[] toAddresses = StringUtils.split(Configuration.General.FailedPrintEmailRecipients, ",");
				mail.setToAddress(toAddresses);
				
				mail.setSubject(buildEntry(inputNumber, Configuration.General.FailedPrintEmailSubject));
				mail.setMessage(buildEntry(inputNumber, Configuration.General.FailedPrintEmailMessageBody));
			}

			mail.send();
			
		} catch(Exception ex) {
			AppLog.error(ex);
		}
	}
	
	/**
	 * With input 0, both subject and body are empty strings. A placeholder with no column value is
	 * dropped, and text after the last "}}" is kept. For example, "Printed {{part_number}} ok"
	 * with value 123 gives "Printed 123 ok".
	 */
	private static String buildEntry(int inputNumber, String format) {
		if(0 == inputNumber) {
			return "";
		}

		AppLog.debug("format: " + format);

		String value = "";

		int offset = 0;
		int start = format.indexOf("{{", offset);
		int end = format.indexOf("}}", offset);

		while (start >= 0 && end > 0 && end > start) {
			if (start > offset) {
				value += format.substring(offset, start);
			}

			start += 2;

			String variable = format.substring(start, end);
			if (null != variable) {
				variable = variable.trim();

				String variableValue = Configuration.InputsConfig.PartFile.getColumnDataForIndex(inputNumber, variable);
				if (null != variableValue) {
					value += variableValue;
				}
			}

			offset = end + 2;

			start = format.indexOf("{{", offset);
			end = format.indexOf("}}", offset);
		}

		if (offset < format.length()) {
			value += format.substring(offset);
		}

		if (value == "") {
			value = format;
		}

		AppLog.debug("reportFormat: " + value);

		return value;
	}
}
