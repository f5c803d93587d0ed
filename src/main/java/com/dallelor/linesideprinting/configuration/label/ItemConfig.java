/*
 * Holds the common settings of one label item (value template, position, rotation) and builds the
 * item's text by expanding {{Type:Format}} placeholders in the template. getItemConfig picks the
 * subclass from the Type key. Variable values come from a static table shared by every item, which
 * setVariablesHash must supply before getValue meets a PartNo, MatchStr or Seq placeholder.
 */
package com.dallelor.linesideprinting.configuration.label;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.utils.ObjectUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Json;

public class ItemConfig	 
{
    private final String _value;
    private final double _xPos;
    private final double _yPos;
    private final int _rotate;
    /**
     * Static, so one table set through setVariablesHash serves all items at once.
     */
    private static Hashtable _variablesHash;

    /**
     * Type matches ignoring case: Text, Barcode or 2dBarcode; a null json returns null, and any
     * other type, including a missing one, throws.
     */
    public static ItemConfig getItemConfig(Json json) throws Exception 
    {
        if (json == null) return null;
        		
        String type = ObjectUtils.getString(json.get("Type"), "");
        if (type.equalsIgnoreCase("Text")) 
        {
            return new TextItemConfig(json);
        
        } 
        else if (type.equalsIgnoreCase("Barcode")) 
        {
            return new BarcodeItemConfig(json);
        
        } 
        else if (type.equalsIgnoreCase("2dBarcode")) 
        {
            return new QrCodeItemConfig(json);
        } 
        else 
        {
            throw new Exception("Invalid Item Config");
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    ///
    /// method Constructor(Json json)
    ///
    /// This is the constructor for the ItemConfig class
    ///
    ////////////////////////////////////////////////////////////////////////////
    public ItemConfig(Json json) 
    {
        _value = ObjectUtils.getString(json.get("Value"), "");
        _xPos = ObjectUtils.getDouble(json.get("XPos"), 0.0);
        _yPos = ObjectUtils.getDouble(json.get("YPos"), 0.0);
        _rotate = ObjectUtils.getInt(json.get("Rotate"),0);
    }

    public String getValue() 
    {
        AppLog.debug("get value from item config: " + _value);

        String value = "";
        int offset = 0;

        int start = _value.indexOf("{{", offset);
        int end = _value.indexOf("}}", offset);

        // Each pass handles one placeholder and copies the text before it; the loop stops once no
        // {{ with a later }} remains ahead of offset.
        while (start >= 0 && end > 0 && end > start) 
        {
            if (start > offset) 
            {
                value = value + _value.substring(offset, start);
            }

            start = start + 2;
            String variable = _value.substring(start, end);
            // The placeholder must contain a colon: the text before it picks the type and the rest
            // is the format, so {{PartNo:XXXX}} gives type PartNo and format XXXX.
            String variableType = variable.substring(0, variable.indexOf(':'));
            String variableFormat = variable.substring(variable.indexOf(':') + 1);
            
            if (variableType.equalsIgnoreCase("PartNo")) 
	    {
                String variableValue;
                if (_variablesHash.containsKey("PartNo"))
                {
                    variableValue = (String)_variablesHash.get("PartNo");
                }
                else
                {
                    // use the format if the variable cannot be retrieved
                    variableValue = variableFormat;
                }
                // The format's length caps the output, so PartNo ABCDEF with format XXXX yields
                // ABCD; when PartNo is absent, the format text itself is printed.
                int length = Math.min(variableFormat.length(), variableValue.length());
                value = value + variableValue.substring(0, length);
	         
            }
	    else if (variableType.equalsIgnoreCase("MatchStr")) 
	    {
                String variableValue;
                // MatchStr reads the MatchStringPrint entry, with the same fallback and length cap
                // as PartNo.
                if (_variablesHash.containsKey("MatchStringPrint"))
                {
                    variableValue = (String)_variablesHash.get("MatchStringPrint");
                }
                else
                {
                    // use the format if the variable cannot be retrieved
                    variableValue = variableFormat;
                }
                int length = Math.min(variableFormat.length(), variableValue.length());
                value = value + variableValue.substring(0, length);
	    
            } 
	    else if (variableType.equalsIgnoreCase("CustDate")) 
	    {
                // xyzdate gives the year's last digit, the month as 1 to 9 or X, Y, Z for 10 to
                // 12, and a two-digit day: a year ending in 4, month 11 and day 5 give 4Y05.
                if (variableFormat.equalsIgnoreCase("xyzdate")) 
		{
                    Calendar cal = Calendar.getInstance();

                    value = value + String.valueOf(cal.get(Calendar.YEAR) % 10);
		    
                    int month = cal.get(Calendar.MONTH) + 1;
                    String monthString = String.valueOf(month);

                    if (month == 10)
                    {
                        monthString = "X";
                    }

                    if (month == 11)
                    {
                        monthString = "Y";
                    }

                    if (month == 12)
                    {
                        monthString = "Z";
                    }

			            value = value + monthString;

                    int dayOfMonth = cal.get(Calendar.DATE);
                    if (dayOfMonth < 10)
                    {
                        value = value + '0';
            	    }

		            value = value + String.valueOf(dayOfMonth);
                } 
                else if (variableFormat.equalsIgnoreCase("juliandate")) 
                {
                    Calendar cal = Calendar.getInstance();

                    // juliandate gives a two-digit year and a three-digit day of year, so day 45
                    // of a year ending in 07 gives 07045; other CustDate formats add nothing.
                    value = value + String.format("%02d", cal.get(Calendar.YEAR) % 100);
                    value = value + String.format("%03d", cal.get(Calendar.DAY_OF_YEAR));
                }
             } 
	    else if (variableType.equalsIgnoreCase("Date")) 
	    {
                 // The format is a SimpleDateFormat pattern applied to the current time.
                 SimpleDateFormat sdf = new SimpleDateFormat(variableFormat);
                 value = value + sdf.format(new Date());
	    
            } 
	    else if (variableType.equalsIgnoreCase("Seq")) 
	    {
                // The Sequential value is left-padded with zeros and cut to the format's length,
                // so 42 with format 00000 becomes 0000000042 and then 00042; the format's
                // characters only set the width.
                String nextNumberString = "00000000" + _variablesHash.get("Sequential");
                while (nextNumberString.length() < variableFormat.length())
                {
                    nextNumberString = "0" + nextNumberString;
                }
                nextNumberString = nextNumberString.substring(nextNumberString.length() - variableFormat.length());
                value = value + nextNumberString;
	    
            }

            // Unknown types add nothing; scanning resumes after the closing braces.
            offset = end + 2;

            start = _value.indexOf("{{", offset);
            end = _value.indexOf("}}", offset);
        }


        // Text after the last placeholder, or the whole template when it has none, is appended.
        if (offset < _value.length())
        {
            value = value + _value.substring(offset);
        }

        if (value == "")
        {
            value = _value;
        }

        AppLog.debug("Item Value: " + value);

        return value;
    }

    public double getXPos() 
    {
        return _xPos;
    }

    public double getYPos() 
    {
        return _yPos;
    }
    
    public static void setVariablesHash(Hashtable variablesHash)
    {
        _variablesHash = variablesHash;
    }
    
    public int getRotate() 
    {
        return _rotate;
    }


    
    
}
