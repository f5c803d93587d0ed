/*
 * Drives the running service end to end through its input and network paths: a trigger or a set of
 * input states leads to a print on a local printer socket, an FTP command to a local server, a
 * counted quantity, or a barcode scan read from a TCP bridge. Each test starts the service, loads
 * a three-row part file and connects a websocket client. It then checks what reached the printer
 * or server, the messages the client saw, the logs and EnvironmentHash.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.internalio.IOMonitor;
import com.dallelor.linesideprinting.configuration.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DeviceIoTest
{
  private static final String LABEL = "{\"Type\":\"Text\",\"Value\":\"{{PartNo:xxxxx}}\",\"FontSize\":\"10\"}";
  private Service.Client _client;

  @BeforeEach
  void connect() throws Exception
  {
    Service.start();
    // trigger(0) below expects AB-12 from row 1 and trigger(1) expects CD-34 from row 2.
    Service.partFile("1,AB-12,AB,L7\r\n2,CD-34,CD,L8\r\n3,EF-56,EF,L9\r\n");
    _client = new Service.Client();
  }

  @AfterEach
  void disconnect() throws Exception
  {
    _client.closeBlocking();
  }

  @Test
  void inputPrintIsSentToEveryClientAndKeptInTheHistory() throws Exception
  {
    try (Service.Printer printer = new Service.Printer())
    {
      Service.settings("{\"InputConfig\":{}," + Service.directPrinter("ZEBRA_ZT230", printer.port()) + "}");
      Service.label("test", LABEL);
      Thread trigger = Service.trigger(1);
      assertTrue(printer.receive().contains("^FDCD-34^FS"));
      trigger.join();
    }
    Json response = _client.next("print-response");
    assertEquals("success", response.get("Result"));
    assertEquals(2, response.get("LastActiveStates"));
    assertEquals("Part 'CD-34' has printed successfully", response.get("Text"));
    assertEquals("CD-34", EnvironmentHash.get("MatchString"));

    try (Service.Client late = new Service.Client())
    {
      // A client that connects after the print gets that print response among its greeting
      // messages, third from the end.
      assertEquals(response.toString(), late.greeting.get(late.greeting.size() - 3).toString());
    }
  }

  @Test
  void settingsWithoutALabelGenerationSectionPrintNeitherWay()
  {
    Service.settings("{\"InputConfig\":{}}");
    assertFalse(Configuration.LabelGeneration.isDirect() || Configuration.LabelGeneration.isFtp());
  }

  @Test
  void multiplexedPrintReportsItsChannelOnTheMultiplexedInputs() throws Exception
  {
    // The printer port is closed, so the print fails and the response is error, yet it still
    // reports the active states, here 3 shifted left once, which is 6.
    Service.settings("{\"InputConfig\":{\"Multiplexed\":true,\"StartChannel\":2,\"EndChannel\":4,\"PulseChannel\":1},"
        + Service.directPrinter("ZEBRA_ZT230", Service.closedPort()) + "}");
    Service.trigger(2).join();
    Json response = _client.next("print-response");
    assertEquals("error", response.get("Result"));
    assertEquals(3 << 1, response.get("LastActiveStates"));
  }

  @Test
  void ftpPrintSendsTheAs400CommandWithAndWithoutQuantity() throws Exception
  {
    // The settings string stops inside the inner object, so SendQuantity can be added before the
    // closing braces.
    String as400 = "{\"InputConfig\":{},\"LabelGeneration\":{\"SelectedMethod\":\"ftp\",\"AS400\":{\"IpAddress\":\"127.0.0.1\","
        + "\"Username\":\"line\",\"Password\":\"secret\",\"CompanyCode\":\"01\",\"PrinterDestination\":\"PRT1\"";
    try (ServerSocket as400Server = new ServerSocket(21, 5, InetAddress.getByName("127.0.0.1")))
    {
      Service.settings(as400 + "}}}");
      Service.trigger(0);
      // The command holds the company code, the part from row 1 and the printer destination; with
      // SendQuantity, the 7 put into EnvironmentHash is appended.
      assertEquals("01' 'AB-12' 'PRT1')", ftpCommand(as400Server));
      // The status update carries the server's 200 reply to that command.
      assertEquals("200 done", _client.next("status-update").get("Text").toString().trim());
      assertEquals("Part 'AB-12' has printed via the AS400 successfully", _client.next("print-response").get("Text"));

      Service.settings(as400 + ",\"SendQuantity\":true}}}");
      EnvironmentHash.put("AS400Quantity", 7);
      Service.trigger(0);
      assertEquals("01' 'AB-12' 'PRT1' '7')", ftpCommand(as400Server));
      assertEquals("success", _client.next("print-response").get("Result"));
    }
    String log = Service.read("linesideprinting_ftp.log");
    assertTrue(log.contains("230 logged in") && log.contains("01' 'AB-12' 'PRT1' '7')"), log);
  }

  /** Answers one FTP session as the AS400 does and returns the command that it got */
  private static String ftpCommand(ServerSocket server) throws IOException
  {
    // Ten-second timeouts on accept and on each read turn a silent client into a
    // SocketTimeoutException instead of a hung test.
    server.setSoTimeout(10000);
    try (Socket socket = server.accept())
    {
      socket.setSoTimeout(10000);
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      OutputStream out = socket.getOutputStream();
      out.write("220 AS400\r\n".getBytes());
      String command = null;
      // Reads until the client closes the connection, answering USER with 331, PASS with 230 and
      // any other line with 200.
      for (String line = in.readLine(); line != null; line = in.readLine())
      {
        boolean login = line.startsWith("USER ") || line.startsWith("PASS ");
        // Keeps the latest line that is not a login, so the result is the client's last command
        // before it closed, or null if it sent only USER and PASS.
        command = login ? command : line;
        out.write((line.startsWith("USER ") ? "331 password\r\n" : line.startsWith("PASS ") ? "230 logged in\r\n" : "200 done\r\n").getBytes());
      }
      return command;
    }
  }

  @Test
  void quantityIsCountedWhileTheReadyInputIsHigh() throws Exception
  {
    Service.settings("{\"InputConfig\":{},\"LabelGeneration\":{\"AS400\":{\"QuantityReadyInput\":3,\"QuantitySignalInput\":4}}}");
    EnvironmentHash.remove("AS400Quantity");
    // With bit 0 for input 1, 4 is ready input 3 alone and 12 adds signal input 4. The signal
    // therefore rises three times while ready stays high, and the final 0 drops ready, which gives
    // a quantity of 3.
    for (int states : new int[] { 4, 12, 4, 12, 4, 12, 4, 0 })
    {
      Service.setInputs(states);
    }
    // Waits up to 50 times 100 ms, five seconds, for the counted quantity to appear.
    for (int i = 0; i < 50 && EnvironmentHash.get("AS400Quantity") == null; i++)
    {
      Thread.sleep(100);
    }
    assertEquals(3, EnvironmentHash.get("AS400Quantity"));
  }

  @Test
  void inputChangesAreSeenButPrintNothingWithoutALicence() throws Exception
  {
    try (Service.Printer printer = new Service.Printer())
    {
      Service.settings("{\"InputConfig\":{}," + Service.directPrinter("ZEBRA_ZT230", printer.port()) + "}");
      Service.label("test", LABEL);
      Service.setInputs(1);
      // Waits up to five seconds for the monitor to see input 1; the changed bits are then
      // expected to be 1, which holds when all inputs were low before.
      for (int i = 0; i < 50 && IOMonitor.getInputStates() != 1; i++)
      {
        Thread.sleep(100);
      }
      assertEquals(1, IOMonitor.getChangedInputs());
      // A receive that times out after 1.5 s shows that nothing was printed.
      printer.server.setSoTimeout(1500);
      assertThrows(SocketTimeoutException.class, printer::receive);
    }
    finally
    {
      Service.setInputs(0);
    }
  }

  @Test
  void scansAreRefusedWithoutALicenceAndVerificationRestartsOnSave() throws Exception
  {
    String settings = "{\"General\":{\"VerifyLabel\":true},\"InputConfig\":{},\"BarcodeVerification\":{\"Serial\":{\"Port\":\"COM\"}},\"LabelGeneration\":{}}";
    try (ServerSocket bridge = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
    {
      bridge.setSoTimeout(10000);
      // The serial port named COM in the settings is pointed at this loopback server, so the
      // service's serial connection arrives as a socket the test accepts.
      System.setProperty("janos.COM", "127.0.0.1:" + bridge.getLocalPort());
      Service.settings(settings);
      try (Socket scanner = bridge.accept())
      {
        // A unique scan text keeps the log match from finding an earlier run's entry.
        String scan = "SCAN-" + System.nanoTime();
        scanner.getOutputStream().write((scan + "\r\n").getBytes());
        Service.awaitText("LineSidePrinting.log", "Barcode scanned: " + scan, "License not valid");
        // The refused scan is neither stored as the last scan nor sent to clients as a
        // barcode-scan message.
        assertNull(LineSidePrintingMain.INSTANCE.getBarcodeVerification().getLastScan());
        assertTrue(_client.received.stream().noneMatch(json -> "barcode-scan".equals(json.get("Message"))));

        Service.settings(settings);
        scanner.setSoTimeout(10000);
        // Saving the same settings again closes the old connection, seen here as end of stream,
        // and the service then connects anew, which the next line accepts.
        assertEquals(-1, scanner.getInputStream().read());
        bridge.accept().close();
      }
    }
    finally
    {
      Service.settings("{\"InputConfig\":{},\"LabelGeneration\":{}}");
      System.clearProperty("janos.COM");
    }
  }
}
