/*
 * Reads the LabelGeneration section of a configuration Json into public fields: the selected
 * output method, the AS400 and direct printer settings, the sequential reset time and the active
 * label name. isFtp and isDirect then test the selected method.
 */
package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.utils.JsonUtils;
import com.dallelor.janoslib.utils.ObjectUtils;

import java.util.Json;

/////////////////////////////////////////////////////////////////////////////
///
/// class LabelGenerationConfig
///
/// The LabelGenerationConfig class encapsulates the label generation
/// configuration.
///
/////////////////////////////////////////////////////////////////////////////
public class LabelGenerationConfig extends JsonConfig
{
    /**
     * Stays null when the base has no LabelGeneration section, so isFtp and isDirect then both
     * return false.
     */
    public String SelectedMethod;
    public AS400Config AS400Printer = new AS400Config(new Json());
    public DirectPrinterConfig DirectPrinter = new DirectPrinterConfig(new Json());
    public String SequentialResetTime;
    public String ActiveLabel;

    //////////////////////////////////////////////////////////////////////
    ///
    /// method Constructor(Json base)
    ///
    /// This method retrieves the LabelGeneration configuration and populates
    /// the corresponding class members.
    ///
    //////////////////////////////////////////////////////////////////////
    public LabelGenerationConfig(Json base)
    {
        // get the LabelGeneration section of the JSON object
        _json = JsonUtils.getJson(base, "LabelGeneration");

        // Without the section, the printer members keep the instances built from an empty Json,
        // and the string members stay null.
        if (_json != null)
        {
            System.out.println("LabelGeneration: " + _json.toString());

            SelectedMethod = ObjectUtils.getString(_json.get("SelectedMethod"), "none");
            // Both printer configs receive the whole LabelGeneration section rather than a
            // sub-object of it.
            AS400Printer = new AS400Config(_json);
            DirectPrinter = new DirectPrinterConfig(_json);
            SequentialResetTime = ObjectUtils.getString(_json.get("SequentialResetTime"), "4:00");
            ActiveLabel = ObjectUtils.getString(_json.get("ActiveLabel"), "default");
        }
    }

    public boolean isFtp()
    {
        // The comparison ignores case, so "FTP" also matches; the default "none" matches neither
        // method.
        return ("ftp".equalsIgnoreCase(SelectedMethod));
    }

    public boolean isDirect()
    {
        return ("direct".equalsIgnoreCase(SelectedMethod));
    }
}
