/*
 * Loads a comma-separated parts file into per-index row data and an array of InputConfig entries,
 * and looks up extra column values by row index and header name. load reads the file twice: a
 * first pass collects the header columns and the largest index, which sizes Inputs, and a second
 * pass fills Inputs and Data. If the file lacks an io_pattern header, load writes a default header
 * into the file on disk and starts over. getColumnDataForIndex works on the Columns and Data
 * filled by an earlier load.
 */
package com.dallelor.linesideprinting.configuration;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.io.Log;
import com.dallelor.janoslib.io.RollingMemoryLog;
import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.janoslib.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Json;
import java.util.Vector;

public class PartFile
{
    /**
     * Header names in file order, trimmed; each one's position matches the position of its value
     * in the split rows held in Data.
     */
    public Vector<String> Columns = new Vector<String>();
    /**
     * Keyed by the row's leading index, holding the row as returned by StringUtils.split with no
     * trimming applied here; a later row with the same index replaces the earlier one.
     */
    public Hashtable<Integer,String[]> Data = new Hashtable<Integer,String[]>();
    
    
    /**
     * Slot index - 1 holds the part for each index, and the length is the largest index, so gaps
     * stay null: indexes 1, 2 and 5 give length 5 with slots 2 and 3 empty.
     */
    public InputConfig[] Inputs;
    public String PartFilename;
    
    private static final Log PART_FILE_LOG = RollingMemoryLog.getLog(Application.getAppName() + "_partfile.log", 0x8000);
    
    public void load(String partFilename)
    {
        FileReader fr = null;
        
        try
        {
            // An empty name returns at once and leaves PartFilename and all collections unchanged;
            // a missing file only sets PartFilename and logs.
            if (("").equals(partFilename))
            {
                return;
            }
            
            PartFilename = partFilename;
            PART_FILE_LOG.info("Consume parts file: " + partFilename);
            
            File file = new File(partFilename);
            
            if (file.exists())
            {
                fr = new FileReader(partFilename);
                BufferedReader br = new BufferedReader(fr);
                
                int maxIndex = 0;
                
                String line = br.readLine();
                boolean firstLine = true;
                while (line != null)
                {
                    // Lines without a comma, such as blank lines, are skipped in this pass and do
                    // not count as the first line.
                    int commaPos = line.indexOf(',');
                    if (-1 == commaPos)
                    {
                        line = br.readLine();
                        continue;
                    }
                    
                    System.out.println("     " + line);
                    
                    String firstPart = line.substring(0, commaPos);
                    if (firstLine)
                    {
                        firstLine = false;
                        System.out.println("firstPart: " + firstPart);
                        // Only the first line that contains a comma is tested for the io_pattern
                        // header.
                        if (!"io_pattern".equals(firstPart))
                        {
                            // no header line, add one
                            try
                            {
                                // The reader is closed before the file is rewritten underneath it.
                                if (fr != null)
                                {
                                    fr.close();
                                }
                            }
                            catch (IOException ex1)
                            {
                                AppLog.error("error closing part file", ex1);
                            }

                            AppLog.info("adding header row to " + partFilename);
                            try
                            {
                                // The old content is held in memory, the file is overwritten with
                                // the default three-column header, and the old content is appended
                                // after it; a failure here ends the load with nothing filled.
                                byte[] firstLines = FileUtils.readAllBytes(partFilename);
                                FileUtils.writeAllBytes(partFilename, "io_pattern, part_number, match_string\r\n".getBytes());
                                FileUtils.appendAllBytes(partFilename, firstLines);
                            }
                            catch (IOException e)
                            {
                                AppLog.error("error adding header row", e);
                                return;
                            }
                            
                            // The recursive call finds the new header on its first line and
                            // proceeds normally.
                            load(partFilename);
                            return;
                        }
                    }
                    
                    // A header line fills Columns; every other comma-bearing line must start with
                    // an integer, or parseInt throws and the outer catch logs it and ends the
                    // load.
                    if ("io_pattern".equals(firstPart))
                    {
                        PART_FILE_LOG.info("there are additional columns");
                        String[] headers = StringUtils.split(line, ",");
                        for (String header: headers)
                        {
                            Columns.addElement(header.trim());
                            PART_FILE_LOG.info("header: " + header.trim());
                        }
                    }
                    else
                    {
                        int index = Integer.parseInt(firstPart);
                        if (index > maxIndex)
                        {
                            maxIndex = index;
                        }
                    }
                    
                    line = br.readLine();
                }
                
                // An index of 0 or below makes the later Inputs assignment throw, which the outer
                // catch logs.
                Inputs = new InputConfig[maxIndex];
                
                System.out.println("     read file again");
                try
                {
                    fr.close();
                }
                catch (IOException ex1)
                {
                    AppLog.error("error closing part file", ex1);
                }
                fr = new FileReader(partFilename);
                br = new BufferedReader(fr);
                
                int count = 0;
                
                // The first line is dropped as the header row before the data rows are read.
                br.readLine();
                line = br.readLine();
                while (line != null)
                {
                    // A row needs at least two values, since parts[1] is read; a third value
                    // becomes the match string, otherwise the match string is empty.
                    if (!"".equals(line.trim()) && -1 != line.indexOf(','))
                    {
                        System.out.println("     " + line);
                        
                        String[] parts = StringUtils.split(line, ",");
                        int index = Integer.parseInt(parts[0].trim());
                        String partNumber = parts[1].trim();

                        String matchString = "";
                        if (parts.length > 2)
                        {
                            matchString = parts[2].trim();
                        }
                        PART_FILE_LOG.info("add part info for " + index + ": " + StringUtils.join(parts, ","));
                        Data.put(index, parts);
                        
                        // Each input starts with State and Error set to the string "false" and a
                        // null status.
                        Json json = new Json();
                        json.put("PartNumber", partNumber);
                        json.put("MatchString", matchString);
                        json.put("State", "false");
                        json.put("Error", "false");
                        json.put("status", null);
                        
                        Inputs[index - 1] = new InputConfig(json);
                        
                        count++; 
                    }
                    
                    line = br.readLine();
                }
                
                PART_FILE_LOG.info("Loaded " + count + " parts");
            }
        }
        catch (Exception ex)
        {
            PART_FILE_LOG.error("Error loading part file", ex);
        }
        finally
        {
            try
            {
                if (fr != null)
                {
                    fr.close();
                }
            }
            catch (IOException ex)
            {
                AppLog.error("error closing part file", ex);
            }
        }
    }
    
    /**
     * Finds the header position ignoring case, so "PART_NUMBER" matches "part_number" at position
     * 1, then returns that element of the row stored for the index. Returns null when the column
     * is unknown, the index has no row, or the row is shorter than the column position.
     */
    public String getColumnDataForIndex(int index, String columnName)
    {
        int columnIndex = -1;
        
        PART_FILE_LOG.info("contains columnName: " + Columns.contains(columnName));
        for (int i = 0; i < Columns.size(); i++)
        {
            String columnNameElement = Columns.elementAt(i);
            if (columnNameElement.equalsIgnoreCase(columnName))
            {
                columnIndex = i;
                break;
            }
        }
        
        PART_FILE_LOG.info("column index for " + columnName + ": " + columnIndex);
        
        if (-1 != columnIndex)
        {
            String[] data = this.Data.get(index);
            if (null != data)
            {
                PART_FILE_LOG.info("data for " + index + ": " + StringUtils.join(data, ", "));
            }
            
            if (null != data && columnIndex < data.length)
            {
                return data[columnIndex];
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }
}
