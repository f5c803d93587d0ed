/*
 * Extends the common label item settings with barcode values read from lowercase keys: height
 * (default 0.0), narrow bar width in dots (default 1) and barcode type (default 0), each exposed
 * through a getter.
 */
package com.dallelor.linesideprinting.configuration.label;

import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

public class BarcodeItemConfig extends ItemConfig
{
    private final double _height;
    private final int _narrowBarDots;
    private final int _barcodeType;

    
   
   
    public BarcodeItemConfig(Json json)
    {
	super(json);
	
	_height = ObjectUtils.getDouble(json.get("height"), 0.0);
	_narrowBarDots = ObjectUtils.getInt(json.get("narrowBarDots"), 1);
        _barcodeType = ObjectUtils.getInt(json.get("barcodeType"), 0);
       
    }
    
    public double getHeight()
    {
	    return _height;
    }
    
    public int getNarrowBarDots()
    {
	    return _narrowBarDots;
    }
    
    public int getBarcodeType()
    {
	    return _barcodeType;
    }
   
   
   
}
