package com.solvilio.dataman.sdk;

class CameraConnector$9$1 implements Runnable {
    final CameraConnector$9 this$1;

    CameraConnector$9$1(CameraConnector$9 outer) {
        this.this$1 = outer;
    }

    public void run() {
        // partialView may already be null by the time this delayed task runs.
        if (this.this$1.this$0.partialView != null) {
            this.this$1.this$0.partialView.turnFlash_ON_OFF(this.this$1.val$toggle);
        }

    }
}
