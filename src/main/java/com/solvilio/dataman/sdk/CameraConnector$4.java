package com.solvilio.dataman.sdk;

class CameraConnector$4 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$4(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        // Shows the soft-trigger button as released.
        this.this$0.btnSoftTrigger.setSelected(false);
    }
}
