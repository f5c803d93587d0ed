/*
 * Each instance runs one daemon thread that refreshes an I/O log every 50 ms, starting from a
 * moving time, and passes each input event returned, with this monitor as the source, to every
 * listener. start may be called more than once but creates the thread only the first time.
 */
package com.dallelor.janoslib.internalio;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.system.IoEvent;
import com.dallelor.system.Iolog;

import java.util.Vector;

/**
 * Reads the device's I/O log and hands each new event of its type to its listeners.
 */
public class IoLogMonitor implements Runnable
{
	private static final long POLL_PERIOD = 50;

	private final IoType _ioType;
	private final Vector<IoEventListener> _listeners = new Vector<IoEventListener>();
	private final Iolog _iolog = new Iolog();
	private Thread _thread = null;

	public IoLogMonitor(IoType ioType)
	{
		_ioType = ioType;
	}

	public void addIoEventListener(IoEventListener listener)
	{
		_listeners.addElement(listener);
	}

	public synchronized void start()
	{
		if (_thread == null)
		{
			_thread = new Thread(this, "IoLogMonitor-" + _ioType);
			_thread.setDaemon(true);
			_thread.start();
		}
	}

	public void run()
	{
		// The first refresh asks for events from the moment the thread begins.
		long since = System.currentTimeMillis();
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
			_iolog.refresh(since);
			for (IoEvent ioEvent : _iolog.getInputEvents())
			{
				// Moving the start time to one past each delivered event keeps the next refresh
				// from asking again for events already handed out.
				since = ioEvent.timestamp + 1;
				for (IoEventListener listener : _listeners.toArray(new IoEventListener[0]))
				{
					try
					{
						listener.processIoEvent(this, ioEvent);
					}
					catch (Exception ex)
					{
						AppLog.error("Error in an I/O event listener", ex);
					}
				}
			}
		}
	}
}
