package com.solvilio.dataman.sdk;

import android.view.View;

class CameraConnector$8$1$1 implements View.OnClickListener {
    final CameraConnector$8$1 this$2;

    CameraConnector$8$1$1(CameraConnector$8$1 outer) {
        this.this$2 = outer;
    }

    public void onClick(View view) {
        // The close button cancels the scan.
        this.this$2.this$1.this$0.cancelScanner();
    }
}
