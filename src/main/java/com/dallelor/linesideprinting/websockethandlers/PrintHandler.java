/*
 * Handles the websocket "print" request by copying the optional PartNo, Seq, MatchString and Qty
 * fields into the shared EnvironmentHash, then printing the named label and always replying with a
 * print-response. The public print opens a serial or TCP output stream, which is cached in static
 * fields. It takes a sequential number from a per-part registry counter when none was given, loads
 * the label, and hands it to the inner print. The inner print builds printer commands for the
 * configured model, records barcode text and match settings in EnvironmentHash, and writes the
 * bytes. Sequential and Quantity are removed after every print, and the connection is closed on
 * failure and, by default, after each print.
 */
package com.dallelor.linesideprinting.websockethandlers;

import com.dallelor.comm.AUXSerialPort;
import com.dallelor.comm.COMSerialPort;
import com.dallelor.comm.SerialPort;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.io.RollingMemoryLog;
import com.dallelor.janoslib.messaging.websocket.WebsocketClientInformation;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageEventObject;
import com.dallelor.janoslib.messaging.websocket.WebsocketMessageHandler;
import com.dallelor.janoslib.messaging.websocket.WebsocketServer;
import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.janoslib.utils.ObjectUtils;
import com.dallelor.linesideprinting.EnvironmentHash;
import com.dallelor.linesideprinting.LineSidePrintingMain;
import com.dallelor.linesideprinting.PrintLog;
import com.dallelor.linesideprinting.PrintResultEmail;
import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.linesideprinting.configuration.SerialConfig;
import com.dallelor.linesideprinting.configuration.TcpConfig;
import com.dallelor.linesideprinting.configuration.label.BarcodeItemConfig;
import com.dallelor.linesideprinting.configuration.label.ItemConfig;
import com.dallelor.linesideprinting.configuration.label.LabelConfig;
import com.dallelor.linesideprinting.printers.Printer;
import com.dallelor.linesideprinting.printers.SatoCL4NX;
import com.dallelor.linesideprinting.printers.SatoS84EX;
import com.dallelor.linesideprinting.printers.ZEBRAZT230;
import com.dallelor.system.JANOS;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Json;

public class PrintHandler extends WebsocketMessageHandler {
	/**
	 * Rolling in-memory log shared by all handler instances; it receives hex dumps of printer
	 * commands only when the PrinterCommandLog registry flag is true.
	 */
	private static final RollingMemoryLog PRINTER_LOG = RollingMemoryLog.getLog(Application.getAppName() + "_printer.log",
			32768);

	/**
	 * The connection fields are static, so a port or socket opened by one print is reused by later
	 * prints from any instance until close() clears it.
	 */
	private static SerialPort _serialPort = null;
	private static Socket _socket = null;

	static {
		// Runs once when the class loads; mkdir leaves an existing folder as it is.
		new File("/flash/PrintLogs").mkdir();
	}

	public PrintHandler(LineSidePrintingMain parent) {
		super(parent);
	}

	public String getMessage() {
		return "print";
	}

	// expected json format:
	// {
	// "Message": "print",
	// "Qty": 1,
	// "LabelName": "default",
	// "Seq": <int> // optional manual override of the sequential number
	// }

	public void handleMessage(WebsocketMessageEventObject eventObject) throws Exception {
		LineSidePrintingMain parent = (LineSidePrintingMain) _parent;
		WebsocketServer websocketServer = eventObject.getWebsocketServer();
		WebsocketClientInformation clientInformation = eventObject.getClientInformation();
		Json json = eventObject.getJson();
		int msgId = eventObject.getMsgId();
		AppLog.debug(clientInformation.getClientString() + " printing label: " + json.toString());

		Json response = new Json();

		try {
			// Only the fields present in the request are written, so an absent PartNo or
			// MatchString keeps whatever value EnvironmentHash already held.
			String labelName = ObjectUtils.getString(json.get("LabelName"), null);

			AppLog.debug("LabelName: " + labelName);

			AppLog.debug("PartNo: " + json.get("PartNo"));
			if (json.get("PartNo") != null) {
				EnvironmentHash.put("PartNo", ObjectUtils.getString(json.get("PartNo"), null));
			}

			AppLog.debug("Seq: " + json.get("Seq"));
			if (json.get("Seq") != null) {
				// A supplied Seq bypasses the registry counter in print, so for this label the
				// counter is neither read nor advanced.
				EnvironmentHash.put("Sequential", ObjectUtils.getString(json.get("Seq"), null));
			}

			AppLog.debug("MatchString: " + json.get("MatchString"));
			if (json.get("MatchString") != null) {
				EnvironmentHash.put("MatchStringPrint", ObjectUtils.getString(json.get("MatchString"), null));
			}

			AppLog.debug("Qty: " + json.get("Qty"));
			if (json.get("Qty") != null) {
				EnvironmentHash.put("Quantity", ObjectUtils.getString(json.get("Qty"), null));
			}

			// The empty Hashtable holds no InputNumber, so prints requested over the websocket
			// never write a PrintLog entry or send a result email.
			print(labelName, new Hashtable());

			response.put("Message", "print-response");
			response.put("Result", "success");
			response.put("Text", "Label printed successfully");
		} catch (Exception ex) {
			// Any failure, including a connection error, becomes an error reply instead of
			// propagating, so the client gets one print-response either way.
			AppLog.error("Error handling print message", ex);
			response.put("Message", "print-response");
			response.put("Result", "error");
			response.put("Text", "Error handling print message: " + ex.toString());
		}
		response.put("Timestamp", System.currentTimeMillis());

		websocketServer.sendToWebsocket(clientInformation, response, msgId);
	}

	/**
	 * Chooses the transport from DirectPrinter.SelectedMethod, which must be exactly "serial" or
	 * "tcp"; any other value, compared case-sensitively, throws before anything is sent.
	 */
	private OutputStream getOutputStream() throws Exception {
		OutputStream out = null;
		String selectedMethod = Configuration.LabelGeneration.DirectPrinter.SelectedMethod;
		if (selectedMethod.equals("serial")) {
			AppLog.debug("Get serial output stream");
			out = getSerialPortOutputStream(Configuration.LabelGeneration.DirectPrinter.Serial);
		} else if (selectedMethod.equals("tcp")) {
			AppLog.debug("Get tcp output stream");
			out = getSocketOutputStream(Configuration.LabelGeneration.DirectPrinter.Tcp);
		} else {
			throw new Exception("Connection method not configured");
		}
		return out;
	}

	/**
	 * A Port of "none" throws even when a port is cached. Otherwise a cached port's stream is
	 * returned, and later changes to the configured port are ignored until close() clears it. A
	 * port name other than aux or com leaves _serialPort null and returns null, which the inner
	 * print rejects just before writing.
	 */
	private OutputStream getSerialPortOutputStream(SerialConfig serialDeviceConfig) throws Exception {

		AppLog.debug(" Serial Port: " + serialDeviceConfig.Port);
		if (serialDeviceConfig.Port.equalsIgnoreCase("none")) {
			throw new Exception("Serial port not selected");
		} else if (_serialPort != null) {
			return _serialPort.getOutputStream();
		} else if (serialDeviceConfig.Port.equalsIgnoreCase("aux")) {
			_serialPort = new AUXSerialPort();
		} else if (serialDeviceConfig.Port.equalsIgnoreCase("com")) {
			_serialPort = new COMSerialPort();
		}

		if (_serialPort != null) {
			try {
				_serialPort.open();
				// Applies the configured baud with the fixed arguments 8, 1 and 0 each time the
				// port is opened.
				_serialPort.setSerialPortParams(serialDeviceConfig.Baud, 8, 1, 0);
				return _serialPort.getOutputStream();
			} catch (Exception ex) {
				// The exception is rethrown after the trace, so print's catch still records the
				// failure for an InputNumber and closes the connections.
				ex.printStackTrace();
				throw ex;
			}
		}

		return null;
	}

	/**
	 * Rejects an IpAddress of "not set" (any case) or a Port of 0. Otherwise it opens a socket
	 * only when none is cached and returns the cached socket's stream.
	 */
	private OutputStream getSocketOutputStream(TcpConfig tcpDeviceConfig) throws Exception {
		try {
			if (tcpDeviceConfig.IpAddress.equalsIgnoreCase("not set")) {
				throw new Exception("IP Address not defined");
			} else if (tcpDeviceConfig.Port == 0) {
				throw new Exception("Port not defined");
			} else if (_socket == null) {
				AppLog.debug("Connect to " + tcpDeviceConfig.IpAddress + ":" + tcpDeviceConfig.Port);
				_socket = new Socket(tcpDeviceConfig.IpAddress, tcpDeviceConfig.Port);
			}
			return _socket.getOutputStream();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Also accepts a variables table that may carry an Integer under InputNumber; on failure that
	 * number gets a "Failed Comm" PrintLog entry and a failure email before the exception is
	 * rethrown. The output stream is opened first, so a connection error fails the print before
	 * the sequential counter is read or written.
	 */
	public void print(String labelName, Hashtable variablesHash) throws Exception {
		try {
			OutputStream out = getOutputStream();

			// Quantity falls back to 1 when no Qty was supplied.
			int quantity = ObjectUtils.getInt(EnvironmentHash.get("Quantity"), 1);

			AppLog.debug("Sequential Value: " + EnvironmentHash.get("Sequential"));
			// no sequential number was supplied, so take the next one from the per-part registry counter
			if (EnvironmentHash.get("Sequential") == null) {
				// One counter per part number, kept in the registry under the application folder.
				String partRegistryKey = LineSidePrintingMain.ApplicationFolder + "$" + EnvironmentHash.get("PartNo") + "_Count";
				// A missing counter reads as 0, so the first label for a part gets 1.
				int nextNumber = JANOS.getRegistryInt(partRegistryKey, 0) + 1;
				long lastModified = JANOS.getRegistryLastModified(partRegistryKey);
				boolean reset = false;
				String resetTime = Configuration.LabelGeneration.SequentialResetTime;
				// SequentialResetTime must contain a colon between hour and minute; for example
				// "6:30" gives hour 6 and minute 30, while text without a colon makes indexOf
				// return -1 so substring throws.
				int resetHour = Integer.parseInt(resetTime.substring(0, resetTime.indexOf(":")));
				int resetMinute = Integer.parseInt(resetTime.substring(resetTime.indexOf(":") + 1));
				Calendar now = Calendar.getInstance();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(lastModified);
				// the last reset time: today's, or yesterday's while today's is still to come
				Calendar resetCal = Calendar.getInstance();
				resetCal.set(Calendar.HOUR_OF_DAY, resetHour);
				resetCal.set(Calendar.MINUTE, resetMinute);
				resetCal.set(Calendar.SECOND, 0);
				resetCal.set(Calendar.MILLISECOND, 0);
				// Example with reset time 06:00: at 05:00 today's 06:00 is still ahead, so
				// resetCal moves back to the previous day's 06:00; at 07:00 it stays at today's
				// 06:00.
				if (resetCal.after(now)) {
					resetCal.add(Calendar.DAY_OF_YEAR, -1);
				}
				// if reset time is between last modified and current time
				if (cal.before(resetCal)) {
					// Example with reset 06:00 and now 07:00: a counter last written at 05:30
					// today predates resetCal, so numbering restarts at 1, while one last written
					// at 06:10 continues from its stored value plus one.
					reset = true;
				}
				if (reset) {
					AppLog.debug("Resetting sequential part count");
					nextNumber = 1;
				}
				EnvironmentHash.put("Sequential", String.valueOf(nextNumber));
				// After both writes the key holds the new number, and the key's last-modified time
				// is what the next print compares against the reset time.
				JANOS.setRegistryString(partRegistryKey, "");
				JANOS.setRegistryString(partRegistryKey, String.valueOf(nextNumber));
			}

			// Label items take their variables from this table, so this must run after Sequential
			// is filled in and before the inner print builds the commands.
			ItemConfig.setVariablesHash(EnvironmentHash.getHashtable());

			AppLog.debug("Printing label: " + labelName);
			Json labelConfigJson = LabelConfig.loadLabel(labelName);
			print(labelConfigJson, variablesHash, out, quantity);

			if (EnvironmentHash.get("Sequential") != null) {
				int seq = ObjectUtils.getInt(EnvironmentHash.get("Sequential"), 1);
				EnvironmentHash.put("Sequential", String.valueOf(seq + 1));
			}
		} catch (Exception ex) {
			if (variablesHash.containsKey("InputNumber")) {
				int inputNumber = (Integer) variablesHash.get("InputNumber");
				PrintLog.logEntry(inputNumber, "Direct Print", "Failed Comm");
				PrintResultEmail.sendEmail(inputNumber, false);
			}
			// Closes on failure whatever CloseAfterPrint says, so the next print opens a fresh
			// port or socket.
			close();
			throw ex;
		} finally {
			// Both values are cleared whether the print succeeded or failed, so a later request
			// without Seq or Qty takes a counter number and a quantity of 1.
			EnvironmentHash.remove("Sequential");
			EnvironmentHash.remove("Quantity");
			// CloseAfterPrint defaults to true; after a failure that already closed both
			// connections, this second call only repeats the one-second wait.
			if (JANOS.getRegistryBoolean("AppData/LineSidePrinting/CloseAfterPrint", true)) {
				close();
			}
		}
	}

	/**
	 * The stream check comes after the EnvironmentHash updates, so LastLabel, MatchString and
	 * MatchType are set even when nothing can be written. On success it writes the bytes in one
	 * call, then logs and emails for an InputNumber and optionally pulses an output.
	 */
	private void print(Json labelConfigJson, Hashtable variablesHash, OutputStream out, int quantity) throws Exception {
		try {
			AppLog.debug(labelConfigJson);

			LabelConfig labelConfig = new LabelConfig(labelConfigJson);
			AppLog.debug("Label dimensions: " + labelConfig.getLabelWidth() + "," + labelConfig.getLabelHeight());

			String type = Configuration.LabelGeneration.DirectPrinter.Type;
			AppLog.debug("print handler, printer type: " + type);

			Printer printer = null;
			// Type names are matched exactly and case-sensitively.
			if (type.equals("SATO_CL4NX")) {
				printer = new SatoCL4NX();
			} else if (type.equals("SATO_S84EX")) {
				printer = new SatoS84EX();
			} else if (type.equals("ZEBRA_ZT230")) {
				printer = new ZEBRAZT230();
			}

			byte[] bytes = printer.getPrinterCommands(Configuration.LabelGeneration.DirectPrinter, labelConfig, quantity);

			StringBuilder sb = new StringBuilder();
			String barcodeContent = "";

			// if we need to response with the last label fully formatted/parsed
			// we must do it here
			for (int i = 0; i < labelConfig.getItemCount(); i++) {
				// Example: barcode items with values "A12" and "B7" give LastLabel "A12 | B7"; a
				// label with no barcode items leaves the previous LastLabel unchanged.
				ItemConfig itemConfig = labelConfig.getItemConfig(i);
				if (itemConfig instanceof BarcodeItemConfig) {
					if (0 < sb.length()) {
						sb.append(" | ");
					}
					barcodeContent = ((BarcodeItemConfig) itemConfig).getValue();
					sb.append(barcodeContent);
					AppLog.debug("Set environment last label: " + sb);
					EnvironmentHash.put("LastLabel", sb.toString());
				}
			}

			// optionally log a hex dump of the printer commands
			if (JANOS.getRegistryBoolean("AppData/LineSidePrinting/PrinterCommandLog", false)) {
				Printer finalPrinter = printer;
				// The dump runs on its own thread so hex formatting does not hold up the write,
				// and locking PRINTER_LOG keeps concurrent dumps from interleaving.
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (PRINTER_LOG) {
							String hexDump = HexUtils.hexDump(bytes);
							String outputString = EnvironmentHash.get("PartNo") + " -> " + finalPrinter.getName() + "\r\n"
									+ hexDump;
							PRINTER_LOG.writeln(outputString);
						}
					}
				}).start();
			}

			// "part-number" sets MatchString to PartNo with type Contains, and "whole-label" sets
			// it to the joined barcode text with type Exact. Any other setting keeps the existing
			// MatchString and sets type Contains.
			if ("part-number".equalsIgnoreCase(Configuration.BarcodeVerification.Match)) {
				EnvironmentHash.put("MatchString", EnvironmentHash.get("PartNo"));
				EnvironmentHash.put("MatchType", "Contains");
			} else if ("whole-label".equalsIgnoreCase(Configuration.BarcodeVerification.Match)) {
				EnvironmentHash.put("MatchString", EnvironmentHash.get("LastLabel"));
				EnvironmentHash.put("MatchType", "Exact");
			} else {
				EnvironmentHash.put("MatchType", "Contains");
			}
			AppLog.debug("Environment match string is: " + EnvironmentHash.get("MatchString"));

			if (out == null) {
				throw new Exception("Output stream is null");
			}
			out.write(bytes);

			AppLog.debug("Label sent to printer");

			if (variablesHash.containsKey("InputNumber")) {
				int inputNumber = (Integer) variablesHash.get("InputNumber");
				PrintLog.logEntry(inputNumber, "Direct Print", "Success");
				PrintResultEmail.sendEmail(inputNumber, true);
			}

			// The pulse follows only a successful write; PulseAfterPrint defaults to false.
			if (JANOS.getRegistryBoolean("AppData/LineSidePrinting/PulseAfterPrint", false)) {
				JANOS.setOutputPulsed(0x80, 0x80, 1000);
			}

		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Waits one second, then closes whichever of the port and socket is open; each field is
	 * cleared only if its close did not throw.
	 */
	private void close() {
		try {
			Thread.sleep(1000);
		} catch (Exception ex) {
		}
		if (_serialPort != null) {
			closeSerialPort();
		}
		if (_socket != null) {
			closeSocket();
		}
	}

	private void closeSerialPort() {
		try {
			AppLog.debug("Close serial port");
			_serialPort.close();
			_serialPort = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void closeSocket() {
		try {
			AppLog.debug("Close " + _socket.getInetAddress().toString());
			_socket.close();
			_socket = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
