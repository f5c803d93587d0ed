package com.dallelor.linesideprinting.configuration;

import java.util.Json;

/////////////////////////////////////////////////////////////////////////////
///
/// class JsonConfig
///
/// The JsonConfig class is the base class for all json-based configuration
/// items.
///
/////////////////////////////////////////////////////////////////////////////
class JsonConfig
{
    /**
     * Shared by every instance whose section was missing, so a change made through one getJson()
     * result shows up for all of them.
     */
    protected static final Json EmptyJson = new Json();
    protected Json _json = null;

    /////////////////////////////////////////////////////////////////////////
    ///
    /// method getJson()
    ///
    /// This method returns a Json object for the current configuration item.
    /// If a Json object was stored when the configuration item was created
    /// then that Json is returned, otherwise a generic, empty Json object is
    /// returned.
    ///
    /////////////////////////////////////////////////////////////////////////
    public final Json getJson()
    {
        // Never returns null, so callers can query the result without checking it.
        return ((_json != null) ? (_json) : (EmptyJson));
    }
}
