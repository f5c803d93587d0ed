/*
 * Saves the request's Config object as the label named "default", then replies by running a new
 * GetConfigHandler on the same event. Failures are logged and sent to the client as an error
 * without being rethrown.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.linesideprinting.LineSidePrintingMain;
import com.dallelor.linesideprinting.configuration.label.LabelConfig;

import java.util.Json;

public class SavePartConfigHandler extends WebsocketMessageHandler {
	public SavePartConfigHandler(LineSidePrintingMain parent) {
		super(parent);
	}

	public String getMessage() {
		// Returns an empty message name rather than a request type.
		return "";
	}

	public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
		LineSidePrintingMain parent = (LineSidePrintingMain) _parent;
		WebsocketServer websocketServer = eventObject.getWebsocketServer();
		WebsocketClientInformation clientInformation = eventObject.getClientInformation();
		Json json = eventObject.getJson();
		int msgId = eventObject.getMsgId();
		AppLog.info(clientInformation.getClientString() + " saving part configuration");
		try {
			Json labelJson = (Json) json.get("Config");
			// The label name is fixed, so every call overwrites the "default" label whatever
			// LabelName the request holds.
			LabelConfig.saveLabel("default", labelJson);
			GetConfigHandler getConfigHandler = new GetConfigHandler(parent);
			getConfigHandler.handleMessage(eventObject);
		} catch (Exception ex) {
			AppLog.error("Error saving part configuration", ex);
			parent.sendError(clientInformation, "Unable to save part configuration");
		}
	}
}
