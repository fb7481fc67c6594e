/*
 * Parses meminfo text made of "Key: value unit" lines into a map of integers. It exposes lookups
 * for memory, swap and other counters, and computes used amounts as total minus free. The
 * constructor fails if no line parses, and get throws for any key that was not present.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MemInfo {

    public static final String FILE_NAME = "meminfo";

    private final Map<String, Integer> map = new HashMap<String, Integer>();

    public static final String BUFFERS = "Buffers";
	public static final String CACHED = "Cached";
	public static final String MEM_TOTAL = "MemTotal";
	public static final String MEM_FREE = "MemFree";
	public static final String SWAP_TOTAL = "SwapTotal";
	public static final String SWAP_FREE = "SwapFree";
	public static final String MEMCHUTEFREE = "MemchuteFree";
	public static final String TMP_FS = "Tmpfs";


	public MemInfo(final InputStream is) throws IOException {
		String[] lines = Utility.readAll(new InputStreamReader(is));
		for (String line : lines) {
            // Skips lines with no colon, with the colon at the very start, or with nothing after
            // the colon.
            int idx = line.indexOf(':');
            if (idx <= 0 || idx == line.length() - 1) {
                continue;
            }
            String key = line.substring(0, idx).trim();
            // The value is the text between the colon and the last space. For example, "MemTotal:
            // 515436 kB" gives key MemTotal and value 515436. A line with no unit, such as "Count:
            // 0", leaves an empty value that fails parsing.
            int spc = line.lastIndexOf(' ');
            if (spc < 0 || spc == line.length() - 1) {
                continue;
            }
            String value = line.substring(idx + 1, spc).trim();
            try {
                // Non-numeric values are dropped silently, and a repeated key keeps its last
                // value.
                map.put(key, Integer.parseInt(value));
            } catch (NumberFormatException e) {
            }
        }
		if (map.size() == 0) {
			throw new IOException("No memory info found");
		}
	}

	public int get(final String key) {
		Integer value = map.get(key);
		if (value == null) {
			throw new IllegalArgumentException(
					"Can't find key: " + key);
		}
		return value.intValue();
	}



	public int getMemoryUsed() {
        // Throws IllegalArgumentException if either key is missing; the result uses the units of
        // the source lines.
        return getTotalMemory() - getFreeMemory();
    }


    public int getSwapUsed() {
        return getTotalSwap() - getFreeSwap();
    }

    public int getTotalMemory() {
        return get(MEM_TOTAL);
    }

    public int getFreeMemory() {
        return get(MEM_FREE);
    }

    public int getTotalSwap() {
        return get(SWAP_TOTAL);
    }

    public int getFreeSwap() {
        return get(SWAP_FREE);
    }

    public int getMemchuteFree() {
        return get(MEMCHUTEFREE);
    }

    public int getTmpFS() {
        return get(TMP_FS);
    }

    public int getBuffers() {
        return get(BUFFERS);
    }

    public int getCached() {
    	return get(CACHED);
    }
}
