package com.solvilio.dataman.sdk;

import android.content.DialogInterface;

class CameraConnector$6 implements DialogInterface.OnDismissListener {
    final CameraConnector this$0;

    CameraConnector$6(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void onDismiss(DialogInterface dialog) {
        // The key listener comes off previewContainer only when the hardware trigger was set up,
        // matching onShow.
        if (this.this$0.hwTriggerListenerView != null) {
            this.this$0.previewContainer.setOnKeyListener(null);
            this.this$0.previewContainer.setFocusableInTouchMode(false);
        }

        this.this$0.cancelScanner();
        this.this$0.previewContainer = null;
        this.this$0.fullScreenScanner = null;
    }
}
