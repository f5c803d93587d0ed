/*
 * Builds a label layout from Json: its width, its height and an array of item configs made through
 * ItemConfig.getItemConfig. Static helpers load and save label Json files by name, and both
 * resolve the name through getLabelFile, which keeps the file inside the labels folder.
 */
package com.dallelor.linesideprinting.configuration.label;

import com.dallelor.janoslib.utils.ObjectUtils;

import java.io.File;
import java.io.IOException;
import java.util.Json;

public class LabelConfig 
{    
	private final double _labelHeight;
	private final double _labelWidth;
	private final ItemConfig[] _items;

	public LabelConfig(Json json) throws Exception 
	{
		// A null json, a missing Items key or an empty Items array each throw; Width and Height
		// default to 0.0.
		if(json == null) 
		{
			throw new Exception("Undefined label configuration");
		}
	
		_labelWidth =ObjectUtils.getDouble(json.get("Width"),0.0);
		_labelHeight=ObjectUtils.getDouble(json.get("Height"),0.0);

        
		Object itemsJsonObject = json.get("Items");
        if(itemsJsonObject == null) 
	{
	  throw new Exception("No items defined in label configuration");
        }
			
	// Items must be a Json array; an item whose type is rejected prints a stack trace and leaves a
	// null slot, so getItemConfig can return null while getItemCount still counts that slot.
	Json itemsJson[] = (Json[])json.get("Items");
        if(itemsJson.length == 0) 
	{
		 throw new Exception("No items defined in label configuration");
			
	}
	else 
	{
	    _items = new ItemConfig[itemsJson.length];
	    for(int i = 0; i < itemsJson.length; i++) 
	    {
		try 
		{
	            _items[i] = ItemConfig.getItemConfig(itemsJson[i]);
	        } 
	        catch(Exception ex) 
	        {
				ex.printStackTrace();
	        }
            }
        }
    }

	public double getLabelWidth() 
	{
	    return _labelWidth;
	}

   	public double getLabelHeight() 
	{
            return _labelHeight;
   	}

   	public int getItemCount() 
	{
	    return _items.length;
   	}

	public ItemConfig getItemConfig(int index) 
	{
	    return _items[index];
        }
    
        private static File getLabelFile(String labelName)
        {
            File labelsFolder = new File("/flash/LineSidePrinting/Labels");
            File labelFile = new File("/flash/LineSidePrinting/Labels/" + labelName + ".json");
            try
            {
                String basePath = labelsFolder.getCanonicalPath();
                // The trailing separator makes the prefix test require the whole folder name, so a
                // sibling folder such as Labels2 does not pass.
                if (!basePath.endsWith(File.separator))
                {
                    basePath = basePath + File.separator;
                }
                // Canonical paths resolve parts such as .. in the name; a file that resolves
                // outside the labels folder, or a path that cannot be resolved, throws.
                if (!labelFile.getCanonicalPath().startsWith(basePath))
                {
                    throw new RuntimeException("Invalid label name " + labelName);
                }
            }
            catch (IOException ex)
            {
                throw new RuntimeException("Invalid label name " + labelName);
            }
            return labelFile;
        }
    
        public static Json loadLabel(String labelName)
        {
            File labelFile = getLabelFile(labelName);
            if (!labelFile.exists())
            {
                throw new RuntimeException("Label Configuration does not exist for " + labelName);
            }
            
            return new Json(labelFile);
        }

        public static void saveLabel(String labelName, Json json)
        {
            File labelFile = getLabelFile(labelName);
            json.save(labelFile);
        }

}
