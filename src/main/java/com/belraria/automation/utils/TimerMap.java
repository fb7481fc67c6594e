/*
 * Keeps one TimeLogger per name, created on first use and kept in insertion order; time and log
 * pass through to the logger found or made for that name.
 */
package com.belraria.automation.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class TimerMap {
    public Map<String, TimeLogger> getMap() {
        return map;
    }

    private final Map<String, TimeLogger> map = new LinkedHashMap<String, TimeLogger>();

    public long time(String name, long startTime) {
        return getLogger(name).time(startTime);
    }

    public void log(String name, long time) {
        getLogger(name).log(time);
    }

    public TimeLogger getLogger(String name) {
        // Locking makes the lookup and the insert one step, so two threads asking for a new name
        // get the same logger.
        synchronized (map) {
            TimeLogger res = map.get(name);
            if (res == null) {
                res = new TimeLogger();
                map.put(name, res);
            }
            return res;
        }
    }
}
