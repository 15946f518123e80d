package com.solvilio.dataman.sdk.exceptions;

/**
 * The IncorrectChecksumException is thrown when a data checksum validation error has occurred.
 */
public class IncorrectChecksumException extends DataManOperationException {
    /**
     * errorCode is stored as the status and shown in the message.
     */
    public IncorrectChecksumException(String command, int errorCode) {
        super(command, errorCode);
    }
}
