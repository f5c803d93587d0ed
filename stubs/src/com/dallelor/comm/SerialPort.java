/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.comm.SerialPort), a serial port of the device.
 * Here a port is bridged over TCP: open() connects to the host:port named by the system property
 * janos.COM or janos.AUX, and fails when that is unset or unreachable.
 */
package com.dallelor.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public abstract class SerialPort
{
	private final String _name;
	private Socket _socket;

	protected SerialPort(String name)
	{
		_name = name;
	}

	public void open() throws IOException
	{
		String bridge = System.getProperty("janos." + _name);
		if (bridge == null || bridge.lastIndexOf(':') < 0)
		{
			throw new IOException(_name + " is not bridged: set janos." + _name + " to host:port");
		}
		int colon = bridge.lastIndexOf(':');
		_socket = new Socket(bridge.substring(0, colon), Integer.parseInt(bridge.substring(colon + 1)));
	}

	/** Baud rate and framing mean nothing over the bridge. */
	public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
	{
	}

	public SerialInputStream getInputStream() throws IOException
	{
		return new SerialInputStream(_socket.getInputStream());
	}

	public OutputStream getOutputStream() throws IOException
	{
		return _socket.getOutputStream();
	}

	public void close() throws IOException
	{
		if (_socket != null)
		{
			_socket.close();
		}
	}
}
