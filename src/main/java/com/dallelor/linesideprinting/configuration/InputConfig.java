/*
 * Wraps one input's JSON object, reading its part number and match string and keeping its runtime
 * state in sync with that JSON.
 */
package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Hashtable;
import java.util.Json;

public class InputConfig extends JsonConfig {
	
	public boolean State = false;
	
	public String PartNumber;
	
	public String MatchString;
	
	public boolean Error;
	
	public String Status;
	
	public Hashtable<String, String> AdditionalColumns = new Hashtable<String, String>();
	
	/**
	 * The JSON is used as given rather than as a subsection, and it must be non-null.
	 */
	public InputConfig(Json json) {
		_json = json;
		PartNumber = ObjectUtils.getString(json.get("PartNumber"), "not set");

		MatchString = ObjectUtils.getString(json.get("MatchString"), "");
	}
	
	/**
	 * Each setter writes both the field and the wrapped JSON, so the JSON reflects the current
	 * state.
	 */
	public void setState(boolean state) {
		State = state;
		_json.put("State", state);
	}
	
	public void setStatus(String status) {
		Status = status;
		_json.put("Status", status);
	}
	
	public void setError(boolean error) {
		Error = error;
		_json.put("Error", error);
	}
}
