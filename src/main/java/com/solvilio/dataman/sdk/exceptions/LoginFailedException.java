package com.solvilio.dataman.sdk.exceptions;

/**
 * The LoginFailedException is thrown when a login attempt to the DataMan device has failed authentication due to invalid credentials.
 *
 */
public class LoginFailedException extends DataManException {
    /**
     * Fixed message; there is no command or status to report.
     */
    public LoginFailedException() {
        super("Login has failed");
    }
}
