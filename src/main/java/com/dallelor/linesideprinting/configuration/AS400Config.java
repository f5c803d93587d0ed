/*
 * Reads the AS400 section of the settings JSON into public fields. When the section is missing,
 * the strings stay null, SendQuantity stays false and both input numbers stay -1. When the section
 * is present, each missing string becomes "not set".
 */
package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.utils.JsonUtils;
import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

public class AS400Config extends JsonConfig {
	
	public String IpAddress;
	public String Username;
	public String Password;
	public String CompanyCode;
	public String PrinterDestination;
	
	public boolean SendQuantity = false;
	public int QuantityReadyInput = -1;
	public int QuantitySignalInput = -1;
	
	public AS400Config(Json json) {
		
		_json = JsonUtils.getJson(json, "AS400");
		
		if(_json != null) {

			IpAddress = ObjectUtils.getString(_json.get("IpAddress"), "not set");
			Username = ObjectUtils.getString(_json.get("Username"), "not set");
			Password = ObjectUtils.getString(_json.get("Password"), "not set");
			CompanyCode = ObjectUtils.getString(_json.get("CompanyCode"), "not set");
			PrinterDestination = ObjectUtils.getString(_json.get("PrinterDestination"), "not set");

			// Each optional key is first logged raw and then parsed only when present, so an
			// absent key keeps its default.
			Configuration.LOG.info("SendQuantity: " + _json.get("SendQuantity"));

			if(null != _json.get("SendQuantity")) {
				SendQuantity = _json.getBoolean("SendQuantity");
				Configuration.LOG.info("SendQuantity: " + SendQuantity);
			}

			Configuration.LOG.info("QuantityReadyInput: " + _json.get("QuantityReadyInput"));

			if(null != _json.get("QuantityReadyInput")) {
				QuantityReadyInput = _json.getInt("QuantityReadyInput");
				Configuration.LOG.info("QuantityReadyInput: " + QuantityReadyInput);
			}

			Configuration.LOG.info("QuantitySignalInput: " + _json.get("QuantitySignalInput"));

			if(null != _json.get("QuantitySignalInput")) {
				QuantitySignalInput = _json.getInt("QuantitySignalInput");
				Configuration.LOG.info("QuantitySignalInput: " + QuantitySignalInput);
			}
		}
	}
}
