package com.solvilio.dataman.sdk.exceptions;

/**
 * The InvalidCommandException is thrown when an unsupported DataMan command has been requested.
 *
 */
public class InvalidCommandException extends DataManOperationException {
    /**
     * errorCode becomes the status reported by getStatus and the message.
     */
    public InvalidCommandException(String command, int errorCode) {
        super(command, errorCode);
    }
}
