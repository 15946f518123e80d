package com.solvilio.dataman.sdk;

class CameraConnector$19 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$19(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        // Attaches the scanner with the flag true; CameraConnector$20 passes false.
        this.this$0.attachScanner(true);
    }
}
