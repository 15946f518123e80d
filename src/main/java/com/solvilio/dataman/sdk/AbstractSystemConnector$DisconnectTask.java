package com.solvilio.dataman.sdk;

public class AbstractSystemConnector$DisconnectTask implements Runnable {
    final AbstractSystemConnector connector;

    protected AbstractSystemConnector$DisconnectTask(AbstractSystemConnector connector) {
        this.connector = connector;
    }

    public void run() {
        synchronized(this.connector.lockObject) {
            if(this.connector.connectionState != SystemConnectorState.Closing) {
                return;
            }

            this.connector.log("Connection.disconnect", "Disconnecting...");

            Exception ex = null;
            try {
                this.connector.disconnectImpl();
            } catch (Exception e) {
                // Failures are only logged; disconnecting goes on.
                ex = e;
            }

            if(ex != null) {
                this.connector.log("Connection.disconnect", "Exception occurred: " + ex.getMessage());
            }

            if(this.connector.readerTask != null && this.connector.readerTask.isRunning()) {
                this.connector.readerTask.forceStop();
                this.connector.readerTask = null;
            }

            this.connector.connectionState = SystemConnectorState.Closed;
            this.connector.sendMessageToHandler(SystemConnectorMessageType.DISCONNECTED);
        }

        this.connector.log("Connection.disconnect", "Disconnection succeeded.");
    }
}
