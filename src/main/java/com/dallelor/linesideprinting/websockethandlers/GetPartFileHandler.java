/*
 * Answers "get-part-file" by reading the part file whose path is stored in the registry and
 * returning its whole text. The response is created before the try block and sent after it. The
 * client gets a "part-file-contents" message either way: Result "success" with the text in
 * Contents, or "error" with the exception message in Text.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.linesideprinting.LineSidePrintingMain;
import com.dallelor.system.JANOS;

import java.util.Json;

public class GetPartFileHandler extends WebsocketMessageHandler {

   public GetPartFileHandler(LineSidePrintingMain parent) {
      super(parent);
   }

   @Override
   public String getMessage() {
      return "get-part-file";
   }

   @Override
   public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
      LineSidePrintingMain parent = (LineSidePrintingMain) this._parent;
      WebsocketServer websocketServer = eventObject.getWebsocketServer();
      WebsocketClientInformation clientInfo = eventObject.getClientInformation();
      int msgId = eventObject.getMsgId();

      AppLog.info(clientInfo.getClientString() + " getting part file");

      Json response = new Json();

      try {

         // The registry key is the application folder prefix joined with "PartFileName".
         String partFileName = JANOS.getRegistryString(LineSidePrintingMain.ApplicationFolder + "PartFileName", "");
         byte[] partFileBytes = FileUtils.readAllBytes(partFileName);

         // The bytes are decoded with the platform's default charset.
         String partFileContents = new String(partFileBytes);

         response.put("Message", "part-file-contents");
         response.put("Result", "success");
         response.put("Text", "Retreived part file successfully");
         response.put("Contents", partFileContents);
      } catch (Exception ex) {
         // The fields are put only after a successful read, so a failed read leaves the response
         // with just these error fields and no Contents.
         AppLog.error("Error handling print message", ex);
         response.put("Message", "part-file-contents");
         response.put("Result", "error");
         response.put("Text", "Error getting part file: " + ex.getMessage());
      }

      websocketServer.sendToWebsocket(clientInfo, response, msgId);
   }
}
