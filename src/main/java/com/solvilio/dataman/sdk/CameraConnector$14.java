package com.solvilio.dataman.sdk;

class CameraConnector$14 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$14(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        // Closes only the scanner. Views and the camera driver are left as they are.
        this.this$0.closeScanner();
    }
}
