package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.utils.JsonUtils;
import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

/////////////////////////////////////////////////////////////////////////////
///
/// class SerialConfig
///
/// The SerialConfig class exposes configuration data related to the use of
/// serial communications.
///
/////////////////////////////////////////////////////////////////////////////
public class SerialConfig extends JsonConfig
{
    /**
     * These defaults stay when the Serial section is absent. Baud also falls back to 9600 when its
     * key is missing.
     */
    public String Port = "none";
    public int Baud = 9600;

    //////////////////////////////////////////////////////////////////////
    ///
    /// method Constructor(Json base)
    ///
    /// This method retrieves the Serial configuration and populates
    /// the corresponding class members.
    ///
    //////////////////////////////////////////////////////////////////////
    public SerialConfig(Json base)
    {
        // get the Serial section of the JSON object
        _json = JsonUtils.getJson(base, "Serial");

        // A missing section keeps the field defaults above rather than leaving the fields null.
        if (_json != null)
        {
            System.out.println("SerialConfig: " + _json.toString());

            Port = ObjectUtils.getString(_json.get("Port"), "none");
            System.out.println("   Port: " + Port);
            
            Baud = ObjectUtils.getInt(_json.get("Baud"), 9600);
            System.out.println("   Baud: " + Baud);
        }
    }
}
