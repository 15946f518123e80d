package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.view.ViewGroup;

class CameraConnector$15 implements Runnable {
    final CameraConnector this$0;

    CameraConnector$15(CameraConnector connector) {
        this.this$0 = connector;
    }

    public void run() {
        this.this$0.hwTriggerListener = new CameraConnector$15$1(this);

        // This assumes mContext is an Activity. If the content lookup throws, the same id is
        // looked up through the window's decor view.
        try {
            this.this$0.hwTriggerListenerView = (ViewGroup)((Activity)this.this$0.mContext).findViewById(android.R.id.content);
        } catch (Exception e) {
            this.this$0.hwTriggerListenerView = (ViewGroup)((Activity)this.this$0.mContext).getWindow().getDecorView().findViewById(android.R.id.content);
        }

        // Key events reach the listener only on a focused view, so the view is made focusable and
        // focused. hwTriggerListenerAdded is set only when a view was found.
        if (this.this$0.hwTriggerListenerView != null) {
            this.this$0.hwTriggerListenerView.setOnKeyListener(this.this$0.hwTriggerListener);
            this.this$0.hwTriggerListenerView.setFocusableInTouchMode(true);
            this.this$0.hwTriggerListenerView.requestFocus();
            this.this$0.hwTriggerListenerAdded = true;
        }

    }
}
