package com.solvilio.dataman.sdk;

import java.util.Arrays;

class AbstractSystemConnector$ReaderTask implements Runnable {
    final AbstractSystemConnector connector;
    private volatile boolean running;

    AbstractSystemConnector$ReaderTask(AbstractSystemConnector connector) {
        this.connector = connector;
        this.running = false;
    }

    void forceStop() {
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void run() {
        byte[] buffer = new byte[16384];
        this.running = true;
        this.connector.log("ReaderThread.run", "Starting main loop...");

        while(this.running && !Thread.interrupted()) {
            int bytesRead;
            if((bytesRead = this.connector.read(buffer, 0, buffer.length)) == -1) {
                this.connector.log("ReaderThread.run", "Stream closed");
                this.running = false;

                this.connector.close();
                break;
            }

            if(bytesRead == 0) {
                this.connector.log("ReaderThread.run", "0 bytes read");
            } else {
                synchronized(this.connector.lockObject) {
                    if(!this.connector.sessionClosing.get()) {
                        byte[] message = Arrays.copyOf(buffer, bytesRead);
                        this.connector.sendMessageToHandler(SystemConnectorMessageType.READ, message);
                    } else {
                        this.running = false;
                    }
                }
            }
        }
    }
}
