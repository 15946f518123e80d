package com.lormebex.cameramanager;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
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

    // The handler and message number of the latest requestPreviewFrame; every frame goes there.
    volatile Handler previewHandler;
    volatile int previewMessage;
    // Clockwise degrees that turn a frame upright on the display; set when the camera opens.
    int frameRotation = 0;
    private volatile byte[] lastFrame;
    private volatile int lastFrameWidth;
    private volatile int lastFrameHeight;
    private boolean captureFullSize = true;
    private int captureFormat = 1;
    private int captureQuality = 50;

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

    public void toggleFlash(boolean state) {
        setTorch(state);
    }
    public abstract boolean isTorchAvailable();
    public abstract void requestPreviewFrame(Handler handler, int previewFrameMessage);
    public abstract Point getCurrentResolution();
    public abstract void setExposureCompensation(float compensation);
    public abstract void setZoom(int zoom, boolean animate);
    public abstract int getMaxZoom();
    /**
     * Keeps the frame as the last one and hands it to the latest handler: what = the number given
     * to requestPreviewFrame, obj = the frame (width*height luminance bytes first), arg1/arg2 =
     * width/height.
     */
    void handFrame(byte[] frame, int width, int height) {
        lastFrame = frame;
        lastFrameWidth = width;
        lastFrameHeight = height;
        Handler handler = previewHandler;
        if (handler != null) {
            handler.obtainMessage(previewMessage, width, height, frame).sendToTarget();
        }
    }

    /**
     * Clockwise degrees that turn a frame of a camera with this sensor orientation upright on the
     * display as it is now rotated. Example: back camera at 90 with the display at ROTATION_90
     * gives 0.
     */
    int uprightRotation(int sensorOrientation, boolean front) {
        int display = displayDegrees();
        return front ? (sensorOrientation + display) % 360 : (sensorOrientation - display + 360) % 360;
    }

    int displayDegrees() {
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /**
     * A new upright copy of a result's image. imageOrientation 0 means the image is upright as it
     * is (a loaded picture); otherwise it is a camera frame and imageOrientationAngle is the
     * sensor's angle, corrected here for the display's rotation. Null without an image.
     */
    public Bitmap getLastImage(int imageOrientation, float imageOrientationAngle, Bitmap image) {
        if (image == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (imageOrientation != 0) {
            matrix.postRotate((imageOrientationAngle - displayDegrees() + 360) % 360);
        }
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * The latest frame, upright, encoded as setAutoCapture asked (JPEG at quality 50, full size,
     * until then); null before the first frame.
     */
    public byte[] getLastImageInByteArray() {
        byte[] frame = lastFrame;
        if (frame == null) {
            return null;
        }
        Bitmap bitmap = renderCroppedGreyscaleBitmap(frame, lastFrameWidth, lastFrameHeight);
        Matrix matrix = new Matrix();
        matrix.postRotate(frameRotation);
        if (!captureFullSize) {
            matrix.postScale(0.5f, 0.5f);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (captureFormat == 0) {
            return greyBmp(bitmap);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(captureFormat == 2 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, captureQuality, out);
        return out.toByteArray();
    }

    /**
     * Sets how getLastImageInByteArray encodes the frame: format 0 BMP, 1 JPEG, 2 PNG; half size
     * unless fullSize. The manager cannot answer commandId; the connector does.
     */
    public void setAutoCapture(boolean enabled, int commandId, boolean fullSize, int format, int quality) {
        if (enabled) {
            captureFullSize = fullSize;
            captureFormat = format;
            captureQuality = quality;
        }
    }

    /**
     * An 8-bit BMP with a grey palette, rows bottom-up, each padded to 4 bytes.
     */
    private static byte[] greyBmp(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight(), row = (width + 3) & ~3;
        int offset = 14 + 40 + 1024, size = offset + row * height;
        java.nio.ByteBuffer bmp = java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(offset);
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 8).putInt(0)
                .putInt(row * height).putInt(2835).putInt(2835).putInt(256).putInt(0);
        for (int i = 0; i < 256; i++) {
            bmp.putInt(i * 0x010101);
        }
        int[] pixels = new int[width];
        for (int y = height - 1; y >= 0; y--) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < row; x++) {
                bmp.put(x < width ? (byte) (pixels[x] & 0xFF) : 0);
            }
        }
        return bmp.array();
    }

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
