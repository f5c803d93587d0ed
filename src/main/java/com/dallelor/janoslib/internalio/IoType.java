/*
 * Lists the kinds of internal I/O; InternalInput is the only one so far.
 */
package com.dallelor.janoslib.internalio;

public enum IoType
{
	InternalInput
}
