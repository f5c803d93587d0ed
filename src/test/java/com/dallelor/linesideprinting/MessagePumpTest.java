/*
 * Exercises the service's message pump commands by posting JSON as type 5004 messages on a
 * separately opened pump and parsing the next message read back as the reply. The tests cover
 * ping, the label list, printing a quantity to a local printer socket and error replies that echo
 * the client id.
 */
package com.dallelor.linesideprinting;

import com.dallelor.system.MessagePump;
import com.dallelor.system.SystemMsg;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Json;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessagePumpTest
{
  private MessagePump _pump;

  @BeforeEach
  void open() throws Exception
  {
    Service.start();
    _pump = new MessagePump();
    _pump.open();
  }

  @AfterEach
  void close()
  {
    _pump.close();
  }

  /** Posts the command as a web page does and waits for the answer */
  private Json request(String json) throws Exception
  {
    SystemMsg msg = new SystemMsg();
    msg.type = 5004;
    msg.msg = json.getBytes();
    _pump.postMessage(msg);
    // getMessage blocks, so it runs on another thread, and the 15-second get turns a missing reply
    // into a TimeoutException rather than a hung test.
    SystemMsg reply = CompletableFuture.supplyAsync(() -> {
      try
      {
        return _pump.getMessage();
      }
      catch (InterruptedException ex)
      {
        throw new IllegalStateException(ex);
      }
    }).get(15, TimeUnit.SECONDS);
    // The next message on the pump is taken as the reply, and it must carry the same type, 5004.
    assertEquals(5004, reply.type);
    return new Json(new String(reply.msg));
  }

  @Test
  void pingIsAnswered() throws Exception
  {
    // The reply echoes the ClientId next to the ping-resp command.
    assertEquals("{\"Command\":\"ping-resp\",\"ClientId\":7}", request("{\"Command\":\"ping\",\"ClientId\":7}").toString());
  }

  @Test
  void getLabelsListsTheSavedLabels() throws Exception
  {
    Service.label("pumped", "{\"Type\":\"Text\",\"Value\":\"A\"}");
    Json reply = request("{\"Command\":\"get-labels\"}");
    assertEquals("labels-resp", reply.get("Command"));
    assertTrue(Arrays.asList((Object[]) reply.get("Labels")).contains("pumped"));
  }

  @Test
  void printLabelPrintsTheQuantity() throws Exception
  {
    try (Service.Printer printer = new Service.Printer())
    {
      Service.settings("{\"InputConfig\":{}," + Service.directPrinter("SATO_CL4NX", printer.port()) + "}");
      Service.label("pumped", "{\"Type\":\"Text\",\"Value\":\"A\"}");
      // The request runs in the background so this thread can read the printer while the request
      // waits for its reply.
      CompletableFuture<Json> reply = CompletableFuture.supplyAsync(() -> {
        try
        {
          return request("{\"Command\":\"print-label\",\"LabelName\":\"pumped\",\"Qty\":\"3\",\"ClientId\":1}");
        }
        catch (Exception ex)
        {
          throw new IllegalStateException(ex);
        }
      });
      // The Qty of "3" shows up as Q3, just before the closing escape command.
      assertTrue(printer.receive().endsWith("\033Q3\033Z"));
      assertEquals("success", reply.get(15, TimeUnit.SECONDS).get("Result"));
    }
  }

  @Test
  void errorsAreAnsweredWithTheClientId() throws Exception
  {
    Json missingName = request("{\"Command\":\"print-label\",\"Qty\":\"1\",\"ClientId\":9}");
    assertEquals("error", missingName.get("Command"));
    assertEquals("LabelName is required", missingName.get("Message"));
    // A missing LabelName gives an error reply with the message, a stack trace and the caller's
    // ClientId.
    assertTrue(missingName.get("StackTrace").toString().contains("RuntimeException: LabelName is required"));
    assertEquals(9, missingName.get("ClientId"));

    Service.settings("{\"InputConfig\":{},\"LabelGeneration\":{}}");
    Json failed = request("{\"Command\":\"print-label\",\"LabelName\":\"pumped\",\"Qty\":\"1\",\"ClientId\":10}");
    // With an empty label generation section the print fails with this message, still tagged with
    // ClientId 10.
    assertEquals("Connection method not configured", failed.get("Message"));
    assertEquals(10, failed.get("ClientId"));
  }
}
