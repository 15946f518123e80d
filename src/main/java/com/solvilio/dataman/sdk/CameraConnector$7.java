package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

class CameraConnector$7 implements DialogInterface.OnShowListener {
    final CameraConnector this$0;

    CameraConnector$7(CameraConnector connector) {
        this.this$0 = connector;
    }

    /**
     * Wires the preview container, trigger and close button once the dialog is visible.
     */
    public void onShow(DialogInterface dialog) {
        if (this.this$0.partialView != null) {
            this.this$0.partialView.setPreviewContainer(this.this$0.previewContainer);
        }

        // The soft trigger is passed on in either mode. Its button is visible only with a software
        // trigger and gone for a kept paused preview.
        if (this.this$0.partialView != null && (this.this$0.param_useSWTrigger || this.this$0.param_keepPausedPreview)) {
            this.this$0.partialView.setSoftTrigger(this.this$0.softTrigger);
            if (this.this$0.btnSoftTrigger != null) {
                this.this$0.btnSoftTrigger.setVisibility(this.this$0.param_useSWTrigger ? View.VISIBLE : View.GONE);
            }
        }

        if (this.this$0.partialView != null) {
            this.this$0.partialView.startPartialScanner();
        }

        // A non-null hwTriggerListenerView means the hardware trigger was set up. The same
        // listener then goes on previewContainer, so the dialog's container receives the volume
        // keys.
        if (this.this$0.hwTriggerListenerView != null) {
            this.this$0.previewContainer.setOnKeyListener(this.this$0.hwTriggerListener);
            this.this$0.previewContainer.setFocusableInTouchMode(true);
            this.this$0.previewContainer.requestFocus();
        }

        // The timeout progress bar and the camera readings apply only without a software trigger.
        if (!this.this$0.param_useSWTrigger) {
            if (this.this$0.partialView != null) {
                this.this$0.partialView.resetProgressBar(this.this$0.param_timeout);
            }

            ((Activity)this.this$0.mContext).runOnUiThread(new CameraConnector$7$1(this));
        }

        if (this.this$0.partialView != null && this.this$0.partialView.closeButton != null) {
            this.this$0.partialView.closeButton.setOnClickListener(new CameraConnector$7$2(this));
        }

    }
}
