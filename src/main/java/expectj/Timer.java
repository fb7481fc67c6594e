/*
 * Sleeps for the timeout on its own daemon thread, then calls timerTimedOut unless stopTimer ran
 * first. stopTimer interrupts the sleep, and both sides lock the Timer, so a stop cannot land
 * between the stopped check and the callback. stopTimer must follow startTimer, because thread is
 * only set there.
 */
package expectj;

/**
 * Tells its listener when the timeout, in seconds, has passed. startTimer returns at once; after
 * stopTimer the listener is told nothing more.
 */
class Timer implements Runnable {
    private final long timeout;

    private final TimerEventListener listener;

    private volatile String status = "not started";

    private volatile boolean stopped;

    private Thread thread;

    Timer(long timeout, TimerEventListener listener) {
        this.timeout = timeout;
        this.listener = listener;
    }

    void startTimer() {
        status = "running";
        thread = new Thread(this, "expectj timer");
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void stopTimer() {
        stopped = true;
        thread.interrupt();
    }

    public void run() {
        try {
            // The timeout is in seconds and becomes milliseconds here, so a timeout of 30 sleeps
            // for 30000 ms.
            Thread.sleep(timeout * 1000);
            synchronized (this) {
                if (!stopped) {
                    status = "timed out";
                    listener.timerTimedOut();
                }
            }
        } catch (InterruptedException e) {
            status = "interrupted";
            if (!stopped) {
                listener.timerInterrupted(e);
            }
        }
    }

    String getStatus() {
        return status;
    }
}
