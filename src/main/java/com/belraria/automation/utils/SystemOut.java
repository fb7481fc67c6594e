package com.belraria.automation.utils;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * outputstream could be assigned to an other printstream
 * 
 */
public class SystemOut {
    final private PrintStream out;

    public SystemOut(OutputStream os) {
        // A null stream falls back to System.out; any other stream is wrapped in a new
        // PrintStream.
        out = os == null ? System.out : new PrintStream(os);
    }

    public PrintStream getOutputStream() {
        return out;
    }

}
