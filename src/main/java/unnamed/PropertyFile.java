/*
 * Line-based key=value store that remembers the order in which keys were added. load and put both
 * append to the key list and the value map, and save writes the pairs back in that order using the
 * platform's file.encoding. Blank lines, lines starting with "#" and lines without "=" are dropped
 * on load and are not written back.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Simple Property File operation helper that keeps the order of its keys.
 */
public class PropertyFile   
{
    /**
     * The list records order and can hold the same key more than once, while the map keeps only
     * the latest value for each key.
     */
    private List<String>keys = new ArrayList<String>();
    private Map<String,String>values = new HashMap<String,String>();

    public static final String KEY_VALUE_SEPARATOR = "=";//$NON-NLS-1$
    
    public static final String COMMENT_PREFIX = "#";//$NON-NLS-1$
    
    public String getValue(String key)
    {
        return values.get(key);
    }
    
    /**
     * Appends to whatever is already loaded or put; nothing is cleared first.
     */
    public void load(File file) throws IOException
    {
        String line = null;
        BufferedReader reader = null;
        InputStreamReader in = null;
        
        try
        {
            in = new InputStreamReader(new FileInputStream(file), System.getProperty("file.encoding"));//$NON-NLS-1$
            reader = new BufferedReader(in);
            
            while (null != (line = reader.readLine())) 
            {
                // Lines are trimmed before the checks, so an indented "#" line still counts as a
                // comment.
                line = line.trim();
                if(line.isEmpty())
                {
                    continue;
                }
                
                if(line.startsWith(COMMENT_PREFIX))
                {
                    continue;
                }
                if(-1 == line.indexOf(KEY_VALUE_SEPARATOR))
                {
                    continue;
                }
                
                // Splits at the first "=" only; "a = b=c" gives key "a" and value "b=c", and "=x"
                // gives an empty key.
                String k = line.substring(0, line.indexOf(KEY_VALUE_SEPARATOR)).trim();
                String v = line.substring(line.indexOf(KEY_VALUE_SEPARATOR) + 1).trim();
                // A key repeated in the file is listed twice, and its value is the last one read.
                keys.add(k);
                values.put(k, v);
            }
            
        }
        finally{
            try {
                if(null != in)
                {
                    in.close();
                }
            } catch (IOException e) {}
            
            try {
                if(null != reader)
                {
                    reader.close();
                }
            } catch (IOException e) {}
        }
    }
    
    /**
     * Overwrites the file. A non-blank comment becomes a first line "# comment", and every line
     * ends with "\n".
     */
    public void save(File file,String comment) throws IOException
    {
        BufferedWriter bw = null;
        try
        {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),System.getProperty("file.encoding")));//$NON-NLS-1$
            if(null != comment && false == comment.trim().isEmpty())
            {
                bw.write(COMMENT_PREFIX + ' ' + comment );
                bw.write("\n");//$NON-NLS-1$
            }
            String key = null;
            for(int i = 0 ; i < keys.size() ; i++)
            {
                key = keys.get(i);
                // A key held twice in the list is written twice, both times with its latest value.
                bw.write(key + PropertyFile.KEY_VALUE_SEPARATOR + values.get(key));
                bw.write("\n");//$NON-NLS-1$
            }
        }
        finally{
            if(null != bw)
            {
                bw.close();
            }
        }
    }

    /**
     * Returns the live list, so changes made through it affect the next save.
     */
    public List<String> getKeys() {
        return keys;
    }

    public Map<String, String> getValues() {
        return values;
    }

    /**
     * Always appends the key, even when it already exists, so it is written once for each put.
     */
    public void put(String key, String value) 
    {
        keys.add(key);
        values.put(key, value);
    }

    @Override
    public String toString() {
        // Shows only the map, so neither key order nor repeated keys appear.
        return values.toString();
    }
}
