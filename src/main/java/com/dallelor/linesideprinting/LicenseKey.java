package com.dallelor.linesideprinting;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.system.RegistryHelper;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.JANOS;
import com.dallelor.system.Security;

/**
 * Class for managing the user's license key
 */
public class LicenseKey
{
  private static String LicenseKey;
  private static String LicenseRegistryLocation;


  /**
   * Sets the registry location to the license key
   * @param registryLocation The location in the registry to set
   */
  public static void setRegistryLicenseLocation(String registryLocation)
  {
    LicenseRegistryLocation = registryLocation;
  }

  /**
   * Applies the license key into the registry
   * @param license The license key to apply
   */
  public static String applyLicenseKey(String license)
  {
    // Store the license key in the registry
    JANOS.setRegistryString(LicenseRegistryLocation, license);

    // Return the current status
    return getLicenseStatus();
  }


  /**
   * Gets the license key for this application and device.  This is used to compare to the user input form the registry
   * @return the license key for this application and device
   * @throws Exception if there is an exception getting the key
   */
  private static String getKey() throws Exception
  {
    if(LicenseKey == null)
    {
      String secretHash = "";
      String key = secretHash + JANOS.getSerialNumber();
      if(!Application.getAppName().equals("XChange"))
      {
        key += Application.getUuid();
      }

      byte[] hash = new byte[20];
      Security.hashMessage(key.getBytes(), 0, key.length(), hash, 0);

      // Reduce the hash even further
      for (int i = 0; i < 20; i++)
      {
        int b = i % 8;
        hash[b] = (byte) (hash[b] + (byte) (hash[i] ^ secretHash.getBytes()[i % 8]));
      }

      // Get the hex string
      key = HexUtils.bytesToHex(hash);

      // Create the final output
      key = key.substring(0, 4) + "-" + key.substring(4, 8) + "-" + key.substring(8, 12) + "-" + key.substring(12, 16);
      LicenseKey = key;
    }

    return LicenseKey;
  }


  /**
   * Gets the current status of the license
   * @return A string indicating it is either valid, invalid or an error code
   */
  public static String getLicenseStatus()
  {
    String status = "Error checking license";

    try
    {
      // Get the key from the registry (user input)
      String userKey = RegistryHelper.getRegistryKey(LicenseRegistryLocation, "none");
      if(userKey == null || userKey.equals("none"))
      {
        System.out.println(LicenseRegistryLocation + " = " + userKey);
        throw new Exception("User license key not found");
      }

      // Get the license from the application (checking mechanism)
      String appKey = getKey();

      // Check values
      if(userKey.equalsIgnoreCase(appKey))
        status = "VALID";
      else
        status = "INVALID";
    }
    catch (Exception ex)
    {
      status = ex.getMessage();
      AppLog.error("Error checking license", ex);
    }

    return status;
  }


  public static boolean isValid()
  {
    return getLicenseStatus().equalsIgnoreCase("valid");
  }
}
