package com.solvilio.dataman.sdk;

import java.util.concurrent.TimeoutException;

/**
 * Contains the result of an asynchronous command.
 */
public interface AsyncResult {
    /**
     * Gets whether a result is returned for the command. This method/property does
     * not block until the response comes, but allows you to check asynchronously.
     * @return <code>true</code> if a response has been returned for the
     *         command; otherwise <code>false</code>.
     */
    boolean isCompleted();
	
    /**
     * Blocks the current thread and requests the <code>Object</code> result
     * of the command. The type of the returned object depends on the
     * return value of the command (e.g., <code>bool</code> for values that
     * are <code>1</code> or <code>0</code> or a string for other types of
     * values). This method blocks until the result object is available.
     * @return An object containing the result of the command.
     */
    Object get() throws InterruptedException;
	
    /**
     * Blocks the current thread and requests the <code>Object</code> result
     * of the command. The type of the returned object depends on the
     * return value of the command (e.g., <code>bool</code> for values that
     * are <code>1</code> or <code>0</code> or a string for other types of
     * values). This method blocks until the result object is available or the specified timeout is exceeded.
     * @param timeOutMs
     *            Timeout in milliseconds to wait for a result, 0 means no
     *            timeout, negative numbers make this method to only poll asynchronously to check if the result is there.
     * @return An object containing the result of the command.
     */
    Object get(long timeOutMs) throws InterruptedException, TimeoutException;
}
