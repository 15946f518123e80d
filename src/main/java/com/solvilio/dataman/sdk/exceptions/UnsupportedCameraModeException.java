package com.solvilio.dataman.sdk.exceptions;

/**
 * The UnsupportedCameraModeException is thrown when a requested camera mode is not supported for the current context
 * in the DataMan Android SDK.
 */
public class UnsupportedCameraModeException extends Exception {
    /**
     * Extends Exception directly, so DataManException handlers do not catch it.
     */
    public UnsupportedCameraModeException(String detailMessage) {
        super(detailMessage);
    }
}
