/*
 * Handles "save-part-file" by writing the request's Contents to FileName inside the working folder
 * and recording that name in the registry. When the name differs from the one recorded before, the
 * old file is deleted. The part data is then reloaded on a background thread. A
 * load-part-file-response with success or the error's message is always sent, and it does not wait
 * for the reload to finish.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.janoslib.utils.ObjectUtils;
import com.dallelor.linesideprinting.LineSidePrintingMain;
import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.linesideprinting.configuration.PartFile;
import com.dallelor.system.JANOS;

import java.io.File;
import java.util.Json;

public class SavePartFileHandler extends WebsocketMessageHandler {
	public SavePartFileHandler(LineSidePrintingMain parent) {
		super(parent);
	}

	public String getMessage() {
		return "save-part-file";
	}

	public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
		LineSidePrintingMain parent = (LineSidePrintingMain) _parent;
		WebsocketServer websocketServer = eventObject.getWebsocketServer();
		WebsocketClientInformation clientInformation = eventObject.getClientInformation();
		Json json = eventObject.getJson();
		int msgId = eventObject.getMsgId();
		AppLog.info(clientInformation.getClientString() + " saving part file");

		Json response = new Json();

		try {
			// A missing FileName or Contents becomes an empty string.
			final String partFileName = ObjectUtils.getString(json.get("FileName"), "");
			String fileContents = ObjectUtils.getString(json.get("Contents"), "");
			// keep the part file in the working folder, where the default part file is
			String folder = new File("").getCanonicalPath();
			// The trailing separator makes the prefix test match whole folder names. For example,
			// with working folder F, "parts.csv" resolves inside F and passes, while
			// "../parts.csv" resolves outside F and is rejected.
			folder = folder.endsWith(File.separator) ? folder : folder + File.separator;
			if (!new File(partFileName).getCanonicalPath().startsWith(folder)) {
				throw new Exception("Invalid part file name " + partFileName);
			}

			System.out.println("Store as " + partFileName);
			// String.getBytes() encodes with the platform default charset.
			FileUtils.writeAllBytes(partFileName, fileContents.getBytes());

			String oldPartFileName = JANOS.getRegistryString(LineSidePrintingMain.ApplicationFolder + "PartFileName", "");
			// The old file is deleted only after the new one is written and only when the recorded
			// name differs, so saving under the same name overwrites in place.
			if (!oldPartFileName.equals(partFileName)) {
				JANOS.setRegistryString(LineSidePrintingMain.ApplicationFolder + "PartFileName", partFileName);
				new File(oldPartFileName).delete();
			}

			if (!(new File(partFileName)).exists()) {
				throw new Exception("Part file did not get saved");
			}

			// reload the part file in the background
			Thread thd = new Thread(new Runnable() {
				public void run() {
					PartFile partFile = new PartFile();
					partFile.load(partFileName);
					Configuration.InputsConfig.PartFile = partFile;
				}
			});
			thd.start();

			response.put("Message", "load-part-file-response");
			response.put("Result", "success");
			response.put("Text", "Part File Saved Successfully");
		} catch (Exception ex) {
			AppLog.error("Error handling print message", ex);
			response.put("Message", "load-part-file-response");
			response.put("Result", "error");
			response.put("Text", "Error saving part file: " + ex.getMessage());
		}
		websocketServer.sendToWebsocket(clientInformation, response, msgId);
	}
}
