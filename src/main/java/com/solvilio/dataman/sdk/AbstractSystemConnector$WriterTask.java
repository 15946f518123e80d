package com.solvilio.dataman.sdk;

class AbstractSystemConnector$WriterTask implements Runnable {
    final AbstractSystemConnector connector;
    private final byte[] data;
    private final int offset;
    private final int length;

    AbstractSystemConnector$WriterTask(AbstractSystemConnector connector, byte[] data, int offset, int length) {
        this.connector = connector;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public void run() {
        synchronized(this.connector.lockObject) {
            if(this.connector.sessionClosing.get()) {
                return;
            }

            try {
                this.connector.writeBytes(this.data, this.offset, this.length);
            } catch (Exception e) {
                this.connector.sendMessageToHandler(SystemConnectorMessageType.WRITE_ERROR, e);
            }

        }
    }
}
