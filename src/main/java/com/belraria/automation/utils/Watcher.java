/*
 * Runs a thread under a deadline: watch sets the thread and time limit, and run starts it and
 * checks every 200 ms, interrupting and then stopping it unless stop was called first.
 */
package com.belraria.automation.utils;

public class Watcher implements Runnable {
    private long endTime;
    private Thread thread;
    private volatile boolean stop;

    public void watch(long timeoutInMills, Thread thread) {
        this.endTime = System.currentTimeMillis() + timeoutInMills;
        this.thread = thread;
    }

    public boolean hasTimeouted() {
        return !stop;
    }

    public void stop() {
        stop = true;
    }

    public void run() {
        thread.start();
        while (true) {
            if (stop || System.currentTimeMillis() >= endTime) break;
            Utility.sleep(200);
        }
        if (!stop) {
            thread.interrupt();
            thread.stop();
        }
    }
}
