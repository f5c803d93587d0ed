/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.comm.SerialInputStream): what a serial port receives.
 */
package com.dallelor.comm;

import java.io.FilterInputStream;
import java.io.InputStream;

public class SerialInputStream extends FilterInputStream
{
	SerialInputStream(InputStream in)
	{
		super(in);
	}
}
