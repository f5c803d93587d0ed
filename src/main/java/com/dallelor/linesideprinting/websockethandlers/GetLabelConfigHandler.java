/*
 * Answers a "get-label" message with the label definition named "default", ignoring any name in
 * the request. The loaded JSON is wrapped in a reply whose Message is "Label" and sent with the
 * request's message id. On failure it logs the exception and sends an error through the parent
 * application instead of throwing.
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

public class GetLabelConfigHandler extends WebsocketMessageHandler {

    public GetLabelConfigHandler(LineSidePrintingMain parent) {
        super(parent);
    }

    @Override
    public String getMessage() {
        return "get-label";
    }

    @Override
    public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
        LineSidePrintingMain parent = (LineSidePrintingMain) this._parent;
        WebsocketServer websocketServer = eventObject.getWebsocketServer();
        WebsocketClientInformation clientInfo = eventObject.getClientInformation();
        int msgId = eventObject.getMsgId();

        AppLog.info(clientInfo.getClientString() + " getting label configuration");

        try {
            // The label name is fixed here, unlike get-config's "label" section, which reads
            // "LabelName" from the request.
            Json labelJson = LabelConfig.loadLabel("default");
            // The reply starts from a JSON literal that sets only Message; the label is added
            // under "Label".
            Json respJson = new Json("{\"Message\":\"Label\"}");
            respJson.put("Label", labelJson);
            websocketServer.sendToWebsocket(clientInfo, respJson, msgId);
        } catch (Exception ex) {
            AppLog.error("Error getting label configuration", ex);
            parent.sendError(clientInfo, "Unable to get label configuration");
        }
    }
}
