package com.lormebex.cameramanager;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The manager on the legacy android.hardware.Camera API. Opening is synchronous, so getMaxZoom
 * is valid right after openDriver; frames come from the preview callback in the camera's NV21
 * format, whose first width*height bytes are the luminance.
 */
@SuppressWarnings("deprecation")
public class CameraManager extends SolvilioCameraManager {

    public Camera camera;
    private Point previewSize;

    public CameraManager(WindowManager windowManager, Resources resources) {
        super(windowManager, resources);
    }

    /**
     * Opens the first camera facing as USE_FRONT_CAMERA asks (else camera 0), picks the supported
     * preview size closest to the desired one, and reports through the callback.
     */
    @Override
    public void openDriver(Activity activity, AutoFitTextureView textureView, CameraStateCallback callback) {
        super.openDriver(activity, textureView, callback);
        try {
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == USE_FRONT_CAMERA) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (best == null || Math.abs(size.width - mDesiredWidth) + Math.abs(size.height - mDesiredHeight)
                        < Math.abs(best.width - mDesiredWidth) + Math.abs(best.height - mDesiredHeight)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            previewSize = new Point(best.width, best.height);
            if (!Float.isNaN(activeExposure)) {
                setExposureCompensation(activeExposure);
            }
            setCameraDisplayOrientation(cameraId, camera);
            if (textureView != null && textureView.getSurfaceTexture() != null) {
                camera.setPreviewTexture(textureView.getSurfaceTexture());
            }
            cameraInitialized = true;
            onOpenSuccess();
        } catch (IOException | RuntimeException e) {
            closeDriver();
            onOpenError(e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e));
        }
    }

    /**
     * Turns the preview upright for the display's rotation (mirrored for a front camera) and
     * keeps the rotation that makes frames upright.
     */
    public void setCameraDisplayOrientation(int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        frameRotation = uprightRotation(info.orientation, front);
        camera.setDisplayOrientation(front ? (360 - frameRotation) % 360 : frameRotation);
    }

    @Override
    public void closeDriver() {
        stopFocusing();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
        cameraInitialized = false;
    }

    @Override
    public void startPreview() {
        if (camera == null) {
            return;
        }
        final Point size = previewSize;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                handFrame(data, size.x, size.y);
            }
        });
        camera.startPreview();
        previewing = true;
    }

    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        previewing = false;
    }

    /**
     * Asks for a focus every REFOCUSING_DELAY ms until stopFocusing.
     */
    @Override
    public void startFocusing() {
        if (camera == null || refocusingActive) {
            return;
        }
        focusTimer = new Timer();
        focusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Camera current = camera;
                    if (current != null) {
                        current.autoFocus(null);
                    }
                } catch (RuntimeException e) {
                    // a focus that can't start now is tried again at the next tick
                }
            }
        }, 0, REFOCUSING_DELAY);
        refocusingActive = true;
    }

    @Override
    public void setTorch(boolean state) {
        if (!isTorchAvailable()) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(state ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    @Override
    public boolean isTorchAvailable() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public void requestPreviewFrame(Handler handler, int previewFrameMessage) {
        previewMessage = previewFrameMessage;
        previewHandler = handler;
    }

    /**
     * The preview size as the display shows it (width and height swapped for a quarter turn), or
     * null while closed.
     */
    @Override
    public Point getCurrentResolution() {
        if (previewSize == null) {
            return null;
        }
        return frameRotation % 180 == 0 ? new Point(previewSize) : new Point(previewSize.y, previewSize.x);
    }

    /**
     * Kept for the next open as well; the camera gets the nearest index in its range.
     */
    @Override
    public void setExposureCompensation(float compensation) {
        activeExposure = compensation;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int index = Math.round(compensation);
        index = Math.max(parameters.getMinExposureCompensation(), Math.min(parameters.getMaxExposureCompensation(), index));
        parameters.setExposureCompensation(index);
        camera.setParameters(parameters);
    }

    /**
     * {min, max} exposure compensation index; {0, 0} while closed.
     */
    @Override
    public float[] getExposureCompensationRange() {
        if (camera == null) {
            return new float[]{0, 0};
        }
        Camera.Parameters parameters = camera.getParameters();
        return new float[]{parameters.getMinExposureCompensation(), parameters.getMaxExposureCompensation()};
    }

    /**
     * zoom in percent (100 = none): the largest supported ratio not above it.
     */
    @Override
    public void setZoom(int zoom, boolean animate) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        List<Integer> ratios = parameters.getZoomRatios();
        int index = 0;
        while (index + 1 < ratios.size() && ratios.get(index + 1) <= zoom) {
            index++;
        }
        if (animate && parameters.isSmoothZoomSupported()) {
            camera.startSmoothZoom(index);
        } else {
            parameters.setZoom(index);
            camera.setParameters(parameters);
        }
    }

    /**
     * Percent; 100 when the camera can't zoom, -1 while closed.
     */
    @Override
    public int getMaxZoom() {
        if (camera == null) {
            return -1;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return 100;
        }
        return parameters.getZoomRatios().get(parameters.getMaxZoom());
    }
}
