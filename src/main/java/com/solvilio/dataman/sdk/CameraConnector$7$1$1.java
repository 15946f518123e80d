package com.solvilio.dataman.sdk;

import android.graphics.Point;
import android.view.Display;

class CameraConnector$7$1$1 implements Runnable {
    final CameraConnector$7$1 this$2;

    CameraConnector$7$1$1(CameraConnector$7$1 outer) {
        this.this$2 = outer;
    }

    /**
     * Runs only while the dialog's previewContainer exists. By this point the dialog may already
     * have been dismissed.
     */
    public void run() {
        if (this.this$2.this$1.this$0.previewContainer != null) {
            Display display = this.this$2.this$1.this$0.previewContainer.getDisplay();
            if (this.this$2.this$1.this$0.partialView != null) {
                this.this$2.this$1.this$0.toggleFlash(this.this$2.this$1.this$0.isInternalLightEnabled());
            }

            this.this$2.this$1.this$0.cameraResolution = this.this$2.this$1.this$0.solvilioCameraManager.getCurrentResolution();
            // With no resolution reported, it falls back to 720x1280 in rotation 0 and 1280x720
            // otherwise. That keeps width and height matched to the display.
            if (this.this$2.this$1.this$0.cameraResolution == null) {
                if (display != null && display.getRotation() == 0) {
                    this.this$2.this$1.this$0.cameraResolution = new Point(720, 1280);
                } else {
                    this.this$2.this$1.this$0.cameraResolution = new Point(1280, 720);
                }
            } else if (display != null && display.getRotation() == 0) {
                // Portrait display: swap width and height
                this.this$2.this$1.this$0.cameraResolution = new Point(this.this$2.this$1.this$0.cameraResolution.y, this.this$2.this$1.this$0.cameraResolution.x);
            }

            // The field of view is read after the resolution is settled.
            if (this.this$2.this$1.this$0.partialView != null) {
                this.this$2.this$1.this$0.cameraFOV = this.this$2.this$1.this$0.partialView.getCameraFOV();
            }
        }

    }
}
