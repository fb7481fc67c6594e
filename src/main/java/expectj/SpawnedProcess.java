/*
 * Wraps a started child process so callers can write lines to it, wait for text on its output or
 * error stream, or hand its streams to the console. Waits run in the static expectCore, which
 * polls one stream byte by byte and asks a TimerEventListener whether to give up. This class is
 * that listener, and its stopExpect flag is shared between the timer callbacks and the polling
 * loop. A timed wait clears the flag before it starts, the Timer sets it when time runs out, and a
 * failed wait sets it again.
 */
package expectj;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class SpawnedProcess implements TimerEventListener {
    private long m_lDefaultTimeOut = -1;

    private InputStream inStream = null;
    private InputStream errStream = null;
    private BufferedWriter out = null;
    Debugger debug = new Debugger(this.getClass().getSimpleName(), false);
    private ProcessRunner ps = null;
    /**
     * Volatile because timer callbacks write it while the expect loop reads it. It starts true and
     * is set back to true after every expect that ends without a match.
     */
    private volatile boolean stopExpect = true;

    private StreamPiper interactIn = null;
    private StreamPiper interactOut = null;
    private StreamPiper interactErr = null;

    SpawnedProcess(String sCommand, long lDefaultTimeOut, boolean pipeToSysOut)
            throws ExpectJException {
        m_lDefaultTimeOut = lDefaultTimeOut;

        ps = new ProcessRunner(sCommand, -1);
        ps.start(pipeToSysOut);
        debug.print("Spawned Process: " + sCommand);
        inStream = ps.getInputStream();
        errStream = ps.getErrorStream();
        out = new BufferedWriter(new OutputStreamWriter(ps.getOutputStream()));
    }

    /**
     * Called on timer expiry; setting the flag makes the polling loop stop at its next check, and
     * timerInterrupted ends a wait the same way, so it also reports TIMEOUT.
     */
    public synchronized void timerTimedOut() {
        stopExpect = true;
    }

    public void timerInterrupted(InterruptedException ioe) {
        stopExpect = true;
    }

    public boolean isLastExpectTimeOut() {
        return stopExpect;
    }

    public Status expect(String pattern, long lDefaultTimeOut) throws ExpectJException {
        return expectCore(false, new String[] { pattern }, null, lDefaultTimeOut);
    }

    public Status expect(String pattern) throws ExpectJException {
        return expectCore(false, new String[] { pattern }, null, m_lDefaultTimeOut);
    }

    public Status expect(String[] patterns, String[] antipatterns, long lDefaultTimeOut)
            throws ExpectJException {
        return expectCore(false, patterns, antipatterns, lDefaultTimeOut);
    }

    public Status expect(String[] patterns, String[] antipatterns) throws ExpectJException {
        return expectCore(false, patterns, antipatterns, m_lDefaultTimeOut);
    }

    public Status expectErr(String pattern, long lDefaultTimeOut) throws ExpectJException {
        return expectCore(true, new String[] { pattern }, null, lDefaultTimeOut);
    }

    public Status expectErr(String pattern) throws ExpectJException {
        return expectCore(true, new String[] { pattern }, null, m_lDefaultTimeOut);
    }

    public Status expectErr(String[] patterns, String[] antipatterns, long lDefaultTimeOut)
            throws ExpectJException {
        return expectCore(true, patterns, antipatterns, lDefaultTimeOut);
    }

    public Status expectErr(String[] patterns, String[] antipatterns) throws ExpectJException {
        return expectCore(true, patterns, antipatterns, m_lDefaultTimeOut);
    }

    /**
     * The flag is cleared only when a timeout is given. With -1 no timer runs, and the flag keeps
     * its prior value, which the loop reads on each poll.
     */
    private Status expectCore(boolean inError, String[] patterns, String[] antipatterns,
            long lDefaultTimeOut) throws ExpectJException {
        String type = inError ? "expectErr" : "expect";
        InputStream is = inError ? errStream : inStream;
        if (lDefaultTimeOut != -1) {
            stopExpect = false;
        }
        return expectCore(is, type, patterns, antipatterns, lDefaultTimeOut, this, debug);
    }

    /**
     * Static, so the loop can run against any stream and listener. Patterns must be non-null
     * because their length is read for the debug text; antipatterns may be null.
     */
    static Status expectCore(InputStream is, String type, String[] patterns, String[] antipatterns,
            long lDefaultTimeOut, TimerEventListener listener, Debugger debugger)
            throws ExpectJException {
        StringBuffer buf = new StringBuffer();
        buf.append("SpawnedProcess.").append(type).append("(");
        for (int i = 0; i < patterns.length; i++) {
            String pattern = patterns[i];
            if (i != 0) {
                buf.append(',');
            }
            buf.append(pattern);
        }
        buf.append(')');
        debugger.print(buf.toString());
        Timer tm = null;
        try {
            if (lDefaultTimeOut != -1) {
                tm = new Timer(lDefaultTimeOut, listener);
                tm.startTimer();
            }
            boolean stop = false;
            boolean found = false;
            int i = 0;
            StringBuffer line = new StringBuffer();
            while (!stop) {
                // With nothing to read, it sleeps 500 ms and then checks the listener, so a
                // timeout is noticed within about half a second while the output is idle.
                if (is.available() == 0) {
                    Thread.sleep(500);
                    stop = listener.hasTimedOut();
                    continue;
                } else {
                    // Each byte is taken as one char, so text is matched without any charset
                    // decoding.
                    i = is.read();
                    if (i == -1) {
                        break;
                    } else {
                        char ch = (char) i;
                        line.append(ch);

                        String text = line.toString();
                        // Patterns are tried before anti-patterns on the same text, so if both
                        // occur the wait succeeds. Matching ignores case, so pattern "done"
                        // matches output "DONE".
                        String pattern = find(text, patterns);
                        if (pattern != null) {
                            debugger.print("Matched for " + pattern + ":" + line);
                            found = true;
                            break;
                        } else {
                            pattern = find(text, antipatterns);
                            if (pattern != null) {
                                debugger.print("Matched anti-pattern: " + pattern + ":" + line);
                                break;
                            }
                        }

                        // Text is cleared at each newline, so a match must fall within one line.
                        // With pattern "$ " and output "ls\nuser$ ", the first line is dropped and
                        // the match is found on "user$ ".
                        if (ch == '\n') {
                            debugger.print("Line read: " + line);
                            line.setLength(0);
                        }
                        stop = listener.hasTimedOut();
                    }
                }
            }

            debugger.print(type + " Over");
            debugger.print("Found: " + found);
            if (tm != null) {
                debugger.print("Timer Status:" + tm.getStatus());
            }
            if (found) {
                return Status.OK;
            }
            // End of stream, an anti-pattern or a timeout all land here, giving TIMEOUT if the
            // listener reports it and ERROR otherwise. The listener's timerTimedOut then sets this
            // class's flag back to true.
            Status s = listener.hasTimedOut() ? Status.TIMEOUT : Status.ERROR;
            listener.timerTimedOut();
            return s;
        } catch (Exception exp) {
            throw new ExpectJException("Error in SpawnedProcess." + type, exp);
        } finally {
            // Ends this expect's timer, so it never sets the flag of a later expect.
            if (tm != null) {
                tm.stopTimer();
            }
        }
    }

    /**
     * Returns the first pattern found anywhere in the text ignoring case, or null when none
     * matches or the array is null.
     */
    private static String find(String line, String[] patterns) {
        for (int i = 0; patterns != null && i < patterns.length; i++) {
            String pattern = patterns[i];
            if (line.toUpperCase().indexOf(pattern.toUpperCase()) >= 0) {
                return pattern;
            }
        }
        return null;
    }

    public boolean isClosed() {
        return ps.isClosed();
    }

    public int getExitValue() {
        return ps.getExitValue();
    }

    /**
     * Refuses to write once the process has exited and reports its exit code. Flushing makes the
     * child see the text before any expect starts. Every failure, that refusal included, is
     * rethrown wrapped.
     */
    public void send(String line) throws ExpectJException {
        try {
            debug.print("Sending " + line);
            if (ps.isClosed()) {
                throw new ExpectJException("Process already exited with exit code: "
                        + ps.getExitValue());
            }
            out.write(line);
            out.flush();
        } catch (Exception exp) {
            throw new ExpectJException("Error in SpawnedProcess.send", exp);
        }
    }

    /**
     * Joins console input to the process, and the process's output and error to the console, on
     * three pipers. It then turns off the runner's own piping to standard out.
     */
    public void interact() throws ExpectJException {
        try {
            interactIn = new StreamPiper(null, System.in, ps.getOutputStream());
            interactIn.start();

            interactOut = new StreamPiper(null, ps.getInputStream(), System.out);
            interactOut.start();

            interactErr = new StreamPiper(null, ps.getErrorStream(), System.err);
            interactErr.start();
            ps.stopPipingToStandardOut();
        } catch (Exception exp) {
            throw new ExpectJException("Error in SpawnedProcess.interact", exp);
        }
    }

    /**
     * Stops any pipers that interact started, then the process itself.
     */
    public void stop() {
        if (interactIn != null) {
            interactIn.stopProcessing();
        }
        if (interactOut != null) {
            interactOut.stopProcessing();
        }
        if (interactErr != null) {
            interactErr.stopProcessing();
        }
        ps.stop();
    }

    public boolean hasTimedOut() {
        return stopExpect;
    }

}
