/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.comm.AUXSerialPort): the AUX port, bridged to janos.AUX.
 */
package com.dallelor.comm;

public class AUXSerialPort extends SerialPort
{
	public AUXSerialPort()
	{
		super("AUX");
	}
}
