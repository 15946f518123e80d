package com.solvilio.dataman.sdk.exceptions;

/**
 * The UnknownErrorException is thrown by the DataMan Android SDK when a reason for the error has not been provided.
 */
public class UnknownErrorException extends DataManOperationException {
    /**
     * errorCode is stored unchanged as the status shown in the message.
     */
    public UnknownErrorException(String command, int errorCode) {
        super(command, errorCode);
    }
}
