/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.system.IoEvent): one change of the inputs.
 */
package com.dallelor.system;

public class IoEvent
{
	public final long timestamp;
	public final int states;
	public final int mask;

	public IoEvent(long timestamp, int states, int mask)
	{
		this.timestamp = timestamp;
		this.states = states;
		this.mask = mask;
	}
}
