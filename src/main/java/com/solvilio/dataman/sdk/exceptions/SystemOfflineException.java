package com.solvilio.dataman.sdk.exceptions;

/**
 * The SystemOfflineException is thrown when a DataMan command response status indicates that the system is offline.
 */
public class SystemOfflineException extends DataManOperationException {
    /**
     * errorCode becomes the status; the command is kept for getCommand.
     */
    public SystemOfflineException(String command, int errorCode) {
        super(command, errorCode);
    }
}
