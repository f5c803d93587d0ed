/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.system.Iolog), the device's I/O log.
 * A watcher notes each change of the inputs file (see JANOS) with its time; refresh(since) takes
 * the changes from that time on, which the getters then read. It keeps the newest 1000 changes.
 */
package com.dallelor.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Iolog
{
	private static final int MAX_EVENTS = 1000;
	private static final List<IoEvent> EVENTS = new ArrayList<IoEvent>();
	private IoEvent[] _events = new IoEvent[0];

	static
	{
		Thread watcher = new Thread(new Runnable()
		{
			public void run()
			{
				int states = JANOS.getInputStates();
				while (true)
				{
					int newStates = JANOS.getInputStates();
					if (newStates != states)
					{
						synchronized (EVENTS)
						{
							EVENTS.add(new IoEvent(System.currentTimeMillis(), newStates, newStates ^ states));
							if (EVENTS.size() > MAX_EVENTS)
							{
								EVENTS.remove(0);
							}
						}
						states = newStates;
					}
					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException ex)
					{
						return;
					}
				}
			}
		}, "Iolog");
		watcher.setDaemon(true);
		watcher.start();
	}

	/** Takes the input events from the given time on. */
	public void refresh(long since)
	{
		List<IoEvent> events = new ArrayList<IoEvent>();
		synchronized (EVENTS)
		{
			for (IoEvent event : EVENTS)
			{
				if (event.timestamp >= since)
				{
					events.add(event);
				}
			}
		}
		_events = events.toArray(new IoEvent[0]);
	}

	public IoEvent[] getInputEvents()
	{
		return _events;
	}

	/** The times at which the zero-based input changed to the state, at most max of them. */
	public long[] getInputTransitions(int channel, int state, int max)
	{
		long[] times = new long[Math.min(max, _events.length)];
		int count = 0;
		for (int i = 0; i < _events.length && count < times.length; i++)
		{
			IoEvent event = _events[i];
			if (((event.mask >> channel) & 1) == 1 && ((event.states >> channel) & 1) == state)
			{
				times[count++] = event.timestamp;
			}
		}
		return Arrays.copyOf(times, count);
	}
}
