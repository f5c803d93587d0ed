/*
 * Adds a QR code size and an error correction level to the common item settings; both default to 0
 * when absent.
 */
package com.dallelor.linesideprinting.configuration.label;

import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

public class QrCodeItemConfig extends ItemConfig
{
    private final int _size;
    private final int _errorCorrection;

    public QrCodeItemConfig(Json json)
    {
	    super(json);
	   
	    _size = ObjectUtils.getInt(json.get("size"), 0);
	    _errorCorrection = ObjectUtils.getInt(json.get("errorCorrection"), 0);
    }
    
    public int getSize() 
    {
        // Size is clamped to 1 through 10, so the default 0 reads as 1 and 15 reads as 10.
        if (1 > _size)
        {
            return 1;
        }
        if (10 < _size )
        {
            return 10;
        }
        return _size;
    }
   
    public int getErrorCorrection() 
    {
        return _errorCorrection;
    }
   
}
