/*
 * Reads one named output subsection: its channel, whether it pulses, and the pulse length.
 */
package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.utils.JsonUtils;
import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

public class BarcodeVerificationOutputConfig {
	
	public int Channel = 0;
	public boolean Pulsed = false;
	public int PulseDuration;
	
	private Json _json = new Json();
	
	public BarcodeVerificationOutputConfig(Json json, String category) {

		_json = JsonUtils.getJson(json, category);

		if(_json != null) {

			System.out.println("   " + category + ": " + _json.toString());

			// The defaults differ by case. With no subsection, Channel and PulseDuration are both
			// 0. With the subsection but no key, they are -1 and 1000.
			Channel = ObjectUtils.getInt(_json.get("Channel"), -1);
			
			Pulsed = ObjectUtils.getBoolean(_json.get("Pulsed"), false);
			
			PulseDuration = ObjectUtils.getInt(_json.get("PulseDuration"), 1000);
		}
	}

	@Override
	public String toString() {
		// Returns "{}" when the subsection was absent.
		return null != _json ? _json.toString() : "{}";
	}
}
