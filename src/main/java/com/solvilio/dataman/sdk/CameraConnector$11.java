package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;

/**
 * Answers a live-image command with the last preview frame, rotated and cropped, or with a blank
 * image when there is none.
 */
class CameraConnector$11 implements Runnable {
    final CameraConnector this$0;
    final int val$commandID;
    final int val$imageFormat;
    final int val$imageQuality;
    final int val$imageSize;

    CameraConnector$11(CameraConnector connector, int commandID, int imageFormat, int imageQuality, int imageSize) {
        this.this$0 = connector;
        this.val$commandID = commandID;
        this.val$imageFormat = imageFormat;
        this.val$imageQuality = imageQuality;
        this.val$imageSize = imageSize;
    }

    public void run() {
        Bitmap frame = null;
        if (this.this$0.partialView != null) {
            frame = this.this$0.partialView.getLastFrame();
        }

        float angle;
        // Orientation 1 rotates only when cameraOrientation270 is set. Orientations 2 and 3 and
        // any other value rotate by 270, 180 and 90 degrees.
        if (frame != null && this.this$0.partialView != null) {
            switch(this.this$0.partialView.theLastFrameOrientation) {
                case 1:
                    if (this.this$0.cameraOrientation270) {
                        angle = 0.0F;
                        frame = this.this$0.getRotatedBitmap(frame, angle);
                    }
                    break;
                case 2:
                    angle = 270.0F;
                    frame = this.this$0.getRotatedBitmap(frame, angle);
                    break;
                case 3:
                    angle = 180.0F;
                    frame = this.this$0.getRotatedBitmap(frame, angle);
                    break;
                default:
                    angle = 90.0F;
                    frame = this.this$0.getRotatedBitmap(frame, angle);
                    break;
            }

            // The crop is taken after rotation, so the middle portion is in the rotated frame's
            // axes.
            frame = this.this$0.getMiddlePortionOfBitmap(frame);
            this.this$0.processLiveImageConfig(this.val$commandID, frame, this.val$imageFormat, this.val$imageQuality, this.val$imageSize);
        } else {
            // A missing frame or view still yields a call, with a 1x1 ARGB image and imageSize 0.
            Bitmap blank = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            this.this$0.processLiveImageConfig(this.val$commandID, blank, this.val$imageFormat, this.val$imageQuality, 0);
        }

    }
}
