/*
 * Starts the command with Runtime.exec and gives each of its output and error streams to a daemon
 * StreamPiper, which copies into a pipe that callers read through getInputStream and
 * getErrorStream. start must run first: until then the stream getters return null, and the other
 * methods fail with NullPointerException. The optional Timer calls stop, which destroys the
 * process and halts both pipers. isClosed and getExitValue poll exitValue instead of waiting for
 * the process.
 */
package expectj;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Runs one command. Its output and error streams are copied into pipes that the caller reads,
 * echoed to System.out and System.err while piping to standard out is on. A timeout in seconds
 * above 0 stops the process when it is up.
 */
class ProcessRunner {
    private final String command;

    private final long timeout;

    private Process process;

    private StreamPiper outPiper;

    private StreamPiper errPiper;

    private PipedInputStream inputStream;

    private PipedInputStream errorStream;

    ProcessRunner(String command, long timeout) {
        this.command = command;
        this.timeout = timeout;
    }

    void start(boolean pipeToSysOut) throws ExpectJException {
        try {
            process = Runtime.getRuntime().exec(command);
            // Each pipe buffers 64 KB. A PipedOutputStream write blocks while that buffer is full,
            // so a caller that stops reading stalls the copying thread once that much output is
            // pending.
            inputStream = new PipedInputStream(64 * 1024);
            errorStream = new PipedInputStream(64 * 1024);
            outPiper = pipe(pipeToSysOut ? System.out : null, process.getInputStream(), inputStream);
            errPiper = pipe(pipeToSysOut ? System.err : null, process.getErrorStream(), errorStream);
        } catch (IOException e) {
            throw new ExpectJException("Can't start " + command, e);
        }
        if (timeout > 0) {
            new Timer(timeout, new TimerEventListener() {
                public void timerTimedOut() {
                    stop();
                }

                public void timerInterrupted(InterruptedException ioe) {
                }

                public boolean hasTimedOut() {
                    return isClosed();
                }
            }).startTimer();
        }
    }

    private static StreamPiper pipe(java.io.PrintStream echo, InputStream in, PipedInputStream sink)
            throws IOException {
        // Creating the output end here connects it to sink. The overridden run closes it once
        // copying ends, so readers of sink then get end of stream instead of waiting for more
        // data.
        final PipedOutputStream out = new PipedOutputStream(sink);
        StreamPiper piper = new StreamPiper(echo, in, out) {
            public void run() {
                super.run();
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        };
        piper.start();
        return piper;
    }

    InputStream getInputStream() {
        return inputStream;
    }

    InputStream getErrorStream() {
        return errorStream;
    }

    OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    boolean isClosed() {
        return getExitValue() != Integer.MIN_VALUE;
    }

    /**
     * Integer.MIN_VALUE while the process runs.
     */
    int getExitValue() {
        try {
            return process.exitValue();
        } catch (IllegalThreadStateException e) {
            // exitValue throws IllegalThreadStateException until the process ends, so
            // Integer.MIN_VALUE stands for "still running", and isClosed tests for it.
            return Integer.MIN_VALUE;
        }
    }

    void stopPipingToStandardOut() {
        outPiper.setEcho(null);
        errPiper.setEcho(null);
    }

    void stop() {
        process.destroy();
        outPiper.stopProcessing();
        errPiper.stopProcessing();
    }
}
