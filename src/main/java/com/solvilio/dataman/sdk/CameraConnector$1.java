package com.solvilio.dataman.sdk;

class CameraConnector$1 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$1(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        // With a software trigger or a kept paused preview, only decoding stops. Otherwise the
        // whole scan is cancelled.
        if (!this.this$0.param_useSWTrigger && !this.this$0.param_keepPausedPreview) {
            this.this$0.cancelScanner();
        } else {
            this.this$0.toggleDecoder(false);
        }

    }
}
