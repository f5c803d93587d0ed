package com.dallelor.linesideprinting;

import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.linesideprinting.configuration.label.LabelConfig;
import com.dallelor.system.JANOS;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Json;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the service once, as main() does, in the working directory target/test-run and on /flash,
 * and plays the web page, the printer and the device's files for the tests.
 */
final class Service
{
  static final String LABELS = "/flash/LineSidePrinting/Labels/";
  static int websocketPort;

  static synchronized void start() throws Exception
  {
    // The service starts once per JVM; a set INSTANCE means main already ran.
    if (LineSidePrintingMain.INSTANCE != null)
    {
      return;
    }
    new File(LABELS).mkdirs();
    // basedir is the project folder, where the reference settings live.
    Files.copy(Paths.get(System.getProperty("basedir"), "flash/LineSidePrinting/SettingsConfig.json"),
        Paths.get("/flash/LineSidePrinting/SettingsConfig.json"), StandardCopyOption.REPLACE_EXISTING);
    // State from earlier runs is removed: registry, part list and input states.
    for (String file : new String[] { "registry.properties", "parts.txt", "inputs" })
    {
      Files.deleteIfExists(Paths.get(file));
    }
    // Port 0 gets a free port from the OS. It is released here for the service to bind.
    try (ServerSocket socket = new ServerSocket(0))
    {
      websocketPort = socket.getLocalPort();
    }
    JANOS.setRegistryString("AppData/LineSidePrinting/WebsocketPort", String.valueOf(websocketPort));
    // main never returns, so it runs as a daemon that does not block JVM exit.
    Thread main = new Thread(() -> LineSidePrintingMain.main(new String[0]), "main");
    main.setDaemon(true);
    main.start();
    // Waits up to 200 × 50 ms = 10 s; barcode verification is the last piece to appear.
    for (int i = 0; i < 200 && (LineSidePrintingMain.INSTANCE == null || LineSidePrintingMain.INSTANCE.getBarcodeVerification() == null); i++)
    {
      Thread.sleep(50);
    }
    assertNotNull(LineSidePrintingMain.INSTANCE.getBarcodeVerification(), "service started");
  }

  /** Saves and parses the settings */
  static void settings(String json)
  {
    Configuration.saveSettings(new Json(json));
  }

  /** Settings that print directly over TCP to the port on this machine */
  static String directPrinter(String type, int port)
  {
    // A fragment only; callers put it inside the settings object.
    return "\"LabelGeneration\":{\"SelectedMethod\":\"direct\",\"ActiveLabel\":\"test\",\"DirectPrinter\":{\"SelectedMethod\":\"tcp\",\"Type\":\""
        + type + "\",\"Tcp\":{\"IpAddress\":\"127.0.0.1\",\"Port\":" + port + "}}}";
  }

  /** Writes a part file with the columns io_pattern,part_number,match_string,line and makes it current */
  static void partFile(String rows) throws IOException
  {
    // Stored as an absolute path, so the service finds it from any working directory.
    String name = new File("parts-test.csv").getAbsolutePath();
    Files.write(Paths.get(name), ("io_pattern,part_number,match_string,line\r\n" + rows).getBytes());
    JANOS.setRegistryString("AppData/LineSidePrinting/PartFileName", name);
  }

  static void label(String name, String items)
  {
    LabelConfig.saveLabel(name, new Json("{\"Width\":4,\"Height\":2,\"Items\":[" + items + "]}"));
  }

  static void setInputs(int states) throws Exception
  {
    // The file holds the decimal input states. 80 ms covers four 20 ms IOMonitor polls.
    Files.write(Paths.get("inputs"), String.valueOf(states).getBytes());
    Thread.sleep(80);
  }

  /** Runs triggerChannel as an input change does once the licence check has passed */
  static Thread trigger(int channel)
  {
    Thread thread = new Thread(() -> {
      try
      {
        // Looked up reflectively, with access forced, to call triggerChannel directly.
        Method method = LineSidePrintingMain.class.getDeclaredMethod("triggerChannel", int.class);
        method.setAccessible(true);
        method.invoke(LineSidePrintingMain.INSTANCE, channel);
      }
      catch (Exception ex)
      {
        throw new IllegalStateException(ex);
      }
    });
    thread.start();
    return thread;
  }

  static String read(String file) throws IOException
  {
    // ISO-8859-1 maps each byte to one char, so ESC and other binary bytes survive unchanged.
    return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1);
  }

  /** Waits until the file holds the texts, in this order */
  static String awaitText(String file, String... texts) throws Exception
  {
    // Up to 100 × 100 ms = 10 s.
    for (int i = 0; i < 100; i++)
    {
      String text = new File(file).exists() ? read(file) : "";
      int at = 0;
      for (String wanted : texts)
      {
        // Each search starts at the previous match, and once one text is missing, at stays -1. For
        // example, "A","B" in "BA" gives -1.
        at = (at < 0) ? at : text.indexOf(wanted, at);
      }
      if (at >= 0)
      {
        return text;
      }
      Thread.sleep(100);
    }
    throw new AssertionError(file + " lacks " + String.join(", then ", texts));
  }

  /** A port on this machine where nothing listens */
  static int closedPort() throws IOException
  {
    try (ServerSocket socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }

  /** A printer on this machine: it takes one connection and keeps what arrives until it is closed */
  static final class Printer implements AutoCloseable
  {
    /**
     * Loopback only, with a backlog of 5.
     */
    final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());

    Printer() throws IOException
    {
      // accept waits at most 10 s.
      server.setSoTimeout(10000);
    }

    int port()
    {
      return server.getLocalPort();
    }

    String receive() throws IOException
    {
      try (Socket socket = server.accept())
      {
        socket.setSoTimeout(10000);
        // readAllBytes returns only when the sender closes, so each job needs the service to close
        // its connection.
        return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
      }
    }

    @Override
    public void close() throws IOException
    {
      server.close();
    }
  }

  /** The configuration web page's side of the websocket */
  static final class Client extends WebSocketClient implements AutoCloseable
  {
    final LinkedBlockingQueue<Json> received = new LinkedBlockingQueue<Json>();
    final List<Json> greeting = new ArrayList<Json>();

    /** Connects and takes the greeting: the print history, the licence status, then the input states */
    Client() throws Exception
    {
      super(new URI("ws://127.0.0.1:" + websocketPort));
      assertTrue(connectBlocking(10, TimeUnit.SECONDS), "websocket connected");
      // ArrayList.add always returns true, so every message up to and including input-states is
      // kept in the greeting.
      next(json -> greeting.add(json) && "input-states".equals(json.get("Message")));
    }

    Json request(String json, String reply) throws Exception
    {
      send(json);
      return next(reply);
    }

    Json next(String message) throws Exception
    {
      return next(json -> message.equals(json.get("Message")));
    }

    /** The next message that matches, skipping others */
    Json next(Predicate<Json> wanted) throws Exception
    {
      // 15 s overall, polled every 100 ms.
      long end = System.currentTimeMillis() + 15000;
      while (System.currentTimeMillis() < end)
      {
        Json json = received.poll(100, TimeUnit.MILLISECONDS);
        // Messages that do not match are dropped, not kept for a later call.
        if (json != null && wanted.test(json))
        {
          return json;
        }
      }
      throw new AssertionError("no reply received");
    }

    @Override
    public void onMessage(String message)
    {
      // Runs on the websocket thread; the blocking queue hands messages to the test thread.
      received.add(new Json(message));
    }

    @Override
    public void onOpen(ServerHandshake handshake)
    {
    }

    @Override
    public void onClose(int code, String reason, boolean remote)
    {
    }

    @Override
    public void onError(Exception ex)
    {
    }
  }
}
