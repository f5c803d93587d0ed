/*
 * Reads barcode scans from the COM or AUX serial port on a daemon thread and compares each scan
 * with a match string held in EnvironmentHash. It then drives the configured match or no-match
 * digital output. readBarcodes opens the port and starts the thread; run loops until shutdown sets
 * the flag, then closes the port and wakes the waiting shutdown call. Each scan is also reported
 * as JSON to one listener, written to the scan log and kept as the last scan.
 */
package com.dallelor.linesideprinting;

import com.dallelor.comm.AUXSerialPort;
import com.dallelor.comm.COMSerialPort;
import com.dallelor.comm.SerialInputStream;
import com.dallelor.comm.SerialPort;
import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.janoslib.utils.ObjectUtils;
import com.dallelor.linesideprinting.configuration.BarcodeVerificationConfig;
import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.system.JANOS;

import java.util.Json;

public class BarcodeVerification implements Runnable
{
	/**
	 * Non-null while a reader is active; readBarcodes refuses to start a second reader and
	 * shutdown clears it.
	 */
	private Thread							_readBarcodesThd;
	private BarcodeVerificationConfig 		_config;
	private BarcodeVerificationListener     _listener;
	private SerialPort						_serialPort = null;
	/**
	 * Set by shutdown before interrupting, so the loop ends even when the inner read catch
	 * swallows the interrupt.
	 */
	private boolean							_shutdown = false;
	private Json					_lastScanJson;

	public void addListener(BarcodeVerificationListener listener)
	{
		// Keeps only one listener; a later call replaces the earlier one.
		_listener = listener;
	}

	public void readBarcodes(BarcodeVerificationConfig config) throws Exception
	{
		if (_readBarcodesThd != null)
		{
			throw new Exception("Reading barcodes already in progress");
		}

		_config = config;

		System.out.println("BarcodeVerificationConfig: " + _config.getJson().toString());

		// Only "COM" or "AUX", in any letter case, are accepted; anything else throws.
		String sSerialPort = _config.Serial.Port.toUpperCase();

		System.out.println("sSerialPort: " + sSerialPort);

		if ((sSerialPort != null) && sSerialPort.equals("COM"))
		{
			_serialPort = new COMSerialPort();
		}
		else if ((sSerialPort != null) && sSerialPort.equals("AUX"))
		{
			_serialPort = new AUXSerialPort();
		}
		else
		{
			throw new Exception("Serial Parameters not defined");
		}

		try
		{
			AppLog.info("Open the " + sSerialPort + " Serial Port");
			_serialPort.open();
			AppLog.info("Set port parameters to " + _config.Serial.Baud + ", 8, none, 1");
			_serialPort.setSerialPortParams(_config.Serial.Baud, 8, 1, 0);
		}
		catch (Exception ex)
		{
			// If opening or setting parameters fails, the port is closed and only a message naming
			// the port is rethrown.
			_serialPort.close();
			throw new Exception("Unable to open " + sSerialPort.toUpperCase());
		}

		_readBarcodesThd = new Thread(this);
		// As a daemon thread, this thread does not keep the JVM alive.
		_readBarcodesThd.setDaemon(true);

		_readBarcodesThd.start();
	}

	public void run()
	{
		try
		{
			_shutdown = false;

			SerialInputStream inputStream = _serialPort.getInputStream();

			AppLog.info("Barcode verification started...");

			int		bytesRead		= 0;
			String	line			= "";
			byte[]	bytes			= new byte[ 1024	];

			while (!_shutdown)
			{
				// While label verification is off in configuration, rechecks every 5 s without
				// reading the port.
				if(!Configuration.General.VerifyLabel)
				{
					Thread.sleep(5000);
				}
				else
				{
					try
					{
						line = "";

						do
						{
							// Waits for the first byte, polling every 100 ms.
							while (inputStream.available() == 0)
							{
								Thread.sleep(100);
							}

							System.out.println("available: " + inputStream.available());
							bytesRead = inputStream.read(bytes);
							System.out.println("read " + bytesRead + " bytes");

							System.out.println(HexUtils.bytesToHex(bytes, 0, bytesRead));

							line += new String(bytes, 0, bytesRead);

							if (line != null && !line.equals(""))
							{
								System.out.println("available: " + inputStream.available());
								// When a read leaves nothing buffered, waits 10 ms so bytes still
								// arriving join the same scan; the scan ends once nothing is
								// available after that pause.
								if (inputStream.available() == 0) Thread.sleep(10);
								System.out.println("available: " + inputStream.available());
							}
						} while (inputStream.available() > 0);
					}
					catch (Exception ex)
					{
						AppLog.error("Error reading barcode", ex);
						// A read failure, including an interrupt during the sleeps, drops the
						// partial scan and returns to the loop check, where a set shutdown flag
						// ends the loop.
						continue;
					}

					line = line.trim();

					AppLog.debug("Barcode scanned: " + line + " (" + line.length() + ")");
					System.out.println(HexUtils.bytesToHex(line.getBytes(), 0, line.length()));

					// Without a valid license the scan is logged but drives no output, event or
					// scan-log entry.
					if (!LicenseKey.getLicenseStatus().equalsIgnoreCase("valid"))
					{
						AppLog.warn("License not valid");
						continue;
					}

					boolean match = false;
					int     output = 0;
					int duration = 0;
					int usedOutputsMask = 0;

					if(null != _config.MatchOutput)
					{
						System.out.println("matchOutput: " + _config.MatchOutput.toString());
						// Collects the bits of both configured channels so the chosen output is
						// set while the other is cleared; channels 1 and 2 give mask 3.
						usedOutputsMask |= 1 << (_config.MatchOutput.Channel - 1);
					}

					if(null != _config.NoMatchOutput)
					{
						System.out.println("noMatchOutput: " + _config.NoMatchOutput.toString());
						usedOutputsMask |= 1 << (_config.NoMatchOutput.Channel - 1);
					}

					System.out.println("used output mask: " + usedOutputsMask);

					// A missing or empty match string leaves match false, so the scan takes the
					// no-match path.
					String matchString = ObjectUtils.getString(EnvironmentHash.get("MatchString"), "");
					System.out.println("String for Barcode compare: " + matchString);

					if ((null != matchString) && !"".equals(matchString))
					{
						String lowercaseLine = line.toLowerCase();
						String lowercaseMatchString = matchString.toLowerCase();

						System.out.println("Match Type: " + EnvironmentHash.get("MatchType"));
						System.out.println(line + " contains " + matchString + "? " + lowercaseLine.indexOf(lowercaseMatchString));
						System.out.println(line + " equals " + matchString + "? " + lowercaseLine.equalsIgnoreCase(lowercaseMatchString));

						// Comparison ignores case; "contains" tests for a substring, "exact" tests
						// for equality, and any other MatchType counts as no match.
						if ("contains".equalsIgnoreCase((String) EnvironmentHash.get("MatchType")))
						{
							match = lowercaseLine.indexOf(lowercaseMatchString) >= 0;
						}
						else if ("exact".equalsIgnoreCase((String) EnvironmentHash.get("MatchType")))
						{
							match = lowercaseLine.equalsIgnoreCase(lowercaseMatchString);
						}
					}

					if (match)
					{
						if (null != _config.MatchOutput)
						{
							output = _config.MatchOutput.Channel;
							if (_config.MatchOutput.Pulsed)
							{
								duration = _config.MatchOutput.PulseDuration;
							}
						}
					}
					else
					{
						if (null != _config.NoMatchOutput)
						{
							output = _config.NoMatchOutput.Channel;
							if (_config.NoMatchOutput.Pulsed)
							{
								duration = _config.NoMatchOutput.PulseDuration;
							}
						}
					}

					System.out.println("output: " + output + ", pulse duration: " + duration);

					if (duration > 0)
					{
						// Pulsed: first clears every used output, then pulses only the chosen bit
						// for the configured duration.
						JANOS.setOutputStates(0, usedOutputsMask);
						JANOS.setOutputPulsed(1 << (output - 1), 1 << (output - 1), duration);
					}
					else
					{
						// Steady: sets the chosen bit and clears the other used bits; output 2
						// with mask 3 calls setOutputStates(2, 3).
						JANOS.setOutputStates(1 << (output - 1), usedOutputsMask);
					}

					Json json = new Json();
					json.put("Message", "barcode-scan");
					json.put("Value", line);
					json.put("Timestamp", System.currentTimeMillis());

					json.put("Match", String.valueOf(match));

					if (_listener != null)
					{
						_listener.barcodeVerificationEvent(json);
					}

					ScanLog.logEntry(line, "Scan", (match ? "Match" : "No Match"));

					_lastScanJson = json;
				}
			}
		}
		catch (InterruptedException ex)
		{
		}
		catch (Exception ex)
		{
			AppLog.error("Error reading barcodes", ex);
		}

		AppLog.warn("Barcode Verification Done!");

		try
		{
			if (_serialPort != null)
			{
				_serialPort.close();
			}
		}
		catch (Exception ex)
		{
			AppLog.error("Error releasing barcode verification serial port", ex);
		}

		// Wakes shutdown, which waits on this same thread object.
		synchronized (_readBarcodesThd)
		{
			_readBarcodesThd.notifyAll();
		}
	}

	public Json getLastScan() throws Exception
	{
		// Null until the first scan has been fully processed.
		return _lastScanJson;
	}

	public void shutdown() throws InterruptedException
	{
		if (_readBarcodesThd != null)
		{
			AppLog.warn("Shutting down barcode verification");

			_shutdown = true;
			_readBarcodesThd.interrupt();

			synchronized (_readBarcodesThd)
			{
				// Waits at most 5 s for run to finish before dropping the thread reference.
				_readBarcodesThd.wait(5000);
			}

			_readBarcodesThd = null;
		}
	}
}
