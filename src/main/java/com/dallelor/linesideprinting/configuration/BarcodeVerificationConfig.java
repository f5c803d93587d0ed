/*
 * Reads the BarcodeVerification section: the match mode, plus the match output, no-match output
 * and serial settings, each parsed from its own subsection.
 */
package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.utils.JsonUtils;
import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

public class BarcodeVerificationConfig extends JsonConfig {
	
	public String Match = "part-number";
	/**
	 * These initializers, built from empty JSON, give usable defaults. The constructor replaces
	 * them only when the section exists.
	 */
	public BarcodeVerificationOutputConfig MatchOutput = new BarcodeVerificationOutputConfig(new Json(), "MatchOutput");
	public BarcodeVerificationOutputConfig NoMatchOutput = new BarcodeVerificationOutputConfig(new Json(), "NoMatchOutput");
	public SerialConfig Serial = new SerialConfig(new Json());
	public int BaudRate = 9600;
	
	
	public BarcodeVerificationConfig(Json json) {

		_json = JsonUtils.getJson(json, "BarcodeVerification");

		if(_json != null) {

			System.out.println("BarcodeVerification: " + _json.toString());

			Match = ObjectUtils.getString(_json.get("Match"), "part-number");
			
			System.out.println("Match: " + Match);

			MatchOutput = new BarcodeVerificationOutputConfig(_json, "MatchOutput");
			
			NoMatchOutput = new BarcodeVerificationOutputConfig(_json, "NoMatchOutput");
			
			Serial = new SerialConfig(_json);
		}
	}
}
