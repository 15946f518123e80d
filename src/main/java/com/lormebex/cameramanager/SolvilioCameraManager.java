package com.lormebex.cameramanager;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.util.Timer;

public abstract class SolvilioCameraManager {

    public static float currentFPS = 0;
    public abstract float[] getExposureCompensationRange();
    public static int mDesiredWidth = 1280;
    public static int mDesiredHeight = 720;
    public static boolean USE_FRONT_CAMERA = false;

    public static int REFOCUSING_DELAY = 3000;

    public static boolean refocusingActive = false;

    public boolean cameraInitialized = false;

    public boolean previewing;

    float activeExposure = Float.NaN;

    public Resources resources;
    public WindowManager windowManager;
    public Timer focusTimer;

    CameraStateCallback cameraStateCallback;

    public SolvilioCameraManager(WindowManager windowManager, Resources resources) {
        this.windowManager = windowManager;
        this.resources = resources;
    }

    public interface CameraStateCallback {
        void onOpened();
        void onFailedToOpen(RuntimeException e);
    }

    /**
     * Posts to the main looper so the callback always runs on the UI thread, whatever thread
     * reports the error. The callback is read when the runnable runs, so a null callback at that
     * moment is skipped.
     */
    void onOpenError(final RuntimeException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraStateCallback != null) {
                    cameraStateCallback.onFailedToOpen(e);
                }
            }
        });
    }

    /**
     * Same main-thread delivery as onOpenError, with the same null check at run time.
     */
    void onOpenSuccess() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraStateCallback != null) {
                    cameraStateCallback.onOpened();
                }
            }
        });
    }

    /**
     * Only stores the callback that onOpenSuccess and onOpenError later deliver.
     */
    public void openDriver(Activity activity, AutoFitTextureView textureView, CameraStateCallback callback) {
        this.cameraStateCallback = callback;
    }
    public abstract void closeDriver();
    public abstract void startPreview();
    public abstract void stopPreview();

    /**
     * refocusingActive is static, so this stops refocusing for every instance. A cancelled
     * java.util.Timer cannot be scheduled again, so restarting needs a new focusTimer.
     */
    public void stopFocusing() {
        if (!refocusingActive)
            return;
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer.purge();
        }
        refocusingActive = false;
    }
    public abstract void startFocusing();
    public abstract void setTorch(boolean state);
    public abstract boolean isTorchAvailable();
    public abstract void requestPreviewFrame(Handler handler, int previewFrameMessage);
    public abstract Point getCurrentResolution();
    public abstract void setExposureCompensation(float compensation);
    public abstract void setZoom(int zoom, boolean animate);
    public abstract int getMaxZoom();
    /**
     * These fields are static, so the new size applies to all managers.
     */
    public void setDesiredPreviewSize(int desiredWidth, int desiredHeight) {
        mDesiredWidth = desiredWidth;
        mDesiredHeight = desiredHeight;
    }

    /**
     * Reads only the first width*height bytes of data, one byte per pixel, so data must hold at
     * least that many. Example: byte 0x80 gives 0x80 * 0x010101 = 0x808080, and the pixel becomes
     * opaque 0xFF808080.
     */
    public Bitmap renderCroppedGreyscaleBitmap(byte[] data, int width, int height) {
        int[] pixels = new int[width * height];
        int rowStartIdx = 0;
        int rowEndIdx = 0;

        for (int y = 0; y < height; y++) {
            rowStartIdx = (y) * width;
            rowEndIdx = rowStartIdx + width;
            for (int x = rowStartIdx; x < rowEndIdx; x++) {
                int gray = data[x] & 0xff;
                pixels[x] = 0xff000000 | (gray * 0x00010101);
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;

    }

}
