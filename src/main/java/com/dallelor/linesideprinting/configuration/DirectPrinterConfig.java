/*
 * Reads the DirectPrinter section: the method, the printer type and the print resolution, plus TCP
 * and serial settings from subsections.
 */
package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.utils.JsonUtils;
import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

public class DirectPrinterConfig {
	public String SelectedMethod = "none";
	public String Type = "none";
	public TcpConfig Tcp = new TcpConfig(new Json());
	public SerialConfig Serial = new SerialConfig(new Json());
	private final Json _json;
	private int _dpi;
	
	public DirectPrinterConfig(Json json) {

		System.out.println("            " + json);

		_json = JsonUtils.getJson(json, "DirectPrinter");

		if(_json != null) {

			System.out.println("DirectPrinter: " + _json.toString());

			SelectedMethod = ObjectUtils.getString(_json.get("SelectedMethod"), "none");
			System.out.println("   selected method: " + SelectedMethod);
			
			Type = ObjectUtils.getString(_json.get("Type"), "none");
			System.out.println("   selected method: " + Type);
			
			// The DPI is 203 when the section lacks Dpi, but 0 when the whole section is absent,
			// because the constructor then leaves it unset.
			_dpi = ObjectUtils.getInt(_json.get("Dpi"), 203);
			System.out.println("   printer DPI: " + _dpi);
			
			// Tcp and Serial keep their empty-JSON defaults when the section is missing.
			Tcp = new TcpConfig(_json);
			
			Serial = new SerialConfig(_json);
		}
	}
	
	public int getDpi() {
		System.out.println("  dpi: " + _dpi);
		return _dpi;
	}
}
