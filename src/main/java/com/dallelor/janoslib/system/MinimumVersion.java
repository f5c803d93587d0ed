package com.dallelor.janoslib.system;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.system.JANOS;

import java.util.Hashtable;

public class MinimumVersion
{
	/**
	 * Keyed by target version only, so the error is logged once per version, not once per feature.
	 */
	private static final Hashtable SAVED_VERSION_RESULTS = new Hashtable();
	
	/**
	 * Check if this system is running at least the specified Janos version.  When a required Version is not met
	 * an error is logged to the AppLog and false is returned.
	 *
	 * The resulting value is saved in a hashtable for future calls.
	 *
	 * @param featureName The name of the feature you want to enable with the minimum version specified.
	 * @param targetVersion The minimum required version
	 * @return true if the running system is at least as high as the specified minimum version, false if not.
	 */
	public static boolean atLeast(String featureName, String targetVersion)
	{
		if (SAVED_VERSION_RESULTS.containsKey(targetVersion))
		{
			Boolean result = (Boolean) SAVED_VERSION_RESULTS.get(targetVersion);
			return result.booleanValue();
		}
		
		int targetVers = getVersionIntFromString(targetVersion);
		int[] v = JANOS.getVersionNum();
		// Bit fields are 28-31, 24-27, 20-23, 16-19, 8-15 and 0-7. This packing must match
		// getVersionIntFromString or comparisons break.
		int vers = (v[0] << 28) + (v[1] << 24) + (v[2] << 20) + (v[3] << 16) + (v[4] << 8) + v[5];
		
		boolean result = vers >= targetVers;
		if (!result)
		{
			AppLog.error(featureName + " requires at least OS " + targetVersion);
		}
		
		SAVED_VERSION_RESULTS.put(targetVersion, result); // save results for this version so we only do look up in hashtable after from now on
		
		return result;
	}

	// Convert a version string into a numeric value for comparison
	private static int getVersionIntFromString(String version)
	{
		int[] versArray = new int[6];
		int offset = 0;
		
		int i = 0;
		while (offset >= 0 && offset < version.length())
		{
			int dotPos = version.indexOf(".", offset);
			int dashPos = version.indexOf("-", offset);
			
			int nextPos = dotPos;
			if ((nextPos == -1) || ((dashPos != -1) && (dashPos < nextPos)))
			{
				nextPos = dashPos;
			}
			
			if (nextPos == -1)
			{
				nextPos = version.length();
			}
			
			if (nextPos >= 0)
			{
				String match = version.substring(offset, nextPos);
				
				if (match.charAt(0) >= 'a')
				{
					// "rc" is tested before "r" because "rc" also starts with "r".
					if (match.startsWith("rc"))
					{
						i = 3;
						versArray[i] = 2;
						// Skips only the letters; the number after them is parsed on the next pass
						// into the following slot.
						offset += 2;
					}
					else if (match.startsWith("r"))
					{
						i = 3;
						versArray[i] = 3;
						offset += 1;
					}
					else if (match.startsWith("b"))
					{
						i = 3;
						versArray[i] = 1;
						offset += 1;
					}
					else if (match.startsWith("a"))
					{
						i = 3;
						versArray[i] = 0;
						offset += 1;
					}
				}
				else
				{
					versArray[i] = Integer.parseInt(match);
					offset = nextPos + 1;
				}
			}
			else
			{
				offset = -1;
			}
			
			i++;
		}
		
		int vers = (versArray[0] << 28) + (versArray[1] << 24) + (versArray[2] << 20) + (versArray[3] << 16) + (versArray[4] << 8) + versArray[5];
		
		return vers;
	}
}
