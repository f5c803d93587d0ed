/*
 * Reads justification, font, font size and font style as strings on top of the common item
 * settings, each defaulting to an empty string when its key is absent.
 */
package com.dallelor.linesideprinting.configuration.label;

import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

// The TextItemConfig object represents the configuration of a text element on a label.
public class TextItemConfig extends ItemConfig
{
	private final String _justification;
	private final String _font;
	private final String _fontSize;
	private final String _fontStyle;

	public TextItemConfig(Json json)
	{
		super(json);
		
		// These keys are capitalized like the base item keys, unlike the lowercase barcode keys.
		_justification = ObjectUtils.getString(json.get("Justification"), "");
		_font = ObjectUtils.getString(json.get("Font"), "");
		_fontSize = ObjectUtils.getString(json.get("FontSize"), "");
		_fontStyle = ObjectUtils.getString(json.get("FontStyle"), "");
	}

	public String getJustification() 
	{
		return _justification;
	}
	
	public String getFont()
	{
		return _font;
	}
	
	public String getFontSize() 
	{
		return _fontSize;
	}
	
	public String getFontStyle()
	{
		return _fontStyle;
	}

}
