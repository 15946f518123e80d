package com.solvilio.dataman.sdk;

import android.app.Activity;

class CameraConnector$3 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$3(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        // Full teardown. Beyond closing the scanner and driver, it also unregisters the lifecycle
        // callbacks.
        this.this$0.closeScanner();
        if (this.this$0.partialView != null) {
            this.this$0.partialView.resetScannerViews();
        }

        ((Activity)this.this$0.mContext).getApplication().unregisterActivityLifecycleCallbacks(this.this$0);
        this.this$0.solvilioCameraManager.closeDriver();
        // Cleared last. Other tasks check partialView for null before using it.
        this.this$0.partialView = null;
    }
}
