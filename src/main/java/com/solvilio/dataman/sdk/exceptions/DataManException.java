package com.solvilio.dataman.sdk.exceptions;

/**
 * The DataManException is the base class for exceptions that may be thrown by the DataMan Android SDK.
 */
public class DataManException extends Exception {
    /**
     * Checked base type; the two camera exceptions do not extend it.
     */
    public DataManException(String detailMessage) {
        super(detailMessage);
    }
}
