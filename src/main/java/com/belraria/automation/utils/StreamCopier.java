package com.belraria.automation.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stream Copier.
 */
class StreamCopier implements Runnable {

    private OutputStream os;
    private InputStream is;
    private boolean stop;
    private Thread thread;

    /**
     * Construct stream copier.
     *
     * @param is Input stream.
     * @param os Output stream.
     */
    StreamCopier(InputStream is, OutputStream os) {
        this.is = is;
        this.os = os;
        // Copying starts in a new thread as soon as the copier is built.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Waits until all is copied.
     */
    void join() throws InterruptedException {
        thread.join();
    }

    /**
     * Stop.
     */
    public void stop() {
        // Closing the input unblocks a pending readLine, ending run().
        Utility.close(is);
        stop = true;
    }

    /**
     * Tells whether copier has stopped.
     *
     * @return <code>true</code> if the copier has stopped; <code>false</code>
     * otherwise.
     */
    public boolean stopped() {
        return stop;
    }

    public void run() {
        LineNumberReader buff = new LineNumberReader(new InputStreamReader(is));
        Writer buffwriter = new OutputStreamWriter(os);

        try {
            String line = null;

            // Copies line by line in the platform charset; every line, the last included, is
            // written with "\n" and flushed.
            while (!stop && (line = buff.readLine()) != null) {
                buffwriter.write(line + "\n");
                buffwriter.flush();
            }

        } catch (IOException e) {
            return;
        } finally {
            // Closing the writer also closes the target stream.
            Utility.close(buff);
            Utility.close(buffwriter);
            Utility.close(is);
        }
    }
}
