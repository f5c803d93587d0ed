/*
 * Callback interface for receiving system messages from a message pump.
 */
package com.dallelor.linesideprinting;

import com.dallelor.system.SystemMsg;

public interface MessagePumpListener
{
  void messageReceived(SystemMsg msg);

}
