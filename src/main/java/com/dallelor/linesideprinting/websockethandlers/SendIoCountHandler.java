/*
 * Answers a websocket request by reporting how many input and output channels the unit has,
 * derived from the "$Model" registry integer, as a "hardware-config" JSON reply to the requesting
 * client. Any exception while reading the registry or sending is logged and not rethrown, so the
 * client then receives no reply.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.linesideprinting.LineSidePrintingMain;
import com.dallelor.system.JANOS;

import java.util.Json;

public class SendIoCountHandler extends WebsocketMessageHandler {

    public SendIoCountHandler(LineSidePrintingMain parent) {
        super(parent);
    }

    @Override
    public String getMessage() {
        return "";
    }

    @Override
    public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {

        LineSidePrintingMain parent = (LineSidePrintingMain) _parent;
        WebsocketServer websocketServer = eventObject.getWebsocketServer();
        WebsocketClientInformation clientInformation = eventObject.getClientInformation();
        Json websocketSentJson = eventObject.getJson();
        int msgId = eventObject.getMsgId();

        AppLog.info("Send IO count handler");

        try {
            // A missing "$Model" entry yields 0, which matches neither special model and so falls
            // through to the 8 / 8 case.
            int model = JANOS.getRegistryInt("$Model", 0);

            // model 412 has 4 inputs / 12 outputs, model 414 has 12 inputs / 4 outputs, all others 8 / 8
            int inputCount = (model == 412) ? 4 : ((model == 414) ? 12 : 8);
            // Both ternaries must test the same models, e.g. model 414 gives inputCount 12 and
            // outputCount 4.
            int outputCount = (model == 412) ? 12 : ((model == 414) ? 4 : 8);

            Json jsonResp = new Json();
            jsonResp.put("Message", "hardware-config");
            jsonResp.put("InputCount", inputCount);
            jsonResp.put("OutputCount", outputCount);

            // The reply carries the incoming request's msgId.
            websocketServer.sendToWebsocket(clientInformation, jsonResp, msgId);
        } catch (Exception ex) {
            AppLog.error("Error sending new Input States: " + ex.getMessage());
        }

    }
}
