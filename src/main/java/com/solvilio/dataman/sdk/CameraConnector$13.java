package com.solvilio.dataman.sdk;

class CameraConnector$13 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$13(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        // Stops decoding but leaves the scanner open.
        this.this$0.toggleDecoder(false);
    }
}
