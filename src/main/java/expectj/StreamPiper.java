package expectj;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies one stream into another until the end of the input or stopProcessing, echoing what it
 * copies to a print stream when one is set.
 */
class StreamPiper extends Thread {
    private volatile PrintStream echo;

    private final InputStream in;

    private final OutputStream out;

    private volatile boolean stopped;

    StreamPiper(PrintStream echo, InputStream in, OutputStream out) {
        this.echo = echo;
        this.in = in;
        this.out = out;
        setDaemon(true);
    }

    public void run() {
        byte[] buffer = new byte[4096];
        try {
            for (int n = in.read(buffer); n >= 0 && !stopped; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                out.flush();
                PrintStream ps = echo;
                if (ps != null) {
                    ps.write(buffer, 0, n);
                    ps.flush();
                }
            }
        } catch (IOException e) {
            // the other end is gone: stop copying
        }
    }

    void setEcho(PrintStream echo) {
        this.echo = echo;
    }

    void stopProcessing() {
        stopped = true;
        interrupt();
    }
}
