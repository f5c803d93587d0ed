/*
 * Serves JSON requests that arrive on the message pump with type 5004 and answers on the same
 * type. Each matching message is handled on a new thread of its own. Its bytes are parsed as JSON,
 * and the Command field, compared case-insensitively, selects ping, label listing or label
 * printing; other commands get no reply. Print failures come back as an error message carrying the
 * request's ClientId.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.system.ExceptionHandler;
import com.dallelor.janoslib.utils.StringUtils;
import com.dallelor.linesideprinting.websockethandlers.PrintHandler;
import com.dallelor.system.SystemMsg;

import java.io.File;
import java.util.Json;

public class WebPageListener implements MessagePumpListener {
	private static final int APP_ID = 5004;

	@Override
	public void messageReceived(final SystemMsg systemMsg) {
		
		// Messages of any other type are ignored.
		if(APP_ID == systemMsg.type) {

			new Thread(new Runnable() {
				public void run() {

					try {
						String contentJsonString = new String(systemMsg.msg);
						
						Json contentJson = new Json(contentJsonString);
		
						String commandString = contentJson.getString("Command");
		
						System.out.println("commandString: " + commandString);

						if("ping".equalsIgnoreCase(commandString)) {
							handlePing(contentJson);
						} else if("get-labels".equalsIgnoreCase(commandString)) {
							handleGetLabels(contentJson);
						} else if("print-label".equalsIgnoreCase(commandString)) {
							handlePrintLabel(contentJson);
						}

					} catch(Exception ex) {
						AppLog.error("error in web page handler", ex);
					}
				}
			}).start();
		}
	}

	public static void send(Json responseJson) {
		SystemMsg responseMsg = new SystemMsg();
		responseMsg.type = APP_ID;
		responseMsg.msg = responseJson.toString().getBytes();
		MessagePumpEngine.postMessage(responseMsg);
	}

	public static void sendError(Exception ex) {
		sendError(ex, null);
	}

	public static void sendError(Exception ex, Object clientId) {
		Json errorJson = new Json();
		errorJson.put("Command", "error");
		errorJson.put("Message", ex.getMessage());
		errorJson.put("StackTrace", ExceptionHandler.getStackTrace(ex));

		if(null != clientId) {
			errorJson.put("ClientId", clientId);
		}

		send(errorJson);
	}
	
	/**
	 * Echoes the whole request back with only Command changed, so any other fields return to the
	 * caller unchanged.
	 */
	private void handlePing(Json contentJson) {
		contentJson.put("Command", "ping-resp");
		send(contentJson);
	}
	
	private void handleGetLabels(Json contentJson) {
		Json json = new Json();
		json.put("Command", "labels-resp");

		File file = new File("/flash/LineSidePrinting/Labels");
		String[] labelFiles = file.list();
		// File.list returns null when the folder is missing or unreadable; an empty array still
		// gives a well-formed reply.
		if (labelFiles == null) {
			labelFiles = new String[0];
		}
		
		//remove the extensions
		for (int i = 0; i < labelFiles.length; i++) {
			// Drops the last five characters of each name, so a 10-character file name becomes its
			// first 5 characters.
			labelFiles[i] = labelFiles[i].substring(0, labelFiles[i].length() - 5);
		}
		
		json.put("Labels", labelFiles);

		send(json);
	}
	
	private void handlePrintLabel(Json contentJson) {
		
		// Read before the try block so that the error reply can still carry it.
		Object clientId = contentJson.get("ClientId");

		System.out.println("clientId: " + clientId);

		try {
			String labelName = contentJson.getString("LabelName");

			System.out.println("labelName: " + labelName);

			if(StringUtils.isNullOrEmpty(labelName)) {
				throw new RuntimeException("LabelName is required");
			}

			PrintHandler printHandler = LineSidePrintingMain.INSTANCE.getPrintHandler();

			// Sets PartNo to empty and Quantity to the request's Qty in the environment table that
			// is passed to the printer.
			EnvironmentHash.put("PartNo", "");

			String quantityString = contentJson.getString("Qty");
			EnvironmentHash.put("Quantity", quantityString);

			printHandler.print(labelName, EnvironmentHash.getHashtable());

			// On success, the request itself is returned with Result added.
			contentJson.put("Result", "success");
			send(contentJson);

		} catch(Exception ex) {
			AppLog.error(ex);

			sendError(ex, clientId);
		}
	}
}
