/*
 * Counts pulses on a signal input while a "ready" input is held high, and publishes the count
 * under "AS400Quantity" in EnvironmentHash. A rising edge on the ready input stores its timestamp.
 * The falling edge replays the I/O log from that time and counts the signal input's transitions.
 * Both inputs are read from configuration on each event, and -1 for either one disables counting.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.internalio.IoEventListener;
import com.dallelor.janoslib.io.Log;
import com.dallelor.janoslib.io.RollingMemoryLog;
import com.dallelor.janoslib.system.Application;
import com.dallelor.linesideprinting.configuration.AS400Config;
import com.dallelor.linesideprinting.configuration.Configuration;
import com.dallelor.system.IoEvent;
import com.dallelor.system.Iolog;

class AS400QuantityMonitor implements IoEventListener
{
	private final Log 	_log		= RollingMemoryLog.getLog("temp/" + Application.getAppName() + "-quantitymonitor.log", 32768);
	private final  Iolog 	_iolog 		= new Iolog();
	/**
	 * -1 means no rising edge is pending; it is reset after each count, so a falling edge without
	 * a new rising edge only logs a warning.
	 */
	private long		_readyInputHighTime	= -1;

	@Override
	public void processIoEvent(Object source, IoEvent ioEvent)
	{
		AS400Config as400Config = Configuration.LabelGeneration.AS400Printer;

		if ((-1 != as400Config.QuantityReadyInput) && (-1 != as400Config.QuantitySignalInput))
		{
			// Channels are 1-based, so channel 3 is bit 2 (0x04) of the event's change mask.
			int quantityReadyInputChanged = (ioEvent.mask >> (as400Config.QuantityReadyInput - 1)) & 0x01;

			if (1 == quantityReadyInputChanged)
			{
				int quantityReadyInputState = (ioEvent.states >> (as400Config.QuantityReadyInput - 1)) & 0x01;

				_log.info("quantityReadyInputChanged: " + ((1 == quantityReadyInputState) ? "HIGH" : "LOW"));

				if (1 == quantityReadyInputState) // transition to high
				{
					_readyInputHighTime = ioEvent.timestamp;
				}
				else // transition to low
				{
					if (-1 != _readyInputHighTime)
					{
						_iolog.refresh(_readyInputHighTime);

						long[] quantitySignalInputTransitions = _iolog.getInputTransitions(as400Config.QuantitySignalInput - 1, 1,250);
						// The array length is the number of transitions found since the rising
						// edge.
						int quantity = quantitySignalInputTransitions.length;

						_log.info("quantity: " + quantity);
						EnvironmentHash.put("AS400Quantity", quantity);
						_readyInputHighTime = -1;
					}
					else
					{
						_log.warn("did not have a captured high time");
					}
				}
			}
		}
	}
}
