package com.solvilio.dataman.sdk;

import android.view.View;

class CameraConnector$5 implements View.OnClickListener {
    final CameraConnector this$0;

    CameraConnector$5(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void onClick(View view) {
        // The button flips decoding: when selected it turns decoding off, and when unselected it
        // turns it on.
        this.this$0.toggleDecoder(!this.this$0.btnSoftTrigger.isSelected());
    }
}
