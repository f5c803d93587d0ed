/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.system.MessagePump), the device's message pump
 * between its processes. Here it joins the pumps opened in this process: a posted message reaches every
 * other open pump, never the one that posted it.
 */
package com.dallelor.system;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MessagePump
{
	private static final List<MessagePump> OPEN_PUMPS = new ArrayList<MessagePump>();
	private final LinkedBlockingQueue<SystemMsg> _messages = new LinkedBlockingQueue<SystemMsg>();

	public void open()
	{
		synchronized (OPEN_PUMPS)
		{
			OPEN_PUMPS.add(this);
		}
	}

	/** Waits for the next message. */
	public SystemMsg getMessage() throws InterruptedException
	{
		return _messages.take();
	}

	public void postMessage(SystemMsg msg)
	{
		synchronized (OPEN_PUMPS)
		{
			for (MessagePump pump : OPEN_PUMPS)
			{
				if (pump != this)
				{
					pump._messages.add(msg);
				}
			}
		}
	}

	public void close()
	{
		synchronized (OPEN_PUMPS)
		{
			OPEN_PUMPS.remove(this);
		}
	}
}
