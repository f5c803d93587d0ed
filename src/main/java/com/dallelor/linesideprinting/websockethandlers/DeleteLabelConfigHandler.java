/*
 * Deletes a saved label file from the Labels folder on flash when a "delete-label" message
 * arrives, then answers by running the registered "get-config" handler on the same event. Any
 * failure is printed and rethrown to the caller as a new exception.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.janoslib.utils.ObjectUtils;
import com.dallelor.linesideprinting.LineSidePrintingMain;

import java.io.File;
import java.util.Json;

public class DeleteLabelConfigHandler extends WebsocketMessageHandler {

    public DeleteLabelConfigHandler(LineSidePrintingMain parent) {
        super(parent);
    }

    @Override
    public String getMessage() {
        return "delete-label";
    }

    @Override
    public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
        LineSidePrintingMain parent = (LineSidePrintingMain) this._parent;
        WebsocketServer websocketServer = eventObject.getWebsocketServer();
        Json json = eventObject.getJson();

        AppLog.info("User deleted label configuration");

        try {
            String labelName = ObjectUtils.getString(json.get("LabelName"), null);
            // The request's "LabelName" gets a ".json" suffix, so "line1" maps to
            // /flash/LineSidePrinting/Labels/line1.json.
            File labelFile = new File("/flash/LineSidePrinting/Labels/" + labelName + ".json");
            
            // A null name is skipped, and a name holding a path separator or a colon is not
            // deleted, so "../x" leaves the folder untouched; the boolean from delete() is not
            // checked.
            if(labelName != null && isPlainFileName(labelName)){
            labelFile.delete();
            }
            
            // Reply with the updated configuration
            WebsocketMessageHandler websocketHandler = websocketServer.getWebsocketMessageHandler("get-config");
            // The event's JSON is passed on unchanged, so the request's "Section" key, or "all"
            // when it is absent, decides which sections the get-config reply contains.
            websocketHandler.handleMessage(eventObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception("Error getting configuration");
        }
    }

    /**
     * Returns true only when none of '/', '\\' or ':' occurs in the name.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(':') < 0;
    }
}
