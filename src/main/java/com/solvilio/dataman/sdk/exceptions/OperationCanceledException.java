package com.solvilio.dataman.sdk.exceptions;

/**
 * The OperationCanceledException is thrown when a DataMan command response status indicates that the operation has been canceled.
 */
public class OperationCanceledException extends DataManOperationException {
    /**
     * errorCode becomes the status reported by getStatus and the message.
     */
    public OperationCanceledException(String command, int errorCode) {
        super(command, errorCode);
    }
}
