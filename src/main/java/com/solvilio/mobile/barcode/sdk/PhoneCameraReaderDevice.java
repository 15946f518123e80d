/*
 * Backs a reader with the phone's own camera. Each constructor passes its arguments straight to
 * the matching DataMan camera factory, and the longer constructors add, in turn, a container view,
 * a camera resolution path and a profile name. The camera is treated as always present, so
 * availability is fixed and there is nothing to listen for.
 */
package com.solvilio.mobile.barcode.sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.DataManSystem;

/**
 * Implements reader that uses phone camera to read.
 */
class PhoneCameraReaderDevice extends ReaderDevice {


    PhoneCameraReaderDevice(Context ctx, int cameraMode, int previewOptions) {
        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, cameraMode, previewOptions));
    }

    PhoneCameraReaderDevice(Context ctx, int cameraMode, int previewOptions, ViewGroup containerView) {
        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, cameraMode, previewOptions, containerView));
    }

    PhoneCameraReaderDevice(Context ctx, int cameraMode, int previewOptions, ViewGroup containerView, String cameraResolutionPath) {
        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, cameraMode, previewOptions, containerView, cameraResolutionPath));
    }

    PhoneCameraReaderDevice(Context ctx, int cameraMode, int previewOptions, ViewGroup containerView, String cameraResolutionPath, String profileName) {
        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, cameraMode, previewOptions, containerView, cameraResolutionPath, profileName));
    }

    @Override
    protected void connectImpl() {
        dms.connect();
    }

    @Override
    public ReaderDevice.Availability getAvailability() {
        return ReaderDevice.Availability.AVAILABLE;
    }

    @Override
    public boolean startAvailabilityListening() {
        // Returns false because no availability events are sent for the camera, and
        // stopAvailabilityListening has nothing to undo.
        return false;
    }

    @Override
    public void stopAvailabilityListening() {
    }
}
