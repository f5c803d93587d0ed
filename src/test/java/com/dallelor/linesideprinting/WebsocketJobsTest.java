/*
 * Drives the service's websocket handlers through a Service.Client, as the configuration page
 * does: licence, get-config for each section, settings, labels, part files and the last scan.
 * Before each test, Service.start reuses the running service, the settings are reset to empty
 * InputConfig and LabelGeneration sections, and a new client connects and takes its greeting;
 * after each test the client is closed. Tests share the service, the registry and the /flash
 * files, so what one test writes, such as $Model, labels or the part file name, stays for later
 * ones.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.internalio.IOMonitor;
import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.system.JANOS;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebsocketJobsTest
{
  private static final String ITEM = "{\"Type\":\"Text\",\"Value\":\"A\"}";
  /**
   * Json.toString keeps member order, so this is the exact text a saved label with ITEM gives back
   * and can be compared as a string.
   */
  private static final String LABEL = "{\"Width\":4,\"Height\":2,\"Items\":[" + ITEM + "]}";
  private Service.Client _client;

  @BeforeEach
  void connect() throws Exception
  {
    Service.start();
    // Without this reset, values saved by an earlier test, such as SequentialResetTime 5:30, would
    // carry into the next.
    Service.settings("{\"InputConfig\":{},\"LabelGeneration\":{}}");
    _client = new Service.Client();
  }

  @AfterEach
  void disconnect() throws Exception
  {
    _client.closeBlocking();
  }

  private Json config(String section) throws Exception
  {
    // The client skips other messages until a config-resp arrives, so stray broadcasts do not
    // break the reply match.
    return (Json) _client.request("{\"Message\":\"get-config\",\"Section\":\"" + section + "\"}", "config-resp").get("Config");
  }

  @Test
  void connectSendsLicenceStatusAndInputStates() throws Exception
  {
    // The greeting ends with the licence status and then the input states, so the licence message
    // is second from last.
    Json licence = _client.greeting.get(_client.greeting.size() - 2);
    assertEquals("License-Status", licence.get("Message"));
    assertNotEquals("VALID", licence.get("Status"));
    assertEquals(IOMonitor.getInputStates(), _client.greeting.get(_client.greeting.size() - 1).get("Value"));
  }

  @Test
  void submittedLicenseKeyIsStoredButNeverValid() throws Exception
  {
    // The reply comes as a message named License whose Text holds the status; the key is stored in
    // the registry even though it never validates.
    Json reply = _client.request("{\"Message\":\"submit-license-key\",\"LicenseKey\":\"1234-5678-9ABC-DEF0\"}", "License");
    assertNotEquals("VALID", reply.get("Text"));
    assertEquals("1234-5678-9ABC-DEF0", JANOS.getRegistryString("AppData/LineSidePrinting/License", ""));
  }

  @Test
  void getConfigAnswersEachSection() throws Exception
  {
    // Each row is model, input count, output count; for 412 the hardware section must report 4
    // inputs and 12 outputs. $Model stays at 410 after the loop.
    for (int[] model : new int[][] { { 412, 4, 12 }, { 414, 12, 4 }, { 410, 8, 8 } })
    {
      JANOS.setRegistryString("$Model", String.valueOf(model[0]));
      Json hardware = (Json) config("hardware").get("HardwareConfig");
      assertEquals(model[1], hardware.get("InputCount"));
      assertEquals(model[2], hardware.get("OutputCount"));
    }
    Json general = (Json) config("general").get("General");
    // Arrays of plain values arrive as Object[], so they are turned into lists to compare by
    // content.
    assertEquals(Arrays.asList("io_pattern", "part_number", "match_string"), Arrays.asList((Object[]) general.get("PartFileColumns")));
    assertEquals(Configuration.InputsConfig.PartFile.PartFilename, general.get("PartsFileName"));
    assertNotNull(config("inputs").get("InputConfig"));

    // The label is written directly through LabelConfig rather than over the websocket, so only
    // listing it is under test here.
    Service.label("listed", ITEM);
    assertTrue(Arrays.asList((Object[]) config("labels").get("Labels")).contains("listed"));
    Json all = config("all");
    for (String key : new String[] { "HardwareConfig", "General", "InputConfig", "BarcodeVerification", "LabelGeneration", "Labels" })
    {
      assertNotNull(all.get(key), key);
    }
    // The label section needs a LabelName and answers with both the name and the label's content.
    Json label = (Json) _client.request("{\"Message\":\"get-config\",\"Section\":\"label\",\"LabelName\":\"listed\"}", "config-resp").get("Config");
    assertEquals("listed", label.get("LabelName"));
    assertEquals(LABEL, label.get("Label").toString());
  }

  @Test
  void saveSettingsWritesParsesAndReplies() throws Exception
  {
    // ReportFormat holds braces inside a string value; the reply, the static Configuration field
    // and the saved file are each checked.
    String settings = "{\"General\":{\"ReportFormat\":\"{{part_number}}\"},\"InputConfig\":{},\"LabelGeneration\":{\"SequentialResetTime\":\"5:30\"}}";
    Json config = (Json) _client.request("{\"Message\":\"save-settings-config\",\"Config\":" + settings + "}", "config-resp").get("Config");
    assertEquals("5:30", ((Json) config.get("LabelGeneration")).get("SequentialResetTime"));
    assertEquals("{{part_number}}", Configuration.General.ReportFormat);
    Json saved = new Json(new File("/flash/LineSidePrinting/SettingsConfig.json"));
    assertEquals("5:30", ((Json) saved.get("LabelGeneration")).get("SequentialResetTime"));
  }

  @Test
  void labelsAreSavedReadAndDeleted() throws Exception
  {
    Json saved = (Json) _client.request("{\"Message\":\"save-label\",\"LabelName\":\"kept\",\"Label\":" + LABEL + "}", "config-resp").get("Config");
    assertEquals(LABEL, saved.get("Label").toString());
    assertTrue(new File(Service.LABELS + "kept.json").exists());

    Service.label("default", ITEM);
    // The whole message is compared as text, so Message must come before Label. With no
    // ActiveLabel in the reset settings, the label named default is expected.
    assertEquals("{\"Message\":\"Label\",\"Label\":" + LABEL + "}", _client.request("{\"Message\":\"get-label\"}", "Label").toString());

    Json config = (Json) _client.request("{\"Message\":\"delete-label\",\"LabelName\":\"kept\"}", "config-resp").get("Config");
    assertFalse(Arrays.asList((Object[]) config.get("Labels")).contains("kept"));
    assertFalse(new File(Service.LABELS + "kept.json").exists());
  }

  @Test
  void labelNamesOutsideTheLabelsFolderAndMissingLabelsAreRefused() throws Exception
  {
    Service.label("inside", ITEM);
    _client.send("{\"Message\":\"save-label\",\"LabelName\":\"../outside\",\"Label\":" + LABEL + "}");
    _client.send("{\"Message\":\"delete-label\",\"LabelName\":\"../Labels/inside\"}");
    _client.send("{\"Message\":\"get-config\",\"Section\":\"label\",\"LabelName\":\"missing\"}");
    // The hardware request goes last, so its config-resp is the second one read, after the
    // delete's.
    _client.send("{\"Message\":\"get-config\",\"Section\":\"hardware\"}");

    // the refused save replies an error and the missing label nothing; the delete replies but keeps the file
    assertTrue(((Json) _client.next("config-resp").get("Config")).get("Labels") != null);
    assertNotNull(((Json) _client.next("config-resp").get("Config")).get("HardwareConfig"));
    // ../outside, taken from the Labels folder, would land at this path.
    assertFalse(new File("/flash/LineSidePrinting/outside.json").exists());
    // ../Labels/inside points back into the Labels folder, yet the file must still remain after
    // the delete.
    assertTrue(new File(Service.LABELS + "inside.json").exists());
  }

  @Test
  void partFileIsSavedReloadedAndReadBack() throws Exception
  {
    // The previous part file's name is kept to check that saving a new one removes it.
    String oldName = JANOS.getRegistryString("AppData/LineSidePrinting/PartFileName", "");
    // nanoTime gives a new name each run, so the removed old file is never the one just saved.
    String name = new File("parts-saved-" + System.nanoTime() + ".csv").getAbsolutePath();
    // The row "note" has no columns; parts WS-1 and WS-2 must still land at Inputs 0 and 1, while
    // get-part-file returns the whole text unchanged.
    String contents = "io_pattern,part_number,match_string\r\n1,WS-1,WS\r\nnote\r\n2,WS-2,WS\r\n";
    Json reply = _client.request("{\"Message\":\"save-part-file\",\"FileName\":\"" + name + "\",\"Contents\":\"" + contents.replace("\r\n", "\\r\\n") + "\"}", "load-part-file-response");

    assertEquals("success", reply.get("Result"));
    assertEquals(name, JANOS.getRegistryString("AppData/LineSidePrinting/PartFileName", ""));
    assertFalse(new File(oldName).exists());
    // The log shows the reload ran up to the row for input 2; the short sleep after it gives the
    // parsed parts time to appear in Configuration.
    Service.awaitText("LineSidePrinting_partfile.log", "Consume parts file: " + name, "add part info for 2: 2,WS-2,WS");
    Thread.sleep(100);
    assertEquals("WS-1", Configuration.InputsConfig.PartFile.Inputs[0].PartNumber);
    assertEquals("WS-2", Configuration.InputsConfig.PartFile.Inputs[1].PartNumber);
    assertEquals(contents, _client.request("{\"Message\":\"get-part-file\"}", "part-file-contents").get("Contents"));

    Json outside = _client.request("{\"Message\":\"save-part-file\",\"FileName\":\"../parts-outside.csv\",\"Contents\":\"1,X,X\"}", "load-part-file-response");
    assertEquals("error", outside.get("Result"));
    assertFalse(new File("../parts-outside.csv").exists());

    // Reloading from disk checks that the new part file name was kept in the saved settings, not
    // only in memory.
    Configuration.loadSettings();
    assertEquals(name, Configuration.InputsConfig.PartFile.PartFilename);
  }

  @Test
  void getLastScanReachesItsHandler() throws Exception
  {
    _client.send("{\"Message\":\"get-last-scan\"}");
    // get-last-scan sends nothing the test waits on, so the handler's log line shows it ran; with
    // no scan made, the last scan is null.
    Service.awaitText("LineSidePrinting.log", "getting last barcode scan");
    assertNull(LineSidePrintingMain.INSTANCE.getBarcodeVerification().getLastScan());
  }
}
