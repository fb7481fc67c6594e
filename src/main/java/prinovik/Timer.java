package prinovik;

/**
 * Tells its listener when the timeout, in seconds, has passed. startTimer returns at once.
 */
class Timer implements Runnable {
    private final long timeout;

    private final TimerEventListener listener;

    private volatile String status = "not started";

    Timer(long timeout, TimerEventListener listener) {
        this.timeout = timeout;
        this.listener = listener;
    }

    void startTimer() {
        status = "running";
        Thread thread = new Thread(this, "prinovik timer");
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        try {
            Thread.sleep(timeout * 1000);
            status = "timed out";
            listener.timerTimedOut();
        } catch (InterruptedException e) {
            status = "interrupted";
            listener.timerInterrupted(e);
        }
    }

    String getStatus() {
        return status;
    }
}
