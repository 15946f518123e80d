package com.solvilio.dataman.sdk.exceptions;

/**
 * The InvalidParameterException is thrown when a requested command failed due to the feature being unavailable in the current context.
 */
public class InvalidParameterException extends DataManOperationException {
    /**
     * errorCode becomes the status; the command is kept for getCommand.
     */
    public InvalidParameterException(String command, int errorCode) {
        super(command, errorCode);
    }
}
