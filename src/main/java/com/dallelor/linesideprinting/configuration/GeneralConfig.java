/*
 * Reads the General section: the label verification and report file switches, the report row
 * template, and the recipients, subject and body for the success and failure emails. Every field
 * ends up false or empty both when the section is missing and when its key is.
 */
package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.utils.JsonUtils;
import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

public class GeneralConfig extends JsonConfig {

	public boolean VerifyLabel = false;
	public boolean ReportFile = false;
	public String ReportFormat = "";
	public String SuccessfulPrintEmailRecipients = "";
	public String SuccessfulPrintEmailSubject = "";
	public String SuccessfulPrintEmailMessageBody = "";
	public String FailedPrintEmailRecipients = "";
	public String FailedPrintEmailSubject = "";
	public String FailedPrintEmailMessageBody = "";

	public GeneralConfig(Json json) {

		System.out.println("            " + json);

		_json = JsonUtils.getJson(json, "General");

		if(_json != null) {

			System.out.println("General: " + _json.toString());

			VerifyLabel = ObjectUtils.getBoolean(_json.get("VerifyLabel"), false);
			System.out.println("   VerifyLabel: " + VerifyLabel);

			ReportFile = ObjectUtils.getBoolean(_json.get("ReportFile"), false);
			System.out.println("   ReportFile: " + ReportFile);

			// Template for the report columns. Its {{name}} placeholders are replaced by part file
			// column values in print log rows, and with the braces stripped they give the header
			// names.
			ReportFormat = ObjectUtils.getString(_json.get("ReportFormat"), "");
			System.out.println("   ReportFormat: " + ReportFormat);

			// A comma-separated list, which the email sender splits into separate recipients.
			SuccessfulPrintEmailRecipients = ObjectUtils.getString(_json.get("SuccessfulPrintEmailRecipients"), "");
			System.out.println("   SuccessfulPrintEmailRecipients: " + SuccessfulPrintEmailRecipients);

			// The subject and body use the same {{name}} placeholders as ReportFormat.
			SuccessfulPrintEmailSubject = ObjectUtils.getString(_json.get("SuccessfulPrintEmailSubject"), "");
			System.out.println("   SuccessfulPrintEmailSubject: " + SuccessfulPrintEmailSubject);

			SuccessfulPrintEmailMessageBody = ObjectUtils.getString(_json.get("SuccessfulPrintEmailMessageBody"), "");
			System.out.println("   SuccessfulPrintEmailMessageBody: " + SuccessfulPrintEmailMessageBody);

			// Used instead of the successful set when a print fails.
			FailedPrintEmailRecipients = ObjectUtils.getString(_json.get("FailedPrintEmailRecipients"), "");
			System.out.println("   FailedPrintEmailRecipients: " + FailedPrintEmailRecipients);

			FailedPrintEmailSubject = ObjectUtils.getString(_json.get("FailedPrintEmailSubject"), "");
			System.out.println("   FailedPrintEmailSubject: " + FailedPrintEmailSubject);

			FailedPrintEmailMessageBody = ObjectUtils.getString(_json.get("FailedPrintEmailMessageBody"), "");
			System.out.println("   FailedPrintEmailMessageBody: " + FailedPrintEmailMessageBody);
		}
	}
}
