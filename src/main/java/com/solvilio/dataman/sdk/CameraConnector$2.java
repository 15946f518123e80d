package com.solvilio.dataman.sdk;

class CameraConnector$2 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$2(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        // The scanner closes and the views reset before the camera driver is closed.
        this.this$0.closeScanner();
        if (this.this$0.partialView != null) {
            this.this$0.partialView.resetScannerViews();
        }

        this.this$0.solvilioCameraManager.closeDriver();
    }
}
