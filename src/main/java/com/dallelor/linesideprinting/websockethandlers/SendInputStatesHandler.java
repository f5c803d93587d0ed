/*
 * Replies to the sender with an "input-states" message whose Value is the result of
 * IOMonitor.getInputStates(), using the request's message id; errors are only logged.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.internalio.IOMonitor;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.linesideprinting.LineSidePrintingMain;

import java.util.Json;

public class SendInputStatesHandler extends WebsocketMessageHandler {
	public SendInputStatesHandler(LineSidePrintingMain parent) {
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
		try {
			Json jsonResp = new Json();
			jsonResp.put("Message", "input-states");
			jsonResp.put("Value", IOMonitor.getInputStates());

			// A failure while reading states or sending is caught and logged with its message
			// only; it is not rethrown.
			websocketServer.sendToWebsocket(clientInformation, jsonResp, msgId);
		} catch (Exception ex) {
			AppLog.error("Error sending new Input States: " + ex.getMessage());
		}
	}
}
