/*
 * Answers "get-last-scan" by sending the barcode verifier's last scan result to the requesting
 * client under the request's message id. The object from getLastScan is sent as it is, with no
 * wrapping message. Exceptions are only logged, so a failed lookup or send leaves the client
 * without a reply.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.linesideprinting.BarcodeVerification;
import com.dallelor.linesideprinting.LineSidePrintingMain;

public class GetLastBarcodeScanHandler extends WebsocketMessageHandler {

   public GetLastBarcodeScanHandler(LineSidePrintingMain parent) {
      super(parent);
   }

   @Override
   public String getMessage() {
      return "get-last-scan";
   }

   @Override
   public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
      LineSidePrintingMain parent = (LineSidePrintingMain) this._parent;
      WebsocketServer websocketServer = eventObject.getWebsocketServer();
      WebsocketClientInformation clientInfo = eventObject.getClientInformation();
      int msgId = eventObject.getMsgId();

      AppLog.info(clientInfo.getClientString() + " getting last barcode scan");

      try {
         // The verifier is taken from the static INSTANCE, not from the parent cast above.
         BarcodeVerification barcodeVerification = LineSidePrintingMain.INSTANCE.getBarcodeVerification();
         websocketServer.sendToWebsocket(clientInfo, barcodeVerification.getLastScan(), msgId);
      } catch (Exception ex) {
         AppLog.error("Error handling print message", ex);
      }
   }
}
