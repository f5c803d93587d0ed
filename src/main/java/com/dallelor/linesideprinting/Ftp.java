/*
 * Runs one command on an FTP server: it connects, logs in, sends the command and returns the
 * server's reply, or returns an error text when any step fails, since exceptions inside the
 * attempt become that text. getResult reports whether the command was actually sent. The client's
 * session log is written to a per-application file after the connection closes.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.net.FTPClient;

import java.io.File;

/**
 * This class sends an FTP command to a printer and checks for a response
 */
public class Ftp
{
  private final String _ipAddress;
  private final String _username;
  private final String _password;
  private final File file = new File(Application.getAppName().toLowerCase() + "_ftp.log");
  /**
   * Set to true only once a command has been sent, and never reset, so it stays true for later
   * calls on the same object.
   */
  private boolean _result = false;

  public Ftp()
  {
    // With no address, sendCommand returns "IP Address not set".
    _ipAddress = null;
    _username = null;
    _password = null;
  }


  public Ftp(String ipAddress, String username, String password)
  {
    _ipAddress = ipAddress;
    _username = username;
    _password = password;
  }


  public boolean getResult() { return _result; }


  public String sendCommand(String command) throws Exception
  {
    String result = null;

    // Open ftp connection
    FTPClient ftp = new FTPClient();
    ftp.enableLog(true);
    try
    {
      if (_ipAddress == null) { throw new Exception("IP Address not set"); }
      if (ftp.connect(_ipAddress))
      {
        if (_username.equalsIgnoreCase("none")) { throw new Exception("Username not set"); }
        if (_password.equalsIgnoreCase("none")) { throw new Exception("Password not set"); }
        if (ftp.login(_username, _password))
        {
          result = ftp.command(command);
          _result = true;
        }
        else
          result = "Error logging in to " + _ipAddress;
      }
      else
        result = "Error connecting to " + _ipAddress;
    }
    catch (Exception ex) { result = ex.getMessage(); }
    finally
    {
      // Closes only an open connection, so a failed connect skips this.
      if(ftp.isConnected())
        ftp.close();
    }
    FileUtils.writeAllBytes(file.getAbsolutePath(), ftp.getLog().getBytes());

    return result;
  }
}
