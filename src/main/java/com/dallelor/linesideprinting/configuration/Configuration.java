/*
 * Holds the application's settings as static section objects built from one JSON file.
 * loadSettings reads the file, and saveSettings writes a new JSON to it. Both then rebuild every
 * section from that JSON, replace the static references, and notify the single registered
 * listener.
 */
package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.io.Log;
import com.dallelor.janoslib.io.RollingMemoryLog;
import com.dallelor.janoslib.system.Application;

import java.io.File;
import java.util.Json;

public class Configuration {
	
	public static final Log LOG = RollingMemoryLog.getLog("temp/" + Application.getAppName() + "-config.log", 32768);
	
	/**
	 * Until settings are loaded, each section is built from empty JSON, so readers get defaults
	 * instead of null.
	 */
	public static GeneralConfig General = new GeneralConfig(new Json());
	
	/**
	 * This field shares its type's name, and in expressions Configuration.InputsConfig refers to
	 * the field.
	 */
	public static InputsConfig InputsConfig = new InputsConfig(new Json());
	
	public static BarcodeVerificationConfig BarcodeVerification = new BarcodeVerificationConfig(new Json());

	public static LabelGenerationConfig LabelGeneration = new LabelGenerationConfig(new Json());

	private static final File _jsonConfigFile = new File("/flash/LineSidePrinting/SettingsConfig.json");

	static {
		// make sure the application folders exist
		new File("/flash/LineSidePrinting").mkdir();
		new File("/flash/LineSidePrinting/Labels").mkdir();
	}

	private static Json _json;
	
	private static ConfigurationListener _configurationListener;

	public static void setConfigurationListener(ConfigurationListener configurationListener) {
		_configurationListener = configurationListener;
	}
	
	public static void loadSettings() {
		AppLog.info("Load Settings");
		_json = new Json(_jsonConfigFile);
		parse();
	}
	
	public static void saveSettings(Json json) {
		_json = json;
		_json.save(_jsonConfigFile);
		parse();
	}
	
	private static void parse() {

		General = new GeneralConfig(_json);

		InputsConfig = new InputsConfig(_json);

		BarcodeVerification = new BarcodeVerificationConfig(_json);

		LabelGeneration = new LabelGenerationConfig(_json);

		if(_configurationListener != null) {
			_configurationListener.configurationUpdated();
		}
	}
}
