// Stand-in for the phone maker's novacom client library, which no registry serves (see README).
package com.belraria.novacom;

import java.io.File;
import java.io.IOException;

public interface INovacomStream {
    /** The next byte, -1 at the end. */
    int read() throws IOException;

    /** The next line without its terminator, "" at the end. */
    String readLine() throws IOException;

    void write(byte[] bytes, int offset, int length) throws IOException;

    void write(File file) throws IOException;

    void flush() throws IOException;

    void closeInput() throws IOException;

    void closeOutput() throws IOException;

    void close() throws IOException;

    void sendSignal(int signal) throws IOException;

    int waitForReturnCode() throws IOException;
}
