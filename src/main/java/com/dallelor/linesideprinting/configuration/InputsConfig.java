/*
 * Reads the InputConfig section: multiplexing, the channel range and the pulse channel. It then
 * loads the part file whose name is stored in the system registry. If no name is stored, it writes
 * a default part file holding only a header row and registers that name, so later loads reuse it.
 * When the section is missing, PartFile stays null and the channels stay 0.
 */
package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.janoslib.utils.JsonUtils;
import com.dallelor.janoslib.utils.ObjectUtils;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.util.Json;

public class InputsConfig extends JsonConfig {

	public boolean Multiplexed = false;
	public int StartChannel;
	public int EndChannel;
	public int PulseChannel;

	public PartFile PartFile = null;

	public InputsConfig(Json json) {

		System.out.println("            " + json);

		_json = JsonUtils.getJson(json, "InputConfig");

		if(_json != null) {

			System.out.println("InputConfig: " + _json.toString());

			Multiplexed = ObjectUtils.getBoolean(_json.get("Multiplexed"), false);
			System.out.println("   Multiplexed: " + Multiplexed);

			StartChannel = ObjectUtils.getInt(_json.get("StartChannel"), 0);
			System.out.println("   Start Channel: " + StartChannel);

			EndChannel = ObjectUtils.getInt(_json.get("EndChannel"), 0);
			System.out.println("   End Channel: " + EndChannel);

			PulseChannel = ObjectUtils.getInt(_json.get("PulseChannel"), 0);
			System.out.println("   Pulse Channel: " + PulseChannel);

			// The registry key is per application, under AppData/<app name>/PartFileName.
			String partFilename = JANOS.getRegistryString("AppData/" + Application.getAppName()+ "/PartFileName", "");

			if(null == partFilename || "".equals(partFilename)) {
				partFilename = createDefaultPartFile();
			}

			PartFile = new PartFile();
			PartFile.load(partFilename);
		}
	}

	private String createDefaultPartFile() {

		AppLog.info("creating default part file");

		String fileContents;

		try {
			String partsFilename = "parts.txt";

			fileContents = "io_pattern, part_number, match_string\r\n";

			FileUtils.writeAllBytes(partsFilename, fileContents.getBytes());

			JANOS.setRegistryString("AppData/" + Application.getAppName()+ "/PartFileName", partsFilename);

			AppLog.info("default part file created");

			return partsFilename;

		} catch(IOException ex) {
			// On an IOException the error is logged and an empty string is returned, and that
			// empty name is then passed to PartFile.load.
			AppLog.error("error creating default part file", ex);
		}

		return "";
	}
}
