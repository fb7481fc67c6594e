/*
 * Holds only the name under which this data is stored in a sample.
 */
package com.belraria.automation.webosinfo;

public class JThreads {
    public static final String FILE_NAME = "jthreads";
}
