/*
 * Parses a text table whose first line is a header. Each later non-blank row is split on spaces;
 * token 7 names the row and tokens 1 to 6 are integers. Each row becomes a Stat in a name-sorted
 * map, and its six numbers are also added into the inherited map as totals over all rows. Rows
 * named JNI, in any letter case, are left out of both.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class JTop extends NumberMap {
    public JTop(InputStream is) throws IOException {
        super(new HashMap<Integer, Integer>());
        String[] lines = Utility.readAll(is);
        for (int i = 1; i < lines.length; ++i) {
            String text = lines[i].trim();
            if (text.length() > 0) {
                process(text);
            }
        }
    }

    /**
     * Token positions match the *_KEY constants, and token 0 is read but unused. A row with fewer
     * than eight tokens has no name and throws.
     */
    private void process(String text) {
        Map<Integer, String> map = new HashMap<Integer, String>();
        StringTokenizer tokenizer = new StringTokenizer(text, " ", false);
        int idx = 0;
        while (tokenizer.hasMoreTokens()) {
            String nextToken = tokenizer.nextToken();
            map.put(idx++, nextToken);
        }
        String name = map.get(NAME_KEY);
        if (!name.equalsIgnoreCase("JNI")) {
            Map<Integer, Integer> numbers = convert(map);
            threadMap.put(name, new Stat(name, numbers));
        }
    }

    /**
     * For example, the row "0 5 100 3 60 2 1 main" stores 1→5, 2→100 and so on up to 6→1 for main,
     * and adds each to the running totals. A second row with the same name replaces the first
     * Stat, but both rows stay in the totals.
     */
    private Map<Integer, Integer> convert(Map<Integer, String> valueMap) {
        Map<Integer, Integer> numbers = new HashMap<Integer, Integer>();
        for (int idx = 1; idx < NAME_KEY; ++idx) {
            int num = Integer.parseInt(valueMap.get(idx));
            numbers.put(idx, num);
            Integer total = map.get(idx);
            if (total == null) {
                map.put(idx, num);
            } else {
                map.put(idx, total + num);
            }
        }
        return numbers;
    }

    public Map<String, Stat> getThreadMap() {
        return threadMap;
    }

    private final Map<String, Stat> threadMap = new TreeMap<String, Stat>();

    public static final Integer OBJECT_ALLOCATED_KEY = 1;
    public static final Integer BYTES_ALLOCATED_KEY = 2;
    public static final Integer OBJECT_OWNED_KEY = 3;
    public static final Integer BYTES_OWNED_KEY = 4;
    public static final Integer USER_KEY = 5;
    public static final Integer KERNAL_KEY = 6;
    public static final Integer NAME_KEY = 7;

    public static class Stat extends NumberMap {
        private Stat(String name, Map<Integer, Integer> map) {
            super(map);
            this.name = name;
        }

        public String getName() {
            return name;
        }

        private final String name;
    }

    public static final String FILE_NAME = "jtop";
}
