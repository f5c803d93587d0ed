/*
 * Handles "submit-license-key" by passing the submitted key to LicenseKey.applyLicenseKey. It then
 * replies with the license status in the Text field of a "License" message. Any exception while
 * applying or sending is logged with its message only, and no reply is sent.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.janoslib.utils.ObjectUtils;
import com.dallelor.linesideprinting.LicenseKey;
import com.dallelor.linesideprinting.LineSidePrintingMain;

import java.util.Json;

public class LicenseKeyHandler extends WebsocketMessageHandler {

    public LicenseKeyHandler(LineSidePrintingMain parent) {
        super(parent);
    }

    @Override
    public String getMessage() {
        return "submit-license-key";
    }

    @Override
    public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
        LineSidePrintingMain parent = (LineSidePrintingMain) this._parent;
        WebsocketServer websocketServer = eventObject.getWebsocketServer();
        WebsocketClientInformation clientInfo = eventObject.getClientInformation();
        Json json = eventObject.getJson();
        int msgId = eventObject.getMsgId();

        try {
            // A missing "LicenseKey" value becomes an empty string before being applied.
            String licenseKey = ObjectUtils.getString(json.get("LicenseKey"), "");

            AppLog.info(clientInfo.getClientString() + " submitting license key");

            LicenseKey.applyLicenseKey(licenseKey);

            // Send the resulting license status back through the web socket
            Json responseJson = new Json();
            responseJson.put("Message", "License");
            // The status is read only after applyLicenseKey returns, so it is taken after any
            // change that call made.
            responseJson.put("Text", LicenseKey.getLicenseStatus());

            websocketServer.sendToWebsocket(clientInfo, responseJson, msgId);

        } catch (Exception ex) {
            // Only the exception's message is logged, without its stack trace.
            AppLog.error("Error on new web socket connection: " + ex.getMessage());
        }
    }
}
