/*
 * Polls the device's input states every 20 ms on one background daemon thread and, whenever a
 * reading differs from the last one, records which bits flipped and calls every registered
 * listener. The latest states and changed bits sit in static volatile fields, so any thread can
 * read them through the getters without locking.
 */
package com.dallelor.janoslib.internalio;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.system.JANOS;

import java.util.EventObject;
import java.util.Vector;

/**
 * Watches the device's input states and tells its listeners of each change.
 */
public class IOMonitor
{
	private static final long POLL_PERIOD = 20;
	private static final Vector<IOChangedListener> LISTENERS = new Vector<IOChangedListener>();
	private static Thread _thread = null;
	private static volatile int _inputStates = 0;
	private static volatile int _changedInputs = 0;

	public static void addListener(IOChangedListener listener)
	{
		LISTENERS.addElement(listener);
	}

	/** The input states, bit 0 for input 1 */
	public static int getInputStates()
	{
		return _inputStates;
	}

	/** The inputs that changed in the last change, bit 0 for input 1 */
	public static int getChangedInputs()
	{
		return _changedInputs;
	}

	public static synchronized void start()
	{
		if (_thread != null)
		{
			return;
		}
		// Reading the states before the thread starts means inputs that are already high at start
		// are not reported as a change.
		_inputStates = JANOS.getInputStates();
		_thread = new Thread(new Runnable()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						Thread.sleep(POLL_PERIOD);
					}
					catch (InterruptedException ex)
					{
						return;
					}
					int states = JANOS.getInputStates();
					if (states != _inputStates)
					{
						// XOR keeps only the bits that flipped: going from 0101 to 0110 gives
						// 0011.
						_changedInputs = states ^ _inputStates;
						_inputStates = states;
						EventObject event = new EventObject(IOMonitor.class);
						// Iterating over a copy lets listeners be added while a change is being
						// handed out, and a listener that throws is logged so the others still
						// run.
						for (IOChangedListener listener : LISTENERS.toArray(new IOChangedListener[0]))
						{
							try
							{
								listener.ioChanged(event);
							}
							catch (Exception ex)
							{
								AppLog.error("Error in an I/O listener", ex);
							}
						}
					}
				}
			}
		}, "IOMonitor");
		_thread.setDaemon(true);
		_thread.start();
	}
}
