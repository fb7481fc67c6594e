/*
 * Parses a frame-rate log into a list of Values, one per non-blank line, in file order.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GraphicInfo implements MultiValues
{
    public GraphicInfo(InputStream is) throws IOException
    {
        String[] lines = Utility.readAll(is);
        for (String line : lines) {
            if (!StringUtility.nullOrEmpty(line)) {
                add(line);
            }
        }
    }

    /**
     * After trimming, the time is the text from the second character up to the first space, and
     * the rate is the last space-separated token, so "T1700 x 60" gives 1700 and 60. A line
     * without a space throws.
     */
    private void add(String line)
    {
        line = line.trim();
        int idx = line.indexOf(' ');
        long time = Long.parseLong(line.substring(1, idx));
        int fps = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
        values.add(new Value(time, fps));
    }

    @Override public List<Value> getValues()
    {
        return values;
    }
    
    public static final String FILE_NAME = "piranha-fps.log";
    private final List<Value> values = new ArrayList<Value>();
}
