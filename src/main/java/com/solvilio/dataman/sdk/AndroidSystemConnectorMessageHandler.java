package com.solvilio.dataman.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Sends notifications to the UI thread.
 */
public class AndroidSystemConnectorMessageHandler extends SystemConnectorMessageHandler {

    /**
     * Create a handler that forwards the read/write stream notifications to the UI thread.
     * @param handler The target to which the notifications will be forwarded.
     */
    public AndroidSystemConnectorMessageHandler(Handler handler) {
        super(handler);
    }

    public void sendMessageToHandler(SystemConnectorMessageType type) {
        if(messageHandler != null) {
            Message.obtain((Handler)messageHandler, type.getCode()).sendToTarget();
        }
    }

    public void sendMessageToHandler(SystemConnectorMessageType type, Object obj) {
        if(messageHandler != null) {
            Message.obtain((Handler)messageHandler, type.getCode(), obj).sendToTarget();
        }
    }
}
