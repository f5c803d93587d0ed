/*
 * Declares one callback that receives a generic java.util.EventObject describing a change.
 */
package com.dallelor.janoslib.internalio;

import java.util.EventObject;

public interface IOChangedListener
{
	void ioChanged(EventObject event);
}
