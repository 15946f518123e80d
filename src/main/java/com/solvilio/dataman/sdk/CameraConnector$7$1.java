package com.solvilio.dataman.sdk;

import android.os.Handler;

class CameraConnector$7$1 implements Runnable {
    final CameraConnector$7 this$1;

    CameraConnector$7$1(CameraConnector$7 outer) {
        this.this$1 = outer;
    }

    public void run() {
        Handler handler = new Handler();
        // Waits 100 ms while the camera is not yet initialized, and otherwise runs at once.
        handler.postDelayed(new CameraConnector$7$1$1(this), this.this$1.this$0.solvilioCameraManager.cameraInitialized ? 0L : 100L);
    }
}
