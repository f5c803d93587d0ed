/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.system.SystemMsg): a message of the device's
 * message pump.
 */
package com.dallelor.system;

public class SystemMsg
{
	public int type;
	public byte[] msg;
}
