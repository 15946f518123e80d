package com.solvilio.dataman.sdk;

/**
 * Represents message handler for delivering SystemConnector message to according message handlers
 * It is used in SystemConnectors only in order to support different client handlers and be
 * independent from the real implementation
 */
abstract class SystemConnectorMessageHandler {

    /**
     * Typed as Object, so subclasses define what kind of handler it holds.
     */
    protected Object messageHandler;

    /**
     * Package-private, so only classes in this package can create handlers.
     */
    SystemConnectorMessageHandler(Object messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Delivers object message to real handler object
     *
     * @param messageType  message type
     */
    public abstract void sendMessageToHandler(SystemConnectorMessageType messageType, Object result);

    /**
     * Delivers null object message to real handler object
     *
     * @param messageType message type
     */
    public abstract void sendMessageToHandler(SystemConnectorMessageType messageType);
}
