package com.solvilio.dataman.sdk;

import android.view.KeyEvent;
import android.view.View;

class CameraConnector$15$1 implements View.OnKeyListener {
    final CameraConnector$15 this$1;

    CameraConnector$15$1(CameraConnector$15 outer) {
        this.this$1 = outer;
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Volume keys act as hardware trigger
        if (event.getKeyCode() != 25 && event.getKeyCode() != 24) {
            return false;
        } else {
            // Only key-up (ACTION_UP, 1) acts: a release starts a scan when idle and cancels a
            // running one. Key-down is still consumed by returning true.
            if (event.getAction() == 1) {
                if (!this.this$1.this$0.isScanning) {
                    this.this$1.this$0.attachScanner(false);
                } else {
                    this.this$1.this$0.cancelScanner();
                }
            }

            return true;
        }
    }
}
