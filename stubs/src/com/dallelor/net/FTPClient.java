/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.net.FTPClient), the device's FTP client.
 * It hands the FTP protocol on to Apache Commons Net and keeps the dialogue as its log.
 */
package com.dallelor.net;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.net.PrintCommandListener;

public class FTPClient
{
	private final org.apache.commons.net.ftp.FTPClient _ftp = new org.apache.commons.net.ftp.FTPClient();
	private final StringWriter _log = new StringWriter();

	public void enableLog(boolean enable)
	{
		if (enable)
		{
			_ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(_log, true), true));
		}
	}

	public boolean connect(String host) throws IOException
	{
		_ftp.connect(host);
		return _ftp.isConnected();
	}

	public boolean login(String username, String password) throws IOException
	{
		return _ftp.login(username, password);
	}

	/** Sends the raw command and returns the server's reply. */
	public String command(String command) throws IOException
	{
		_ftp.sendCommand(command);
		return _ftp.getReplyString();
	}

	public boolean isConnected()
	{
		return _ftp.isConnected();
	}

	public void close() throws IOException
	{
		_ftp.disconnect();
	}

	public String getLog()
	{
		return _log.toString();
	}
}
