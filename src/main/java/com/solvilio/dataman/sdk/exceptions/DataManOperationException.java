package com.solvilio.dataman.sdk.exceptions;

/**
 * The DataManOperationException is a class for generic operation exceptions that may be thrown by the DataMan Android SDK.
 */
public class DataManOperationException extends DataManException {
    /**
     * The message shows only the status, as "Response status: 5". The command is available only
     * through getCommand.
     */
    public DataManOperationException(String command, int status) {
        super("Response status: " + status);

        mCommand = command;
        mStatus = status;
    }

    public String getCommand() {
        return mCommand;
    }

    public int getStatus() {
        return mStatus;
    }

    protected String mCommand;
    protected int mStatus;
}
