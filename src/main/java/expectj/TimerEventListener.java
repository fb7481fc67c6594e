/*
 * Receives timer expiry or interruption and reports whether the current expect should stop
 * waiting.
 */
package expectj;

public interface TimerEventListener {
    public void timerTimedOut();

    public void timerInterrupted(InterruptedException ioe);

    public boolean hasTimedOut();
}
