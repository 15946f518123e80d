package com.solvilio.dataman.sdk;

import android.os.Handler;

class CameraConnector$8 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$8(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        Handler handler = new Handler();
        // Waits 100 ms while the camera is not yet initialized, and otherwise runs at once.
        handler.postDelayed(new CameraConnector$8$1(this), this.this$0.solvilioCameraManager.cameraInitialized ? 0L : 100L);
    }
}
