package com.solvilio.dataman.sdk;

import android.os.Handler;

class CameraConnector$9 implements Runnable {
    final CameraConnector this$0;
    final boolean val$toggle;

    CameraConnector$9(CameraConnector connector, boolean toggle) {
        this.this$0 = connector;
        this.val$toggle = toggle;
    }

    public void run() {
        Handler handler = new Handler();
        // The flash change is posted 1 ms later instead of being run inside this task.
        handler.postDelayed(new CameraConnector$9$1(this), 1L);
    }
}
