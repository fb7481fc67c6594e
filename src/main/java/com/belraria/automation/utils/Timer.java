/*
 * Bounds a polling loop by wall-clock time: the deadline is fixed at construction, and each tick
 * sleeps one interval or throws TimeoutException once that deadline has passed.
 */
package com.belraria.automation.utils;

public class Timer {
    private final long end;
    private final int tickInMilliseconds;
    private boolean cancel;

    public static class TimeoutException extends Exception {

    }

    public Timer(int durationInMilliseconds, int tickInMilliseconds) {
        this.end = System.currentTimeMillis() + durationInMilliseconds;
        this.tickInMilliseconds = tickInMilliseconds;
    }

    public void tick() throws TimeoutException {
        // The deadline is checked before sleeping, so the last tick can end up to one interval
        // late.
        if (System.currentTimeMillis() > end) {
            throw new TimeoutException();
        }
        Utility.sleep(tickInMilliseconds);
    }

    public void cancel() {
        this.cancel = true;
    }

    public boolean isCancelled() {
        return cancel;
    }
}
