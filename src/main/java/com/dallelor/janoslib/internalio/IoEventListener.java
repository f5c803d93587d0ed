/*
 * Declares one callback that receives an event source together with an IoEvent from the system
 * package.
 */
package com.dallelor.janoslib.internalio;

import com.dallelor.system.IoEvent;

public interface IoEventListener
{
	void processIoEvent(Object source, IoEvent ioEvent);
}
