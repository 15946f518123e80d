package com.solvilio.dataman.sdk;

class CameraConnector$21 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$21(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        // Cancels the current scan.
        this.this$0.cancelScanner();
    }
}
