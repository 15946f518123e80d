package com.solvilio.dataman.sdk;

import com.solvilio.dataman.sdk.exceptions.CameraPermissionException;
import com.solvilio.dataman.sdk.exceptions.LoginFailedException;
import com.solvilio.dataman.sdk.exceptions.MXConnectException;
import com.solvilio.dataman.sdk.exceptions.UnsupportedCameraModeException;

import java.io.Closeable;
import java.io.IOException;
import java.util.Date;

/**
 * Being Closeable, a connector can be released with try-with-resources; close may throw
 * IOException.
 */
public interface SystemConnector extends Closeable {
    /***
     * Opens the connection synchronously. Uses default timeout.
     *
     * @param username user name
     * @param password password
     */
    void open(String username, String password)
            throws CameraPermissionException, LoginFailedException, MXConnectException, UnsupportedCameraModeException, IOException;

    /**
     * Opens the connection synchronously.
     *
     * @param timeoutMsec connection timeout
     */
    void open(String username, String password, int timeoutMsec)
            throws CameraPermissionException, LoginFailedException, MXConnectException, UnsupportedCameraModeException, IOException;

    /**
     * Reads data into buffer thereby using default read timeout
     *
     * @param dest      destination buffer
     * @param destStart offset in bytes from where read the data block will be stored
     * @param maxLen    number of bytes to read in buffer
     * @return number of bytes read
     */
    int read(byte[] dest, int destStart, int maxLen);

    /**
     * Reads data into buffer.
     *
     * @param dest          destination buffer
     * @param destStart     offset in bytes from where the read data block will be stored
     * @param maxLen        number of bytes to read in buffer
     * @param readTimeoutMs read timeout
     * @return number of bytes read
     */
    int read(byte[] dest, int destStart, int maxLen, int readTimeoutMs);

    /**
     * Delivers a message to the connection handler.
     *
     * @param messageType message type
     */
    void sendMessageToHandler(SystemConnectorMessageType messageType);

    /**
     * Delivers a message to the connection handler.
     *
     * @param result   object to deliver to message handler
     * @param messageType message type
     */
    void sendMessageToHandler(SystemConnectorMessageType messageType, Object result);

    /**
     * Sets a handler presenting an object, which should receive messages from system connector.
     * @param handler message handler
     */
    void setConnectionHandler(SystemConnectorMessageHandler handler);

    /**
     * Gets the connector logger
     *
     * @return logger object
     */
    Logger getLogger();

    /**
     * Sets the logger
     *
     * @param logger Logger object
     */
    void setLogger(Logger logger);

    /**
     * Gets last operation time (read/write)
     *
     * @return The date of the last operation that was made
     */
    Date getLastOperationTime();

    /**
     * Gives the connector's current state. Unlike open, it declares no checked exceptions.
     */
    SystemConnectorState getState();

    /**
     * Declares no checked exception, so a failed write cannot reach the caller as one.
     */
    void writeBytesOnExecutor(byte[] bytes);
}
