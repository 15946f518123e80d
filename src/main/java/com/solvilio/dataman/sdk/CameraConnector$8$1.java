package com.solvilio.dataman.sdk;

import android.graphics.Point;
import android.view.Display;

class CameraConnector$8$1 implements Runnable {
    final CameraConnector$8 this$1;

    CameraConnector$8$1(CameraConnector$8 outer) {
        this.this$1 = outer;
    }

    public void run() {
        // Uses the same resolution fallback and portrait swap as the dialog path. It is skipped
        // with a software trigger or when there is no container.
        if (this.this$1.this$0.partialView != null && this.this$1.this$0.previewContainer != null && !this.this$1.this$0.param_useSWTrigger) {
            this.this$1.this$0.toggleFlash(this.this$1.this$0.isInternalLightEnabled());
            this.this$1.this$0.cameraResolution = this.this$1.this$0.solvilioCameraManager.getCurrentResolution();
            Display display = this.this$1.this$0.previewContainer.getDisplay();
            if (this.this$1.this$0.cameraResolution == null) {
                if (display != null && display.getRotation() == 0) {
                    this.this$1.this$0.cameraResolution = new Point(720, 1280);
                } else {
                    this.this$1.this$0.cameraResolution = new Point(1280, 720);
                }
            } else if (display != null && display.getRotation() == 0) {
                // Portrait display: swap width and height
                this.this$1.this$0.cameraResolution = new Point(this.this$1.this$0.cameraResolution.y, this.this$1.this$0.cameraResolution.x);
            }

            if (this.this$1.this$0.partialView != null) {
                this.this$1.this$0.cameraFOV = this.this$1.this$0.partialView.getCameraFOV();
            }
        }

        // The close-button listener is attached even when the block above was skipped.
        if (this.this$1.this$0.partialView != null && this.this$1.this$0.partialView.closeButton != null) {
            this.this$1.this$0.partialView.closeButton.setOnClickListener(new CameraConnector$8$1$1(this));
        }

    }
}
