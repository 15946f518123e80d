package com.solvilio.dataman.sdk.exceptions;

/**
 * The MXConnectException is thrown when a camera-related operation is invoked on the DataMan Android SDK without a Solvilio MX connection.
 */
public class MXConnectException extends DataManException {
    /**
     * Extends DataManException, unlike the camera permission exception, so shared handlers catch
     * it.
     */
    public MXConnectException(String detailMessage) {
        super(detailMessage);
    }
}
