package com.solvilio.dataman.sdk;

class CameraConnector$20 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$20(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        // Attaches the scanner with the flag false.
        this.this$0.attachScanner(false);
    }
}
