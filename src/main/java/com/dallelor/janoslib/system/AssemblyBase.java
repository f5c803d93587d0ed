/*
 * Holds static assembly metadata that a subclass fills in from its static initializer, and returns
 * the version and build time in cleaned-up form.
 */
package com.dallelor.janoslib.system;

public class AssemblyBase
{
	protected static String NAME			= "";	
	protected static String UUID			= "";	
	protected static String VERSION			= "";	
	protected static String BUILD_TIME      = "build-time:";
		
    public static String getName()
    {
        return NAME;
    }

    public static String getUUID()
    {
        return UUID;
    }

    public static String getVersion()
    {
    	StringBuilder sb = new StringBuilder();
    	
    	for (int i=0; i<VERSION.length(); i++)
    	{
    		char c = VERSION.charAt(i);
    		if (c != '+' && c != '/' && c != '*' && c != 'd' && c != 'a' && c != 't' && c != 'e')
    		{
    			sb.append(c);
    		}
    	}
    	
        return sb.toString();
    }

    /**
     * Returns the text after the first colon; the default "build-time:" gives "".
     */
    public static String getBuildTime()
    {
        int colonIndex = BUILD_TIME.indexOf(":");
        String buildTime = BUILD_TIME.substring(colonIndex + 1);
    	
    	return buildTime;
    }
}
