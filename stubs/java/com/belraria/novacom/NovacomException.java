// Stand-in for the phone maker's novacom client library, which no registry serves (see README).
package com.belraria.novacom;

/**
 * A novacom failure: -99 for a failure on the device, any other code for a device that is gone.
 */
public class NovacomException extends Exception {
    private final int errorCode;

    public NovacomException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
