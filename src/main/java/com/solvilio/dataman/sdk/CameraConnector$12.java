package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;

import com.lormebex.BarcodeScanner.MWResult;

import java.util.ArrayList;

/**
 * Fills slot 0 of lastImageArray with the configured image. It uses the decoded frame when there
 * is a result and the latest frame otherwise.
 */
class CameraConnector$12 implements Runnable {
    final CameraConnector this$0;
    final boolean val$imageScanning;
    final ArrayList val$lastImageArray;
    final MWResult val$result;

    CameraConnector$12(CameraConnector connector, MWResult result, boolean imageScanning, ArrayList lastImageArray) {
        this.this$0 = connector;
        this.val$result = result;
        this.val$imageScanning = imageScanning;
        this.val$lastImageArray = lastImageArray;
    }

    public void run() {
        Bitmap frame = null;
        if (this.this$0.partialView != null) {
            if (this.val$result != null) {
                frame = this.this$0.partialView.getLastDecodedFrame();
            } else {
                frame = this.this$0.partialView.getLastFrame();
            }
        }

        float angle;
        if (frame != null && this.this$0.partialView != null) {
            // Image-scanning frames are used as they are. Only camera frames get rotation and the
            // middle crop.
            if (!this.val$imageScanning) {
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

                frame = this.this$0.getMiddlePortionOfBitmap(frame);
            }

            // set(0, ...) needs slot 0 to exist already, because ArrayList.set throws on an empty
            // list.
            synchronized(this.this$0.imageLockObj) {
                this.val$lastImageArray.set(0, this.this$0.processImageConfig(frame, this.this$0.param_imageFormat, this.this$0.param_jpegQuality, this.this$0.param_imageSize));
            }
        } else {
            // Without a frame or view, a 1x1 ARGB placeholder is stored with imageSize 0, so slot
            // 0 is still overwritten.
            Bitmap blank = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            synchronized(this.this$0.imageLockObj) {
                this.val$lastImageArray.set(0, this.this$0.processImageConfig(blank, this.this$0.param_imageFormat, this.this$0.param_jpegQuality, 0));
            }
        }

    }
}
