/*
 * Checks the exact data each printer type receives for a label, end to end. Each print saves
 * settings for a direct printer on a local Printer socket, saves the label from JSON items, sends
 * a print message from a websocket client and compares what the socket read. Further tests cover
 * template fields, per-part sequence counters and their resets, registry switches, a bridged
 * serial port, error replies, and the CSV print log and mails.
 */
package com.dallelor.linesideprinting;

import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.system.JANOS;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PrintTest
{
  /**
   * A six-x part number mask after a literal P: the five-character AB-12 prints as PAB-12, without
   * padding.
   */
  private static final String TEXT = "{\"Type\":\"Text\",\"Value\":\"P{{PartNo:xxxxxx}}\",\"XPos\":0.5,\"YPos\":0.25,\"Font\":\"sans-serif\",\"FontSize\":\"12\",\"FontStyle\":\"B\"}";
  private static final String CODE39 = "{\"Type\":\"Barcode\",\"Value\":\"{{PartNo:xxxxxx}}\",\"XPos\":0.5,\"YPos\":1,\"height\":0.5,\"narrowBarDots\":2,\"barcodeType\":0}";
  private static final String I2OF5 = "{\"Type\":\"Barcode\",\"Value\":\"12345\",\"XPos\":0.5,\"YPos\":1.25,\"height\":0.5,\"narrowBarDots\":2,\"barcodeType\":1}";
  private static final String QR = "{\"Type\":\"2dBarcode\",\"Value\":\"{{Seq:0000}}\",\"XPos\":3,\"YPos\":1,\"size\":4,\"errorCorrection\":2}";
  /**
   * Setting barcodeType to 2 changes the SATO_CL4NX barcode command letter from B to D and leaves
   * the ZEBRA_ZT230 data the same.
   */
  private static final String CODE39_NARROW = CODE39.replace("\"barcodeType\":0", "\"barcodeType\":2");
  private static final String QR_URL = "{\"Type\":\"2dBarcode\",\"Value\":\"https://x.example/ab\",\"XPos\":3,\"YPos\":1,\"size\":4,\"errorCorrection\":2}";
  /**
   * Qty 2 appears as Q2 in the SATO_ types' data, and Seq 1 fills the 0000 mask as 0001.
   */
  private static final String PRINT = "{\"Message\":\"print\",\"LabelName\":\"test\",\"Qty\":2,\"PartNo\":\"AB-12\",\"Seq\":1}";
  /**
   * The ASCII escape character, octal 033, that begins each command in the SATO_ types' data.
   */
  private static final String E = "\033";

  private Service.Client _client;
  private Service.Printer _printer;

  @BeforeEach
  void connect() throws Exception
  {
    Service.start();
    _client = new Service.Client();
    _printer = new Service.Printer();
  }

  @AfterEach
  void disconnect() throws Exception
  {
    _client.closeBlocking();
    _printer.close();
  }

  /** Prints on the printer type and returns what reached the printer */
  private String print(String type, String message, String... items) throws Exception
  {
    Service.settings("{\"InputConfig\":{}," + Service.directPrinter(type, _printer.port()) + "}");
    Service.label("test", String.join(",", items));
    _client.send(message);
    String received = _printer.receive();
    assertEquals("success", _client.next("print-response").get("Result"));
    return received;
  }

  private String zebraText(String message, String value) throws Exception
  {
    String text = "{\"Type\":\"Text\",\"Value\":\"" + value + "\",\"FontSize\":\"10\"}";
    String received = print("ZEBRA_ZT230", message, text);
    return received.substring(received.indexOf("^FD") + 3, received.indexOf("^FS"));
  }

  @Test
  void satoCL4NXCommands() throws Exception
  {
    // Positions scale by 203 dots per unit and round half up: XPos 0.5 gives H102, YPos 0.25 gives
    // V51, YPos 1 gives V203, YPos 1.25 gives V254, XPos 3 gives H609, and height 0.5 gives 102.
    // Code 39 data is wrapped in asterisks.
    assertEquals(E + "A" + E + "V51" + E + "H102" + E + "P2" + E + "L0304" + E + "RH0,SATOSANS.ttf,B,P12,P12,PAB-12"
        + E + "V203" + E + "H102" + E + "B102102*AB-12*" + E + "V254" + E + "H102" + E + "BMH0210200000012345"
        + E + "V203" + E + "H609" + E + "2D30,M,04,1,0" + E + "DN0004,0001" + E + "Q2" + E + "Z",
        print("SATO_CL4NX", PRINT, TEXT, CODE39, I2OF5, QR));
    // After DN comes the data length in four digits: 0004 for the four-character 0001, and 0020
    // for the twenty-character URL value.
    assertEquals(E + "A" + E + "V203" + E + "H102" + E + "D102102*AB-12*" + E + "V203" + E + "H609" + E + "2D30,M,04,1,0"
        + E + "DN0020,https://x.example/ab" + E + "Q2" + E + "Z", print("SATO_CL4NX", PRINT, CODE39_NARROW, QR_URL));
  }

  @Test
  void satoS84EXCommands() throws Exception
  {
    // The SATO_S84EX type adds the A104060812 command after the first one and a %0 command before
    // each item, and uses Q in place of M in the 2D command.
    assertEquals(E + "A" + E + "A104060812" + E + "V51" + E + "H102" + E + "%0" + E + "RDD01,P12,P12,PAB-12"
        + E + "V203" + E + "H102" + E + "%0" + E + "B102102*AB-12*" + E + "V254" + E + "H102" + E + "%0" + E + "BMH0210200000012345"
        + E + "V203" + E + "H609" + E + "%0" + E + "2D30,Q,04,1,0" + E + "DN0004,0001" + E + "Q2" + E + "Z",
        print("SATO_S84EX", PRINT, TEXT, CODE39, I2OF5, QR));
  }

  @Test
  void zebraZT230Commands() throws Exception
  {
    assertEquals("^XA^FO102,51^A0N,33,33^FDPAB-12^FS^FO102,203^BY2^B3N,N,102,N,N^FDAB-12^FS^FO102,254^BY2^BUN,102^FD12345^FS"
        + "^FO609,203^BQN,2,4^FDQA,0001^FS^XZ",
        print("ZEBRA_ZT230", PRINT, TEXT, CODE39, I2OF5, QR));
    // The 2D data is written after QA, and barcodeType 2 gives the same data here as type 0.
    assertEquals("^XA^FO102,203^BY2^B3N,N,102,N,N^FDAB-12^FS^FO609,203^BQN,2,4^FDQA,https://x.example/ab^FS^XZ",
        print("ZEBRA_ZT230", PRINT, CODE39_NARROW, QR_URL));
  }

  @Test
  void labelValuesFromMatchStringAndDates() throws Exception
  {
    LocalDate today = LocalDate.now();
    // Months 1 to 9 stay as their digit, and months 10, 11 and 12 become X, Y and Z.
    String month = today.getMonthValue() < 10 ? String.valueOf(today.getMonthValue()) : "XYZ".substring(today.getMonthValue() - 10, today.getMonthValue() - 9);
    // A year ending in 4, month 11 and day 5 give 4Y05; two-digit year 24 with day of year 45
    // gives the julian 24045. The four-x mask cuts MATCH-99 to MATC.
    String expected = "MATC|" + today.getYear() + "|" + (today.getYear() % 10) + month + String.format("%02d", today.getDayOfMonth())
        + "|" + String.format("%02d%03d", today.getYear() % 100, today.getDayOfYear());
    assertEquals(expected, zebraText("{\"Message\":\"print\",\"LabelName\":\"test\",\"MatchString\":\"MATCH-99\"}",
        "{{MatchStr:xxxx}}|{{Date:yyyy}}|{{CustDate:xyzdate}}|{{CustDate:juliandate}}"));
  }

  @Test
  void sequentialNumberCountsPerPartAndResets() throws Exception
  {
    // A fresh part name gives a counter key that no earlier run has touched.
    String part = "SEQ-" + System.nanoTime();
    String key = "AppData/LineSidePrinting/$" + part + "_Count";
    String print = "{\"Message\":\"print\",\"LabelName\":\"test\",\"PartNo\":\"" + part + "\"}";
    assertEquals("0001", zebraText(print, "{{Seq:0000}}"));
    assertEquals("0002", zebraText(print, "{{Seq:0000}}"));
    // A Seq in the message is printed as given but leaves the stored counter alone, so the next
    // print goes on at 0003.
    assertEquals("0041", zebraText(print.replace("}", ",\"Seq\":41}"), "{{Seq:0000}}"));
    assertEquals("0003", zebraText(print, "{{Seq:0000}}"));

    // a new day
    JANOS.setRegistryString(key + ".LastModified", String.valueOf(System.currentTimeMillis() - 86400000L));
    // A LastModified one day back counts as an earlier day, so the counter restarts at 0001.
    assertEquals("0001", zebraText(print, "{{Seq:0000}}"));
    assertEquals("0002", zebraText(print, "{{Seq:0000}}"));

    // the reset time passed since the last print
    LocalTime now = LocalTime.now();
    // Skipped at 00:00, when a reset time of the current minute would equal midnight itself.
    Assumptions.assumeTrue(now.getHour() + now.getMinute() > 0);
    JANOS.setRegistryString(key + ".LastModified", String.valueOf(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
    Service.settings("{\"InputConfig\":{}," + Service.directPrinter("ZEBRA_ZT230", _printer.port()) + "}");
    // Set after saving the settings and followed by a direct send rather than the print helper,
    // which would save the settings again; the time is not zero-padded, as in 9:5.
    Configuration.LabelGeneration.SequentialResetTime = now.getHour() + ":" + now.getMinute();
    _client.send(print);
    String received = _printer.receive();
    // The last print, at today's midnight, came before today's reset time, which has now passed,
    // so the count restarts.
    assertEquals("0001", received.substring(received.indexOf("^FD") + 3, received.indexOf("^FS")));

    // the last print late yesterday, after that day's reset time: no reset before today's
    Assumptions.assumeTrue(now.isBefore(LocalTime.of(23, 59)));
    // The last print, 30 s before today's midnight, falls after the previous day's 23:59 reset,
    // and today's reset has not come yet, so the count goes on at 0002.
    JANOS.setRegistryString(key + ".LastModified", String.valueOf(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 30000));
    Configuration.LabelGeneration.SequentialResetTime = "23:59";
    _client.send(print);
    received = _printer.receive();
    assertEquals("0002", received.substring(received.indexOf("^FD") + 3, received.indexOf("^FS")));
  }

  @Test
  void registrySwitchesLogCommandsPulseOutput8AndKeepTheConnection() throws Exception
  {
    JANOS.setRegistryString("AppData/LineSidePrinting/PrinterCommandLog", "true");
    JANOS.setRegistryString("AppData/LineSidePrinting/PulseAfterPrint", "true");
    JANOS.setRegistryString("AppData/LineSidePrinting/CloseAfterPrint", "false");
    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    // System.out is swapped for an autoflushing buffer to capture the console line written for the
    // output pulse.
    System.setOut(new PrintStream(console, true));
    try
    {
      Service.settings("{\"InputConfig\":{}," + Service.directPrinter("ZEBRA_ZT230", _printer.port()) + "}");
      Service.label("test", "{\"Type\":\"2dBarcode\",\"Value\":\"KEEP\"}");
      _client.request(PRINT, "print-response");
      _client.request(PRINT, "print-response");
      JANOS.setRegistryString("AppData/LineSidePrinting/CloseAfterPrint", "true");
      _client.send(PRINT);
      String received = _printer.receive();
      // One receive holds three copies, the first two prints having left the connection open and
      // the third, after CloseAfterPrint was set true, having closed it.
      assertEquals(3, received.split("KEEP").length - 1, received);
    }
    finally
    {
      System.setOut(out);
      JANOS.setRegistryString("AppData/LineSidePrinting/PrinterCommandLog", "false");
      JANOS.setRegistryString("AppData/LineSidePrinting/PulseAfterPrint", "false");
    }
    assertTrue(console.toString().contains("JANOS outputs: 10000000"), console.toString());
    // awaitText waits for the printer type name to appear in the printer command log and returns
    // the log's text, which must hold this row of the byte dump.
    assertTrue(Service.awaitText("LineSidePrinting_printer.log", "ZEBRA-ZT230").contains("0000  5E 58 41 5E 46 4F 30 2C 30 5E 42 51 4E 2C 32 2C  ^XA^FO0,0^BQN,2,"));
  }

  @Test
  void serialPrintGoesThroughTheBridgedPortAndKeepsItOpen() throws Exception
  {
    // The serial port named AUX is pointed at the printer socket, so serial output arrives there.
    System.setProperty("janos.AUX", "127.0.0.1:" + _printer.port());
    JANOS.setRegistryString("AppData/LineSidePrinting/CloseAfterPrint", "false");
    try
    {
      // The TCP connection in the printer settings is swapped for a serial one on AUX, which is
      // why port 0 is passed.
      Service.settings("{\"InputConfig\":{}," + Service.directPrinter("ZEBRA_ZT230", 0).replace("\"tcp\"", "\"serial\",\"Serial\":{\"Port\":\"AUX\"}") + "}");
      Service.label("test", CODE39);
      assertEquals("success", _client.request(PRINT, "print-response").get("Result"));
      JANOS.setRegistryString("AppData/LineSidePrinting/CloseAfterPrint", "true");
      _client.send(PRINT);
      // Both labels arrive in one receive, because the first print kept the port open.
      assertEquals("^XA^FO102,203^BY2^B3N,N,102,N,N^FDAB-12^FS^XZ^XA^FO102,203^BY2^B3N,N,102,N,N^FDAB-12^FS^XZ", _printer.receive());
      assertEquals("success", _client.next("print-response").get("Result"));
    }
    finally
    {
      System.clearProperty("janos.AUX");
      JANOS.setRegistryString("AppData/LineSidePrinting/CloseAfterPrint", "true");
    }
  }

  @Test
  void errorsAreReplied() throws Exception
  {
    Service.settings("{\"InputConfig\":{},\"LabelGeneration\":{}}");
    assertTrue(_client.request(PRINT, "print-response").get("Text").toString().contains("Connection method not configured"));

    Service.settings("{\"InputConfig\":{}," + Service.directPrinter("SATO_CL4NX", _printer.port()) + "}");
    Json missing = _client.request("{\"Message\":\"print\",\"LabelName\":\"missing\"}", "print-response");
    assertEquals("error", missing.get("Result"));
    assertTrue(missing.get("Text").toString().contains("Label Configuration does not exist for missing"));

    Service.settings("{\"InputConfig\":{}," + Service.directPrinter("SATO_CL4NX", Service.closedPort()) + "}");
    Json unreachable = _client.request(PRINT, "print-response");
    assertEquals("error", unreachable.get("Result"));
    assertTrue(unreachable.get("Text").toString().contains("Connection refused"));
  }

  @Test
  void inputPrintIsLoggedAndMailed() throws Exception
  {
    // Today's CSV print log and the outbox are emptied first, so the line count and the mail
    // contents come from this test alone.
    String log = "/flash/PrintLogs/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".csv";
    Files.deleteIfExists(Paths.get(log));
    File outbox = new File("outbox");
    for (File mail : outbox.listFiles() == null ? new File[0] : outbox.listFiles())
    {
      mail.delete();
    }
    Service.partFile("1,AB-12,AB,L7\r\n");
    Service.settings("{\"General\":{\"ReportFormat\":\"{{part_number}}/{{line}}\",\"SuccessfulPrintEmailRecipients\":\"line@example.com\","
        + "\"SuccessfulPrintEmailSubject\":\"Printed {{part_number}}\",\"SuccessfulPrintEmailMessageBody\":\"Part {{part_number}} on {{line}}\","
        + "\"FailedPrintEmailRecipients\":\"line@example.com,lead@example.com\",\"FailedPrintEmailSubject\":\"Failed {{part_number}}\"},"
        + "\"InputConfig\":{}," + Service.directPrinter("ZEBRA_ZT230", _printer.port()) + "}");
    Service.label("test", CODE39);

    Thread trigger = Service.trigger(0);
    _printer.receive();
    trigger.join();
    _printer.close();
    // Closing the printer makes the second trigger fail, which the log records as Failed Comm.
    Service.trigger(0).join();

    String[] lines = Service.read(log).split("\r\n");
    // The header ends with the report format's field names, and each row fills them from part file
    // row 1: part number AB-12 and line L7.
    assertEquals("Date Time, Function, Status, Scan, part_number/line", lines[0]);
    assertTrue(lines[1].endsWith(", Direct Print, Success, , AB-12/L7"), lines[1]);
    assertTrue(lines[2].endsWith(", Direct Print, Failed Comm, , AB-12/L7"), lines[2]);
    assertEquals(3, lines.length);

    StringBuilder mails = new StringBuilder();
    for (File mail : outbox.listFiles())
    {
      mails.append(Service.read(mail.getPath()));
    }
    assertTrue(mails.toString().contains("To: line@example.com\r\nSubject: Printed AB-12\r\n\r\nPart AB-12 on L7\r\n"), mails.toString());
    // The failed-print mail lists both recipients, separated by a comma and a space.
    assertTrue(mails.toString().contains("To: line@example.com, lead@example.com\r\nSubject: Failed AB-12\r\n"), mails.toString());
  }
}
