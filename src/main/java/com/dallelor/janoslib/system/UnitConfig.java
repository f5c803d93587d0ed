package com.dallelor.janoslib.system;

import com.dallelor.system.JANOS;

/**
 * The identity of the unit this runs on
 */
public class UnitConfig
{
	public static final int SERIAL_NUMBER = JANOS.getSerialNumber();
	public static final String MODEL = JANOS.getRegistryString("$Model", "unknown");
}
