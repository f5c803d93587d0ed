/*
 * Builds a "config-resp" reply for a "get-config" request, including only the sections named by
 * the request's "Section" key (default "all"). The data comes from registry hardware values, the
 * static Configuration groups and the label files on flash. Each section test ignores case; "all"
 * covers every group except the single label, which is returned only when "label" is asked for.
 * The version and license status are added to every reply sent. The reply goes to the requesting
 * client under the request's message id. Any exception is printed and replaced by a generic
 * exception thrown to the caller.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.janoslib.utils.ObjectUtils;
import com.dallelor.linesideprinting.AssemblyInfo;
import com.dallelor.linesideprinting.LicenseKey;
import com.dallelor.linesideprinting.LineSidePrintingMain;
import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.linesideprinting.configuration.label.LabelConfig;
import com.dallelor.system.JANOS;

import java.io.File;
import java.util.Enumeration;
import java.util.Json;

public class GetConfigHandler extends WebsocketMessageHandler {

   public GetConfigHandler(LineSidePrintingMain parent) {
      super(parent);
   }

   @Override
   public String getMessage() {
      return "get-config";
   }

   @Override
   public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
      LineSidePrintingMain parent = (LineSidePrintingMain) this._parent;
      WebsocketServer websocketServer = eventObject.getWebsocketServer();
      WebsocketClientInformation clientInfo = eventObject.getClientInformation();
      Json json = eventObject.getJson();
      int msgId = eventObject.getMsgId();

      String section = ObjectUtils.getString(json.get("Section"), "all");

      AppLog.info(clientInfo.getClientString() + " getting configuration for section: " + section);

      try {

         Json responseJson = new Json();
         responseJson.put("Message", "config-resp");

         Json configJson = new Json();

         // Section to get hardware model and I/O info
         if ("all".equalsIgnoreCase(section) || "hardware".equalsIgnoreCase(section)) {
            int model = JANOS.getRegistryInt("$Model", 0);
            // The model read from the registry picks the counts: 412 gives 4 inputs and 12
            // outputs, 414 gives 12 inputs and 4 outputs, and any other value, including the
            // default 0, gives 8 and 8.
            int inputCount = model == 412 ? 4 : model == 414 ? 12 : 8;
            int outputCount = model == 412 ? 12 : model == 414 ? 4 : 8;
            
            Json hardwareJson = new Json();
            hardwareJson.put("Model", model);
            hardwareJson.put("InputCount", inputCount);
            hardwareJson.put("OutputCount", outputCount);
            
            configJson.put("HardwareConfig", hardwareJson);
         }

         // General section
         if ("all".equalsIgnoreCase(section) || "general".equalsIgnoreCase(section)) {
            Json generalConfigJson = Configuration.General.getJson();

            System.out.println("partFile: " + Configuration.InputsConfig.PartFile);

            // Copies the part file columns out of their Enumeration into an array sized from the
            // collection, so the JSON holds a plain string array.
            String[] columns = new String[Configuration.InputsConfig.PartFile.Columns.size()];
            Enumeration e = Configuration.InputsConfig.PartFile.Columns.elements();
            int i = 0;
            while (e.hasMoreElements()) {
               columns[i++] = (String) e.nextElement();
            }

            generalConfigJson.put("PartFileColumns", columns);
            generalConfigJson.put("PartsFileName", Configuration.InputsConfig.PartFile.PartFilename);

            configJson.put("General", generalConfigJson);
         }

         // Inputs
         if ("all".equalsIgnoreCase(section) || "inputs".equalsIgnoreCase(section)) {
            configJson.put("InputConfig", Configuration.InputsConfig.getJson());
         }

         // BarcodeVerification
         if ("all".equalsIgnoreCase(section) || "barcodeverifycation".equalsIgnoreCase(section)) {
            configJson.put("BarcodeVerification", Configuration.BarcodeVerification.getJson());
         }

         // LabelGeneration
         if ("all".equalsIgnoreCase(section) || "labelgeneration".equalsIgnoreCase(section)) {
            configJson.put("LabelGeneration", Configuration.LabelGeneration.getJson());
         }

         // Labels
         if ("all".equalsIgnoreCase(section) || "labels".equalsIgnoreCase(section)) {
            File file = new File("/flash/LineSidePrinting/Labels");
            // list() returns null when the folder is missing or cannot be read; an empty array
            // takes its place, so "Labels" is then sent as an empty list.
            String[] labelFiles = file.list();
            if (labelFiles == null) {
               labelFiles = new String[0];
            }
            
            // Strip the ".json" extension from each file name
            for (int i = 0; i < labelFiles.length; i++) {
               // Drops the last five characters of each entry, e.g. "default.json" becomes
               // "default"; every name in the folder is cut this way whatever its extension.
               labelFiles[i] = labelFiles[i].substring(0, labelFiles[i].length() - 5);
            }
            
            configJson.put("Labels", labelFiles);
         }

         // Label
         if ("label".equalsIgnoreCase(section)) {
            String labelName = ObjectUtils.getString(json.get("LabelName"), "default");
            Json labelJson = LabelConfig.loadLabel(labelName);
            configJson.put("LabelName", labelName);
            configJson.put("Label", labelJson);
         }

         responseJson.put("Config", configJson);
         responseJson.put("Version", AssemblyInfo.getVersion());
         responseJson.put("License", LicenseKey.getLicenseStatus());
         System.out.println("Send " + responseJson);

         // Reusing the request's msgId lets the client match this reply to its request.
         websocketServer.sendToWebsocket(clientInfo, responseJson, msgId);

      } catch (Exception ex) {
         ex.printStackTrace();
         throw new Exception("Error getting configuration");
      }
   }
}
