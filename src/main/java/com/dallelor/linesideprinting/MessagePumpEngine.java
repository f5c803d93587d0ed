/*
 * Opens the device message pump once and runs a daemon thread that blocks on it, handing each
 * message in turn to every registered listener, while postMessage sends messages out on the same
 * pump. start must run before postMessage, because until then the pump field is null.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.system.MessagePump;
import com.dallelor.system.SystemMsg;

import java.util.Vector;

/**
 * Reads the device's message pump and hands each message to the listeners
 */
public class MessagePumpEngine
{
  private static final Vector<MessagePumpListener> LISTENERS = new Vector<MessagePumpListener>();
  private static MessagePump _messagePump = null;

  public static void addListener(MessagePumpListener listener)
  {
    LISTENERS.addElement(listener);
  }

  public static synchronized void start()
  {
    if (_messagePump != null)
    {
      return;
    }
    _messagePump = new MessagePump();
    _messagePump.open();

    Thread thread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          while (true)
          {
            // getMessage blocks until a message arrives; an interrupt ends the loop with a
            // warning, and the finally block closes the pump however the loop ends.
            SystemMsg systemMsg = _messagePump.getMessage();
            for (MessagePumpListener listener : LISTENERS.toArray(new MessagePumpListener[0]))
            {
              listener.messageReceived(systemMsg);
            }
          }
        }
        catch (InterruptedException ex)
        {
          AppLog.warn("Message pump engine stopped");
        }
        finally
        {
          _messagePump.close();
        }
      }
    }, "MessagePumpEngine");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Posts a message to the other processes on the message pump
   * @param systemMsg The message to post
   */
  public static void postMessage(SystemMsg systemMsg)
  {
    _messagePump.postMessage(systemMsg);
  }
}
