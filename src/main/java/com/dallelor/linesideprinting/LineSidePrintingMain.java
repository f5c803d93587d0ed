package com.dallelor.linesideprinting;

import com.dallelor.janoslib.datastructures.Queue;
import com.dallelor.janoslib.internalio.IOChangedListener;
import com.dallelor.janoslib.internalio.IOMonitor;
import com.dallelor.janoslib.internalio.IoLogMonitor;
import com.dallelor.janoslib.internalio.IoType;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketConnectionEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.janoslib.messaging.websocket.WebsocketServerListener;
import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.system.DuplicateInstance;
import com.dallelor.linesideprinting.configuration.AS400Config;
import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.linesideprinting.configuration.ConfigurationListener;
import com.dallelor.linesideprinting.configuration.InputConfig;
import com.dallelor.linesideprinting.websockethandlers.DeleteLabelConfigHandler;
import com.dallelor.linesideprinting.websockethandlers.GetConfigHandler;
import com.dallelor.linesideprinting.websockethandlers.GetLabelConfigHandler;
import com.dallelor.linesideprinting.websockethandlers.GetLastBarcodeScanHandler;
import com.dallelor.linesideprinting.websockethandlers.GetPartFileHandler;
import com.dallelor.linesideprinting.websockethandlers.LicenseKeyHandler;
import com.dallelor.linesideprinting.websockethandlers.PrintHandler;
import com.dallelor.linesideprinting.websockethandlers.SaveConfigHandler;
import com.dallelor.linesideprinting.websockethandlers.SaveLabelConfigHandler;
import com.dallelor.linesideprinting.websockethandlers.SavePartFileHandler;
import com.dallelor.linesideprinting.websockethandlers.SendInputStatesHandler;

import java.util.EventObject;
import java.util.Json;

/**
 * Main Line-Side Printing Application
 */
public class LineSidePrintingMain implements WebsocketServerListener, IOChangedListener, BarcodeVerificationListener, ConfigurationListener
{
  private static final int APP_ID = 5002;
  public static LineSidePrintingMain INSTANCE;
  public static final String ApplicationFolder = "AppData/" + new AssemblyInfo().getName() + "/";

  private WebsocketServer _websocketServer = null;
  private Queue<Json> _historyQueue = new Queue<Json>();
  private BarcodeVerification _barcodeVerification = null;
  private SendInputStatesHandler _sendInputStatesHandler;
  private PrintHandler _printHandler;


  public static void main(String[] args)
  {
    try
    {
      // Initialize the application
      Application.init(new AssemblyInfo());

      // Ensure there is not another instance running
      if (DuplicateInstance.isDuplicateInstance())
      {
        AppLog.fatal("Another instance is already running");
        System.exit(1);
      }

      // Enable the application watchdog
      Application.enableApplicationWatchdog(0);

      // Create this object
      INSTANCE = new LineSidePrintingMain();
      INSTANCE.init();

      // Go to sleep
      Application.sleepForever();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      AppLog.error("Unable to init: " + ex.toString());
      while(AppLog.isBusy())
      {
        Thread.yield();
      }
      System.exit(-1);
    }
  }


  /**
   * Private constructor to force the Singleton operation
   */
  private LineSidePrintingMain()
  {
    try
    {
      // Initialize the web-socket server
      _websocketServer = new WebsocketServer();
      _websocketServer.addMessageListener(APP_ID, this);

      // Add the license key event handling support
      _websocketServer.addMessageHandler(new LicenseKeyHandler(this));

      // Add the get Part Import configuration event handler support
      _websocketServer.addMessageHandler(new GetConfigHandler(this));

      // Add the save Part Import configuration event handler support
      _websocketServer.addMessageHandler(new SaveConfigHandler(this));

      // Add the save Label Config event handler support
      _websocketServer.addMessageHandler(new SaveLabelConfigHandler(this));

      // Add the get Label Config event handler support
      _websocketServer.addMessageHandler(new GetLabelConfigHandler(this));

      // Add the delete Label Config event handler support
      _websocketServer.addMessageHandler(new DeleteLabelConfigHandler(this));

      // Add the print event handler support
      _printHandler = new PrintHandler(this);
      _websocketServer.addMessageHandler(_printHandler);

      // Add the save Part Import part file configuration event handler support
      _websocketServer.addMessageHandler(new SavePartFileHandler(this));

      // Add the get Part Import part file configuration event handler support
      _websocketServer.addMessageHandler(new GetPartFileHandler(this));

      // Add the get last barcode scan event handler support
      _websocketServer.addMessageHandler(new GetLastBarcodeScanHandler(this));

      // Add the send input states event handler support
      _sendInputStatesHandler = new SendInputStatesHandler(this);

      // Start the message pump with the web page listener
      MessagePumpEngine.addListener(new WebPageListener());
      MessagePumpEngine.start();

      IoLogMonitor ioLogMonitor = new IoLogMonitor(IoType.InternalInput);
      ioLogMonitor.addIoEventListener(new AS400QuantityMonitor());
      ioLogMonitor.start();

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }


  /**
   * Gets the application id
   * @return The application id
   */
  public int getAppId() { return APP_ID; }


  /**
   * Sends an error message back to the client
   * @param clientInformation The client to send to
   * @param message The message to send
   */
  public void sendError(WebsocketClientInformation clientInformation, String message)
  {
    try
    {
      Json json = new Json("{\"Message\":\"Error\",\"Text\":\"\"}");
      json.put("Text", message);
      _websocketServer.sendToWebsocket(clientInformation, json, APP_ID);
    }
    catch(Exception ex) { AppLog.error("Error sending error to websocket server"); }
  }


  /**
   * Called when a barcode verification event occurs
   * @param json The json message
   */
  @Override
  public void barcodeVerificationEvent(Json json)
  {
    try
    {
      // Add to the history queue
      _historyQueue.enqueue(json);
      if(_historyQueue.size() > 10)
      {
        _historyQueue.dequeue();
      }

      // Send to all websockets
      WebsocketServer websocketServer = getWebsocketServer();
      websocketServer.sendToWebsocket(null, json, APP_ID);
    }
    catch (Exception ex) { ex.printStackTrace(); }
  }


  @Override
  public void configurationUpdated()
  {
    try
    {
      // Restart the barcode verification
      if(_barcodeVerification != null)
      {
        _barcodeVerification.shutdown();
        _barcodeVerification.readBarcodes(Configuration.BarcodeVerification);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      AppLog.error("Error Restarting Barcode Verification");
    }
  }


  /**
   * Initializes the object
   */
  private void init() throws InterruptedException
  {
    // Set the registry location for the license key
    LicenseKey.setRegistryLicenseLocation(ApplicationFolder + "License");

    // Check the license key in the registry
    AppLog.info("Application license: " + LicenseKey.getLicenseStatus());

    // Load the configuration
    Configuration.loadSettings();
    Configuration.setConfigurationListener(this);

    // Start the IO monitor
    IOMonitor.addListener(this);
    IOMonitor.start();

    // Start the barcode verification
    try
    {
      _barcodeVerification = new BarcodeVerification();
      _barcodeVerification.addListener(this);
      _barcodeVerification.readBarcodes(Configuration.BarcodeVerification);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      AppLog.error("Error Starting Barcode Verification");
    }

    // Start the file cleanup service
    FileCleanupService fileCleanupService = new FileCleanupService();
    fileCleanupService.start();
  }


  /**
   * Gets the web-socket server
   * @return The web-socket server
   */
  public WebsocketServer getWebsocketServer() { return _websocketServer; }


  /**
   * Gets the barcode verification object
   * @return The barcode verification object
   */
  public BarcodeVerification getBarcodeVerification() { return _barcodeVerification; }


  @Override
  public void ioChanged(EventObject event)
  {
    try
    {
      // Check the license
      if(!LicenseKey.isValid()) { return; }

      // If multiplexed, we need to determine the modulus and base numbers
      if(Configuration.InputsConfig.Multiplexed)
      {
        // Check if the pulse input has changed
        if((((IOMonitor.getChangedInputs() & IOMonitor.getInputStates()) >> Configuration.InputsConfig.PulseChannel - 1) & 1) == 1)
        {
          // Now determine the channel
          int mask = 0xFFF;
          mask >>= 12-Configuration.InputsConfig.EndChannel;
          AppLog.debug("input states: " + Integer.toHexString(IOMonitor.getInputStates()));
          AppLog.debug("start channel: " + Integer.toHexString(Configuration.InputsConfig.StartChannel));
          AppLog.debug("end channel: " + Integer.toHexString(Configuration.InputsConfig.EndChannel));
          AppLog.debug("mask: " + Integer.toHexString(mask));
          int triggerChannel = IOMonitor.getInputStates() & mask;
          AppLog.debug("input states & mask: " + Integer.toHexString(IOMonitor.getInputStates() & mask));
          triggerChannel = (triggerChannel >> Configuration.InputsConfig.StartChannel - 1) - 1; // bring the channel back to a zero-based index
          AppLog.debug("trigger channel: " + Integer.toHexString(triggerChannel));
          triggerChannel(triggerChannel);
        }
      }
      else
      {
        // Check all channels
        for (int i = 0; i < 12; i++)
        {
          // Determine if we have had a rising edge
          boolean inputChanged = (((IOMonitor.getChangedInputs() >> i) & 1) == 1);
          boolean inputState = (((IOMonitor.getInputStates() >> i) & 1) == 1);
          if (inputChanged && inputState)
          {
            triggerChannel(i);
          }
        }
      }
    }
    catch (Exception ex) { ex.printStackTrace(); }

    // Send the input states event
    try
    {
      WebsocketMessageEventObject websocketMessageEventObject = new WebsocketMessageEventObject(getWebsocketServer(), null, null, APP_ID);
      _sendInputStatesHandler.handleMessage(websocketMessageEventObject);
    }
    catch (Exception ex) { ex.printStackTrace(); }
  }


  /**
   * Triggers the print for a given channel
   * @param channel The channel to trigger
   */
  private void triggerChannel(int channel)
  {
    AppLog.debug("Input " + (channel + 1) + " changed");

    // Check if the part file has been setup
    if (Configuration.InputsConfig.PartFile == null)
    {
      AppLog.warn("Part File not defined");
      return;
    }
    if (Configuration.InputsConfig.PartFile.Inputs == null)
    {
      AppLog.warn("Input Configuration not defined");
      return;
    }
    if (channel >= Configuration.InputsConfig.PartFile.Inputs.length)
    {
      AppLog.warn("Part not defined for " + channel);
      return;
    }

    // Set the part number for the channel
    try
    {
      String output = Configuration.InputsConfig.PartFile.getColumnDataForIndex(channel + 1, "part_name");
      System.out.println("" + output);
      InputConfig inputConfig = Configuration.InputsConfig.PartFile.Inputs[channel];
      AppLog.debug("Set environment part number: " + inputConfig.PartNumber);
      EnvironmentHash.put("PartNo", inputConfig.PartNumber);
      EnvironmentHash.put("MatchString", inputConfig.MatchString);
      EnvironmentHash.put("MatchStringPrint", inputConfig.MatchString);

      // Modify the match type based on the match configuration
      if("part-number".equalsIgnoreCase(Configuration.BarcodeVerification.Match))
      {
        EnvironmentHash.put("MatchString", EnvironmentHash.get("PartNo"));
        EnvironmentHash.put("MatchType", "Contains");
      }
      else if("whole-label".equalsIgnoreCase(Configuration.BarcodeVerification.Match))
      {
        EnvironmentHash.put("MatchString", EnvironmentHash.get("LastLabel"));
        EnvironmentHash.put("MatchType", "Exact");
      }
      else
      {
        EnvironmentHash.put("MatchType", "Contains");
      }

      AppLog.debug("Environment match string is: " + EnvironmentHash.get("MatchString"));

    }
    catch (Exception ex) { AppLog.error(ex); }

    // Check the output type
    if(Configuration.LabelGeneration.isDirect())
      performPrint(channel + 1);
    else if(Configuration.LabelGeneration.isFtp())
      performFtp(channel + 1);
  }

  /**
   * Sends an FTP command to the AS400 printer
   * @param inputNumber The input number that was received
   */
  private void performFtp(int inputNumber)
  {
    Json response = new Json();

    // Get the input configuration
    InputConfig inputConfig = null;
    try
    {
      inputConfig = Configuration.InputsConfig.PartFile.Inputs[inputNumber - 1];
    }
    catch(Exception ex)
    {
      AppLog.error(ex);

      // Set the print response
      response.put("Message", "print-response");
      response.put("Result", "error");
      response.put("LastActiveStates", 0);
      response.put("Text", ex.toString());
      getWebsocketServer().sendToWebsocket(null, response, APP_ID);

      return;
    }

    // Get the last active state
    int lastActiveState = 1 << (inputNumber - 1); // we need to subtract one from the channel, since channel 1 is in the 0 bit position
    if (Configuration.InputsConfig.Multiplexed == true)
    {
      lastActiveState = inputNumber << Configuration.InputsConfig.StartChannel - 1;
    }
    try
    {
      AS400Config as400Config = Configuration.LabelGeneration.AS400Printer;
      if (as400Config.IpAddress.equalsIgnoreCase("not set")) { throw new Exception("IP Address not set"); }
      if (as400Config.Username.equalsIgnoreCase("not set")) { throw new Exception("Username not set"); }
      if (as400Config.Password.equalsIgnoreCase("not set")) { throw new Exception("Password not set"); }
      String command = ""+as400Config.CompanyCode+"' '"+inputConfig.PartNumber+"' '"+as400Config.PrinterDestination+"')";
      if(as400Config.SendQuantity)
      {
        int quantity = 0;
        if(null != EnvironmentHash.get("AS400Quantity"))
        {
          quantity = (Integer)EnvironmentHash.get("AS400Quantity");
          EnvironmentHash.put("AS400Quantity", 0);
        }
        String quantityString = String.format("%d", quantity);
        command = ""+as400Config.CompanyCode+"' '"+inputConfig.PartNumber+"' '"+as400Config.PrinterDestination+"' '"+quantityString+"')";
      }
      AppLog.info("AS400 command: " + command);
      Ftp ftp = new Ftp(as400Config.IpAddress, as400Config.Username, as400Config.Password);
      String ftpResult = ftp.sendCommand(command);
      sendStatus(inputNumber, ftpResult);
      if(ftp.getResult())
      {
        PrintLog.logEntry(inputNumber, "AS400 Print", "Success");
        PrintResultEmail.sendEmail(inputNumber, true);
        // Set the print response
        response.put("Message", "print-response");
        response.put("Result", "success");
        response.put("LastActiveStates", lastActiveState);
        response.put("Text", "Part '" + inputConfig.PartNumber + "' has printed via the AS400 successfully");
      }
      else
      {
        PrintLog.logEntry(inputNumber, "AS400 Print", "Failed Comm");
        PrintResultEmail.sendEmail(inputNumber, false);
        // Set the print response
        response.put("Message", "print-response");
        response.put("Result", "error");
        response.put("Text", "A connection to the AS400 was not established");
      }
    }
    catch(Exception ex)
    {
      PrintLog.logEntry(inputNumber, "AS400 Print", "Failed Comm");
      PrintResultEmail.sendEmail(inputNumber, false);
      sendStatus(inputNumber, "Error performing custom FTP command: " + ex.toString(), true);

      // Set the print error response
      response.put("Message", "print-response");
      response.put("Result", "error");
      response.put("LastActiveStates", lastActiveState);
      response.put("Text", "Error printing label to the AS400 for part '" + inputConfig.PartNumber + "': " + ex.toString());
    }

    // Update the history for the rest of the clients and update the client that sent the message
    response.put("Timestamp", System.currentTimeMillis());
    try
    {
      // Add to the history queue
      _historyQueue.enqueue(response);
      if(_historyQueue.size() > 10)
      {
        _historyQueue.dequeue();
      }

      // Send to all websockets
      WebsocketServer websocketServer = getWebsocketServer();
      websocketServer.sendToWebsocket(null, response, APP_ID);
    }
    catch (Exception ex) { ex.printStackTrace(); }
  }

  /**
   * Performs a print operation for a given input number
   * @param inputNumber The input to print
   */
  private void performPrint(int inputNumber)
  {
    Json response = new Json();

    // Check the input configuration
    InputConfig inputConfig = null;
    try
    {
      inputConfig = Configuration.InputsConfig.PartFile.Inputs[inputNumber - 1];
    }
    catch(Exception ex)
    {
      AppLog.error(ex);

      // Set the print response
      response.put("Message", "print-response");
      response.put("Result", "error");
      response.put("LastActiveStates", 0);
      response.put("Text", ex.toString());
      getWebsocketServer().sendToWebsocket(null, response, APP_ID);

      return;
    }

    // Get the last active state
    int lastActiveState = 1 << (inputNumber - 1); // we need to subtract one from the channel, since channel 1 is in the 0 bit position
    if (Configuration.InputsConfig.Multiplexed == true)
    {
      lastActiveState = inputNumber << Configuration.InputsConfig.StartChannel - 1;
    }

    // Print the label
    try
    {
      // Print an active label
      EnvironmentHash.put("InputNumber", inputNumber);
      EnvironmentHash.put("Quantity", "1");
      PrintHandler printHandler = new PrintHandler(this);
      printHandler.print(Configuration.LabelGeneration.ActiveLabel, EnvironmentHash.getHashtable());

      // Set the print response
      response.put("Message", "print-response");
      response.put("Result", "success");
      response.put("LastActiveStates", lastActiveState);
      response.put("Text", "Part '" + inputConfig.PartNumber + "' has printed successfully");
    }
    catch(Exception ex)
    {
      AppLog.error(ex);

      // Set the print error response
      response.put("Message", "print-response");
      response.put("Result", "error");
      response.put("LastActiveStates", lastActiveState);
      response.put("Text", "Error printing label for part '" + inputConfig.PartNumber + "': " + ex.toString());
    }

    // Update the history for the rest of the clients and update the client that sent the message
    response.put("Timestamp", System.currentTimeMillis());
    try
    {
      // Add to the history queue
      _historyQueue.enqueue(response);
      if(_historyQueue.size() > 10)
      {
        _historyQueue.dequeue();
      }

      // Send to all websockets
      WebsocketServer websocketServer = getWebsocketServer();
      websocketServer.sendToWebsocket(null, response, APP_ID);
    }
    catch (Exception ex) { ex.printStackTrace(); }
  }


  @Override
  public void websocketClientConnected(WebsocketConnectionEventObject eventObject)
  {
    AppLog.info("WebSocket client connected: " + eventObject.getClientInformation().getClientString());
    WebsocketServer websocketServer = getWebsocketServer();

    try
    {
      // Send all of the history values to the new client
      for (int i = 0; i < _historyQueue.size(); i++)
      {
        Json response = _historyQueue.elementAt(i);
        websocketServer.sendToWebsocket(eventObject.getClientInformation(), response, APP_ID);
      }

      // Send the current license key status
      Json json = new Json();
      json.put("Message", "License-Status");
      json.put("Status", LicenseKey.getLicenseStatus());
      websocketServer.sendToWebsocket(eventObject.getClientInformation(), json, APP_ID);

      // Send the current input states
      WebsocketMessageEventObject websocketMessageEventObject = new WebsocketMessageEventObject(websocketServer, eventObject.getClientInformation(), null, APP_ID);
      _sendInputStatesHandler.handleMessage(websocketMessageEventObject);
    }
    catch (Exception ex) { ex.printStackTrace(); }
  }


  @Override
  public void websocketClientDisconnected(WebsocketConnectionEventObject eventObject)
  {
    AppLog.info("WebSocket client disconnected: " + eventObject.getClientInformation().getClientString());
  }


  /**
   * Called by the web-socket when a message is received
   *
   * @param eventObject The event structure
   */
  @Override
  public void websocketMessageReceived(WebsocketMessageEventObject eventObject)
  {
    throw new RuntimeException("Please use websocket message handler");
  }


  private void sendStatus(int inputNumber, String status)
  {
    sendStatus(inputNumber, status, false);
  }
  private void sendStatus(int inputNumber, String status, boolean error)
  {
    try
    {
      Json json = new Json();
      json.put("Message", "status-update");
      json.put("InputNumber", inputNumber);
      json.put("Text", status);
      json.put("Error", String.valueOf(error));
      _websocketServer.sendToWebsocket(null, json, APP_ID);
    }
    catch (Exception ex) { AppLog.error("Error sending status", ex); }

    if (error)
      AppLog.error(status);
    else
      AppLog.debug(status);
  }

  public PrintHandler getPrintHandler()
  {
    return _printHandler;
  }
}
