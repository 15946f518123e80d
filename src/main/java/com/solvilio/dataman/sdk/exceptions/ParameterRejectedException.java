package com.solvilio.dataman.sdk.exceptions;

/**
 * The ParameterRejectedException is thrown when an attempt to set the parameter to a specific value failed because the supplied value was invalid.
 */
public class ParameterRejectedException extends DataManOperationException {
    /**
     * errorCode is stored as the status; the message reads "Response status: N".
     */
    public ParameterRejectedException(String command, int errorCode) {
        super(command, errorCode);
    }
}
