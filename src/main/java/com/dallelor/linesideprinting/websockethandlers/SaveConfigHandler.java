/*
 * Handles "save-settings-config" by saving the request's Config object through
 * Configuration.saveSettings, then replying with the current configuration by running
 * GetConfigHandler on the same event.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.linesideprinting.LineSidePrintingMain;
import com.dallelor.linesideprinting.configuration.Configuration;

import java.util.Json;

public class SaveConfigHandler extends WebsocketMessageHandler {
	public SaveConfigHandler(LineSidePrintingMain parent) {
		super(parent);
	}

	public String getMessage() {
		return "save-settings-config";
	}

	public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
		LineSidePrintingMain parent = (LineSidePrintingMain) _parent;
		WebsocketServer websocketServer = eventObject.getWebsocketServer();
		WebsocketClientInformation clientInformation = eventObject.getClientInformation();
		Json json = eventObject.getJson();
		int msgId = eventObject.getMsgId();
		AppLog.info(clientInformation.getClientString() + " saving settings");
		try {
			Json configJson = (Json) json.get("Config");
			Configuration.saveSettings(configJson);
			// A new GetConfigHandler is built per request and given the original event, so it sees
			// the same client, message id and request JSON.
			GetConfigHandler getConfigHandler = new GetConfigHandler(parent);
			getConfigHandler.handleMessage(eventObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			String message = "Unable to save settings configuration";
			// Unlike the other save handlers shown, this one both sends an error to the client and
			// rethrows, wrapping the cause's text in the new exception.
			parent.sendError(clientInformation, message);
			throw new Exception(message + ": " + ex.toString());
		}
	}
}
