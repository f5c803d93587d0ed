/*
 * Starts the shared service and checks what a first start leaves behind: a boot log with the
 * banner, parsed settings, a header-only part file named in the registry, and a websocket whose
 * greeting ends with the input states. It then launches a second JVM with the same class path and
 * patched java.base, and expects it to exit with code 1 while this JVM's instance runs.
 */
package com.dallelor.linesideprinting;

import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.system.JANOS;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Order(1)
class StartupTest
{
  @Test
  void mainLogsBannerLoadsSettingsCreatesPartFileAndAcceptsClients() throws Exception
  {
    Service.start();

    assertTrue(Service.read("LineSidePrinting_boot.log").contains("LineSidePrinting v4.0.802"));
    assertEquals("4:00", Configuration.LabelGeneration.SequentialResetTime);
    assertEquals("parts.txt", JANOS.getRegistryString("AppData/LineSidePrinting/PartFileName", ""));
    // start() deleted parts.txt before main ran, so this file is the default the service wrote,
    // with CRLF endings and three columns.
    assertEquals("io_pattern, part_number, match_string\r\n", Service.read("parts.txt"));
    assertNotNull(Configuration.InputsConfig.PartFile.Inputs);

    try (Service.Client client = new Service.Client())
    {
      assertEquals("input-states", client.greeting.get(client.greeting.size() - 1).get("Message"));
    }
  }

  @Test
  void secondStartExitsWhileTheFirstRuns() throws Exception
  {
    Service.start();
    // The same class path and --patch-module let the child load the same service code and stub
    // java.base as this JVM.
    Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "--patch-module=java.base=" + System.getProperty("basedir") + "/target/java.base",
        "-cp", System.getProperty("java.class.path"), LineSidePrintingMain.class.getName())
        .redirectErrorStream(true).start();
    // readAllBytes returns only once the child closes its output, and redirectErrorStream merges
    // stderr in, so the message is found in whichever stream it was written to.
    String output = new String(second.getInputStream().readAllBytes());
    assertTrue(second.waitFor(20, TimeUnit.SECONDS));
    assertEquals(1, second.exitValue(), output);
    assertTrue(output.contains("Another instance is already running"), output);
  }
}
