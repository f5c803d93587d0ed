/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.comm.COMSerialPort): the COM port, bridged to janos.COM.
 */
package com.dallelor.comm;

public class COMSerialPort extends SerialPort
{
	public COMSerialPort()
	{
		super("COM");
	}
}
