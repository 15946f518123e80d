package com.solvilio.dataman.sdk.exceptions;

/**
 * The CameraPermissionException is thrown when a camera-related operation is invoked on the DataMan Android SDK without a CAMERA permission.
 */
public class CameraPermissionException extends Exception {
    /**
     * Extends Exception directly, so DataManException handlers do not catch it.
     */
    public CameraPermissionException(String detailMessage) {
        super(detailMessage);
    }
}
