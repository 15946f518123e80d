package com.solvilio.dataman.sdk;

class CameraConnector$17 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$17(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        if (this.this$0.partialView != null) {
            // Re-applies zoom for the current attach state. It is skipped once partialView is
            // null.
            this.this$0.partialView.updateZoom(this.this$0.isPreviewAttached);
        }

    }
}
