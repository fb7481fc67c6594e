/*
 * Collects elapsed times and success counts for averages and rates. Each time call measures a span
 * against the wall clock and passes it to log, which appends it to a synchronized list and adds it
 * to an atomic sum and count that average reads. The log flag, toggled by start and stop, only
 * decides whether time(String, long) prints a message; spans are recorded either way. total and
 * success are separate counters that feed successRate.
 */
package com.belraria.automation.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class TimeLogger {
    private boolean log;
    
    public List<Long> getTimes() {
        // Returns the live synchronized list itself; per Collections.synchronizedList, iterating
        // it needs a lock on the list.
        return times;
    }

    private AtomicInteger counter = new AtomicInteger(0);

    private AtomicLong totalTime = new AtomicLong(0);
    private AtomicInteger total = new AtomicInteger(0);
    private AtomicInteger successCount = new AtomicInteger(0);

    public TimeLogger() {
        this(false);
    }

    public TimeLogger(boolean log) {
        this.log = log;
    }

    public void start() {
        log = true;
    }

    public void stop() {
        log = false;
    }

    private final List<Long> times = Collections.synchronizedList(new ArrayList<Long>());

    /**
     * log the time for average time calculation.
     */
    public void log(long time) {
        times.add(time);
        totalTime.addAndGet(time);
        counter.incrementAndGet();
    }

    /**
     * log the elapsed time for logging.
     * 
     * @return the time span
     */
    public long time(long startTime) {
        long time = System.currentTimeMillis() - startTime;
        log(time);
        return time;
    }

    /**
     * log the elapsed time and, if logging is on, print the message with it.
     */
    public void time(String msg, long startTime) {
        long time = time(startTime);
        if (log && msg != null) {
            Utility.log(msg + " in " + time + " ms.");
        }
    }

    public int average() {
        if (counter.intValue() == 0)
            return 0;
        // Integer division truncates: 10 ms over 3 entries gives 3.
        return (int) (totalTime.longValue() / counter.intValue());
    }

    public long getTotalTime() {
        return totalTime.longValue();
    }

    public void total() {
        total.incrementAndGet();
    }

    public void success() {
        successCount.incrementAndGet();
    }

    public float successRate() {
        // -1 means no totals yet; 3 successes over 4 totals give 75.0.
        if (total.intValue() == 0)
            return -1;
        return (successCount.intValue() * 100.0f / total.intValue());
    }

    public int getCounter() {
        return counter.intValue();
    }

}
