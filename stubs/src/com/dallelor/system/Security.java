/*
 * Stand-in for the JNIOR's JANOS runtime (com.dallelor.system.Security): SHA-1 message hashing.
 */
package com.dallelor.system;

import java.security.MessageDigest;

public class Security
{
	/** Puts the 20-byte SHA-1 hash of the data into hash at the offset. */
	public static void hashMessage(byte[] data, int offset, int length, byte[] hash, int hashOffset) throws Exception
	{
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.update(data, offset, length);
		digest.digest(hash, hashOffset, 20);
	}
}
