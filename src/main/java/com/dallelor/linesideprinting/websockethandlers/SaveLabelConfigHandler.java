/*
 * Handles "save-label" by storing the Label object under LabelName, which defaults to "default".
 * It then answers through whatever handler the server has registered for "get-config", passing the
 * same event.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.janoslib.utils.ObjectUtils;
import com.dallelor.linesideprinting.LineSidePrintingMain;
import com.dallelor.linesideprinting.configuration.label.LabelConfig;

import java.util.Json;

public class SaveLabelConfigHandler extends WebsocketMessageHandler {
	public SaveLabelConfigHandler(LineSidePrintingMain parent) {
		super(parent);
	}

	public String getMessage() {
		return "save-label";
	}

	public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
		LineSidePrintingMain parent = (LineSidePrintingMain) _parent;
		WebsocketServer websocketServer = eventObject.getWebsocketServer();
		WebsocketClientInformation clientInformation = eventObject.getClientInformation();
		Json json = eventObject.getJson();
		int msgId = eventObject.getMsgId();
		AppLog.info(clientInformation.getClientString() + " saving label configuration");
		try {
			Json labelJson = (Json) json.get("Label");
			String labelName = ObjectUtils.getString(json.get("LabelName"), "default");

			LabelConfig.saveLabel(labelName, labelJson);
			WebsocketMessageHandler getConfigHandler = websocketServer.getWebsocketMessageHandler("get-config");
			// Section is added to the incoming request itself, so the get-config handler receives
			// the same client, message id and JSON, now carrying Section "label".
			eventObject.getJson().put("Section", "label");
			getConfigHandler.handleMessage(eventObject);
		} catch (Exception ex) {
			// Errors are logged and reported to the client, but not rethrown.
			AppLog.error("Error saving part configuration", ex);
			parent.sendError(clientInformation, "Unable to save label configuration");
		}
	}
}
