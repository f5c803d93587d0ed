package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.utils.JsonUtils;
import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

/////////////////////////////////////////////////////////////////////////////
///
/// class TcpConfig
///
/// The TcpConfig class exposes configuration data related to the use of
/// tcp communications.
///
/////////////////////////////////////////////////////////////////////////////
public class TcpConfig
{
    /**
     * "none" and port 0 mark an unconfigured connection and remain when the Tcp section or its
     * keys are absent.
     */
    public String IpAddress = "none";
    public int Port = 0;
    /**
     * This class does not extend JsonConfig, so this copy of the section has no getJson()
     * accessor.
     */
    private Json _json;

    //////////////////////////////////////////////////////////////////////
    ///
    /// method Constructor(Json base)
    ///
    /// This method retrieves the Tcp configuration and populates
    /// the corresponding class members.
    ///
    //////////////////////////////////////////////////////////////////////
    public TcpConfig(Json base)
    {
        // Logs the whole parent object before the Tcp section is extracted.
        System.out.println("            " + base);
        // get the Tcp section of the JSON object
        _json = JsonUtils.getJson(base, "Tcp");

        if (_json != null)
        {
            System.out.println("Tcp: " + _json.toString());

            IpAddress = ObjectUtils.getString(_json.get("IpAddress"), "none");
            System.out.println("   IpAddress: " + IpAddress);
            
            Port = ObjectUtils.getInt(_json.get("Port"), 0);
            System.out.println("   Port: " + Port);
        }
    }
}
