package com.solvilio.dataman.sdk;

import android.view.View;

class CameraConnector$7$2 implements View.OnClickListener {
    final CameraConnector$7 this$1;

    CameraConnector$7$2(CameraConnector$7 outer) {
        this.this$1 = outer;
    }

    public void onClick(View view) {
        // The close button cancels the scan.
        this.this$1.this$0.cancelScanner();
    }
}
