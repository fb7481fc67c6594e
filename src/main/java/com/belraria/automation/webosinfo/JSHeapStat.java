/*
 * Holds one heap snapshot as named long values read from a JSON object. The constructor copies
 * every name in KEYS except total-waste from the JSON, then derives total-waste from six per-space
 * waste values. So all other names must be present, or construction fails with JSONException. get
 * is the only reader and rejects names outside KEYS. KEYS is a static insertion-ordered set filled
 * once in the static block, so iterating it gives a fixed order.
 */
package com.belraria.automation.webosinfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JSHeapStat {
    /**
     * TOTAL_WASTE is skipped because it isn't read from the JSON. It is stored only after the
     * loop, since getTotalWaste reads the already-stored waste values through get.
     */
    public JSHeapStat(JSONObject json) throws JSONException {
        for (String key : KEYS) {
            if (TOTAL_WASTE.equals(key)) {
                continue;
            }
            long v = getLong(json, key);
            map.put(key, v);
        }
        map.put(TOTAL_WASTE, getTotalWaste());
    }

    /**
     * Sums the new, old_pointer, old_data, code, map and cell waste values; lo-waste is not
     * included. With waste values 1, 2, 3, 4, 5 and 6, the total is 21.
     */
    private long getTotalWaste() {
        int total = 0;
        for (String key : WASTE_KEYS) {
            total += get(key);
        }
        return total;
    }

    /**
     * A name outside KEYS throws even if it was in the JSON, and a known name not yet stored reads
     * as 0.
     */
    public long get(String key) {
        if (!KEYS.contains(key)) {
            throw new RuntimeException("Unknown key: " + key);
        }
        Long v = map.get(key);
        return v == null ? 0 : v.longValue();
    }

    /**
     * Throws JSONException when the key is missing or can't be read as a number.
     */
    private static long getLong(JSONObject json, String key) throws JSONException {
        return json.getLong(key);
    }

    private final Map<String, Long> map = new HashMap<String, Long>();
    /**
     * Public and mutable. It holds 37 names in all: five top-level ones, seven groups of four
     * space values, and four GC counters.
     */
    public static final Set<String> KEYS = new LinkedHashSet<String>();
    public static final String USED = "used";
    public static final String AVAILABLE = "available";
    public static final String CAPACITY = "capacity";
    public static final String COMMITTED = "committed";
    public static final String TOTAL_WASTE = "total-waste";

    public static final String NEW_USED = "new-used";
    public static final String NEW_AVAIL = "new-avail";
    public static final String NEW_WASTE = "new-waste";
    public static final String NEW_CAPACITY = "new-capacity";
    /**
     * Each space group lists used, avail, waste and capacity in that order.
     */
    public static final String[] NEW_KEYS = { NEW_USED, NEW_AVAIL, NEW_WASTE, NEW_CAPACITY };

    public static final String OLD_POINTER_USED = "old_pointer-used";
    public static final String OLD_POINTER_AVAIL = "old_pointer-avail";
    public static final String OLD_POINTER_WASTE = "old_pointer-waste";
    public static final String OLD_POINTER_CAPACITY = "old_pointer-capacity";
    public static final String[] OLD_POINTER_KEYS = { OLD_POINTER_USED,
                                                      OLD_POINTER_AVAIL,
                                                      OLD_POINTER_WASTE,
                                                      OLD_POINTER_CAPACITY };

    public static final String OLD_DATA_USED = "old_data-used";
    public static final String OLD_DATA_AVAIL = "old_data-avail";
    public static final String OLD_DATA_WASTE = "old_data-waste";
    public static final String OLD_DATA_CAPACITY = "old_data-capacity";
    public static final String[] OLD_DATA_KEYS = { OLD_DATA_USED,
                                                   OLD_DATA_AVAIL,
                                                   OLD_DATA_WASTE,
                                                   OLD_DATA_CAPACITY };

    public static final String CODE_USED = "code-used";
    public static final String CODE_AVAIL = "code-avail";
    public static final String CODE_WASTE = "code-waste";
    public static final String CODE_CAPACITY = "code-capacity";
    public static final String[] CODE_KEYS = { CODE_USED, CODE_AVAIL, CODE_WASTE, CODE_CAPACITY };

    public static final String MAP_USED = "map-used";
    public static final String MAP_AVAIL = "map-avail";
    public static final String MAP_WASTE = "map-waste";
    public static final String MAP_CAPACITY = "map-capacity";
    public static final String[] MAP_KEYS = { MAP_USED, MAP_AVAIL, MAP_WASTE, MAP_CAPACITY };

    public static final String CELL_USED = "cell-used";
    public static final String CELL_AVAIL = "cell-avail";
    public static final String CELL_WASTE = "cell-waste";
    public static final String CELL_CAPACITY = "cell-capacity";
    public static final String[] CELL_KEYS = { CELL_USED, CELL_AVAIL, CELL_WASTE, CELL_CAPACITY };

    public static final String LO_USED = "lo-used";
    public static final String LO_AVAIL = "lo-avail";
    public static final String LO_WASTE = "lo-waste";
    public static final String LO_CAPACITY = "lo-capacity";
    public static final String[] LO_KEYS = { LO_USED, LO_AVAIL, LO_WASTE, LO_CAPACITY };

    public static final String GC_COUNT = "gc-count";
    public static final String SCAVENGE_COUNT = "scavenge-count";
    public static final String MARK_SWEEP_COUNT = "mark-sweep-count";
    public static final String MARK_COMPACT_COUNT = "mark-compact-count";
    public static final String[] GC_KEYS = { GC_COUNT, SCAVENGE_COUNT, MARK_SWEEP_COUNT, MARK_COMPACT_COUNT };

    private static final String[] WASTE_KEYS = { NEW_WASTE,
                                                 OLD_POINTER_WASTE,
                                                 OLD_DATA_WASTE,
                                                 CODE_WASTE,
                                                 MAP_WASTE,
                                                 CELL_WASTE };
    static {
        // This insertion order is the order KEYS iterates: the top-level names first, then new,
        // old_pointer, old_data, code, map, cell and lo, then the GC counters.
        KEYS.add(USED);
        KEYS.add(AVAILABLE);
        KEYS.add(CAPACITY);
        KEYS.add(COMMITTED);
        KEYS.add(TOTAL_WASTE);
        KEYS.addAll(Arrays.asList(NEW_KEYS));
        KEYS.addAll(Arrays.asList(OLD_POINTER_KEYS));
        KEYS.addAll(Arrays.asList(OLD_DATA_KEYS));
        KEYS.addAll(Arrays.asList(CODE_KEYS));
        KEYS.addAll(Arrays.asList(MAP_KEYS));
        KEYS.addAll(Arrays.asList(CELL_KEYS));
        KEYS.addAll(Arrays.asList(LO_KEYS));
        KEYS.addAll(Arrays.asList(GC_KEYS));
    }
}
