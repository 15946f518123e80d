/*
 * Runs one camera through the camera2 API. openDriver chooses the camera and YUV size, sets
 * frameRotation, starts a background HandlerThread and opens the device asynchronously; onOpened
 * there sets cameraInitialized and calls onOpenSuccess. startPreview builds a preview request
 * aimed at the texture surface and the ImageReader, and once the session is configured it makes
 * that request repeating. Torch, exposure and zoom edit that one shared request builder and resend
 * it through repeat; they also keep their values in fields that the next startPreview reapplies.
 * Reader frames are packed to luminance bytes and passed to handFrame on the background thread.
 */
package com.lormebex.cameramanager;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The manager on the camera2 API. The camera's characteristics (and so getMaxZoom) are read in
 * openDriver; the device opens on a background thread and reports onOpenSuccess from there.
 * startPreview makes a session that feeds the texture view and a YUV ImageReader, whose
 * luminance plane is handed on as the frame.
 */
public class Camera2SolvilioCameraManager extends SolvilioCameraManager {

    /**
     * The platform camera service, not this package's CameraManager class.
     */
    private final android.hardware.camera2.CameraManager cameraManager;
    /**
     * Null until openDriver; torch, exposure range and zoom limits all read from it.
     */
    private CameraCharacteristics characteristics;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    /**
     * Created by startPreview and edited by every setter; null before the first preview and after
     * closeDriver.
     */
    private CaptureRequest.Builder request;
    private ImageReader imageReader;
    private AutoFitTextureView textureView;
    /**
     * Fixed in openDriver; it sizes the reader, the texture buffer and getCurrentResolution.
     */
    private Size previewSize;
    private HandlerThread thread;
    /**
     * Camera, reader and capture callbacks all run on this thread's looper, so handFrame runs here
     * too.
     */
    private Handler background;
    private boolean torch = false;
    /**
     * Percent, where 100 means no zoom; kept so that startPreview can reapply it.
     */
    private int zoom = 100;

    public Camera2SolvilioCameraManager(WindowManager windowManager, Resources resources,
                                        android.hardware.camera2.CameraManager cameraManager) {
        super(windowManager, resources);
        this.cameraManager = cameraManager;
    }

    /**
     * Opens the first camera facing as USE_FRONT_CAMERA asks (else the first one) with the YUV
     * output size closest to the desired one.
     */
    @Override
    public void openDriver(Activity activity, AutoFitTextureView textureView, CameraStateCallback callback) {
        super.openDriver(activity, textureView, callback);
        this.textureView = textureView;
        try {
            String[] ids = cameraManager.getCameraIdList();
            if (ids.length == 0) {
                // Caught below, which runs closeDriver and reports the failure through
                // onOpenError.
                throw new IllegalStateException("No camera");
            }
            // Fallback when no camera's facing matches. For example, with USE_FRONT_CAMERA true
            // and ids "0" (back) and "1" (front), the loop picks "1". A camera with no facing
            // value is never chosen by the loop.
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && (facing == CameraCharacteristics.LENS_FACING_FRONT) == USE_FRONT_CAMERA) {
                    cameraId = id;
                    break;
                }
            }
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // When the sensor orientation is missing, 90 is assumed.
            frameRotation = uprightRotation(orientation == null ? 90 : orientation,
                    facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT);

            // Used as is when the camera lists no YUV sizes.
            previewSize = new Size(mDesiredWidth, mDesiredHeight);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.YUV_420_888);
            if (sizes != null && sizes.length > 0) {
                previewSize = sizes[0];
                for (Size size : sizes) {
                    // Closeness is the sum of the width and height differences. For a desired
                    // 1280x720, 1920x1080 scores 640+360=1000 and 1280x960 scores 0+240=240, so
                    // 1280x960 wins. The strict < keeps the earlier size on a tie.
                    if (Math.abs(size.getWidth() - mDesiredWidth) + Math.abs(size.getHeight() - mDesiredHeight)
                            < Math.abs(previewSize.getWidth() - mDesiredWidth) + Math.abs(previewSize.getHeight() - mDesiredHeight)) {
                        previewSize = size;
                    }
                }
            }

            thread = new HandlerThread("Camera2SolvilioCameraManager");
            thread.start();
            background = new Handler(thread.getLooper());
            // Holds at most two images; acquireLatestImage below drops any older one that is
            // waiting.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = reader.acquireLatestImage();
                    // Null when no new image has arrived since the last acquire.
                    if (image == null) {
                        return;
                    }
                    try {
                        handFrame(luminance(image), image.getWidth(), image.getHeight());
                    } finally {
                        // Closed even if handFrame throws; otherwise the reader would soon have
                        // both of its images held and deliver no more frames.
                        image.close();
                    }
                }
            }, background);

            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    cameraInitialized = true;
                    // Called on the background thread, not the UI thread.
                    onOpenSuccess();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // Only releases the device; the caller gets no callback.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    onOpenError(new RuntimeException("Camera error " + error));
                }
            }, background);
        } catch (CameraAccessException | RuntimeException e) {
            // Releases the thread and reader if they were created before the failure.
            closeDriver();
            // The checked CameraAccessException is wrapped so that callers only ever get a
            // RuntimeException.
            onOpenError(e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e));
        }
    }

    /**
     * The luminance plane packed to width*height bytes (rows may be padded in the buffer).
     */
    private static byte[] luminance(Image image) {
        // In YUV_420_888, plane 0 holds the Y (luminance) samples.
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int width = image.getWidth(), height = image.getHeight();
        int rowStride = plane.getRowStride(), pixelStride = plane.getPixelStride();
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rows can be padded. With width 640 and rowStride 704, row 1 starts at byte 704
                // and only its first 640 samples are copied. The absolute get leaves the buffer
                // position unchanged.
                frame[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        return frame;
    }

    /**
     * Re-fits the preview to the texture view after its size or the display's rotation changed.
     */
    public void updateSizeChange(Activity activity, AutoFitTextureView textureView) {
        if (textureView == null) {
            return;
        }
        int width = textureView.getWidth(), height = textureView.getHeight();
        float cx = width / 2f, cy = height / 2f;
        Matrix matrix = new Matrix();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > 0 && height > 0) {
            // The buffer arrives a quarter turn off in landscape: turn it back and stretch the
            // turned h x w picture over the w x h view.
            matrix.postRotate(rotation == Surface.ROTATION_90 ? -90 : 90, cx, cy);
            // After the turn, a W x H view shows the picture H wide and W tall, so the x axis is
            // scaled by W/H and the y axis by H/W. For a 1920x1080 view, a -90 turn followed by
            // x*1.78 and y*0.56 fills the view again.
            matrix.postScale(width / (float) height, height / (float) width, cx, cy);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, cx, cy);
        }
        // In rotation 0 the matrix is the identity, which clears any earlier transform.
        textureView.setTransform(matrix);
    }

    @Override
    public void closeDriver() {
        // The focus timer stops first so it no longer captures on the session that is about to
        // close; the session then closes before the device and the reader it feeds.
        stopFocusing();
        stopPreview();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
        request = null;
        cameraInitialized = false;
    }

    @Override
    public void startPreview() {
        // Does nothing until onOpened has set cameraDevice, so it has an effect only after
        // onOpenSuccess.
        if (cameraDevice == null || imageReader == null) {
            return;
        }
        try {
            List<Surface> targets = new ArrayList<>();
            SurfaceTexture texture = textureView == null ? null : textureView.getSurfaceTexture();
            if (texture != null) {
                // The texture's buffer gets the preview size; if the texture is not there yet,
                // only the reader gets frames.
                texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                targets.add(new Surface(texture));
            }
            targets.add(imageReader.getSurface());
            // A fresh builder is made each time, so the saved torch, exposure and zoom values are
            // reapplied below.
            request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            for (Surface target : targets) {
                request.addTarget(target);
            }
            request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            request.set(CaptureRequest.FLASH_MODE, torch ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            // NaN means no exposure has been set yet.
            if (!Float.isNaN(activeExposure)) {
                setExposureCompensation(activeExposure);
            }
            setZoom(zoom, false);
            cameraDevice.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession configured) {
                    session = configured;
                    // Set on the background thread once the session is ready, not when
                    // startPreview returns.
                    previewing = true;
                    repeat();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession failed) {
                    // A failed session is reported the same way as a failed open.
                    onOpenError(new RuntimeException("Camera preview could not be configured"));
                }
            }, background);
        } catch (CameraAccessException | RuntimeException e) {
            onOpenError(e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e));
        }
    }

    /**
     * Sends the current request as the repeating one once the session is there.
     */
    private void repeat() {
        // Before the session is configured, setters only change the builder; onConfigured sends it
        // later.
        if (session == null || request == null) {
            return;
        }
        try {
            // build() snapshots the builder, so later edits take effect only on the next repeat.
            session.setRepeatingRequest(request.build(), null, background);
        } catch (CameraAccessException | RuntimeException e) {
            // the session is closing; the next startPreview makes a new one
        }
    }

    @Override
    public void stopPreview() {
        if (session != null) {
            session.close();
            session = null;
        }
        previewing = false;
    }

    /**
     * Triggers a focus every REFOCUSING_DELAY ms until stopFocusing.
     */
    @Override
    public void startFocusing() {
        // Before the first startPreview there is no request, so nothing is scheduled;
        // refocusingActive stops a second timer from starting.
        if (request == null || refocusingActive) {
            return;
        }
        focusTimer = new Timer();
        focusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Local copies, because closeDriver or stopPreview can null these fields from
                // another thread between the check and the use.
                CameraCaptureSession current = session;
                CaptureRequest.Builder builder = request;
                if (current == null || builder == null) {
                    return;
                }
                try {
                    // START goes out as a single capture; the builder is put back to IDLE so that
                    // later repeating requests built from it do not trigger focus again.
                    builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                    current.capture(builder.build(), null, background);
                    builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                } catch (CameraAccessException | RuntimeException e) {
                    // tried again at the next tick
                }
            }
        }, 0, REFOCUSING_DELAY);
        refocusingActive = true;
    }

    @Override
    public void setTorch(boolean state) {
        // Saved so that the next startPreview applies it even if there is no request yet.
        torch = state;
        if (request != null) {
            request.set(CaptureRequest.FLASH_MODE, state ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            repeat();
        }
    }

    @Override
    public boolean isTorchAvailable() {
        // Boolean.TRUE.equals also treats a missing value as false.
        return characteristics != null && Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
    }

    @Override
    public void requestPreviewFrame(Handler handler, int previewFrameMessage) {
        previewMessage = previewFrameMessage;
        previewHandler = handler;
    }

    /**
     * The preview size as the display shows it (width and height swapped for a quarter turn), or
     * null before openDriver.
     */
    @Override
    public Point getCurrentResolution() {
        if (previewSize == null) {
            return null;
        }
        // For frameRotation 90 and a 1280x720 preview, this returns Point(720, 1280).
        return frameRotation % 180 == 0 ? new Point(previewSize.getWidth(), previewSize.getHeight())
                : new Point(previewSize.getHeight(), previewSize.getWidth());
    }

    /**
     * Kept for the next preview as well; the camera gets the nearest index in its range.
     */
    @Override
    public void setExposureCompensation(float compensation) {
        activeExposure = compensation;
        float[] range = getExposureCompensationRange();
        if (request != null) {
            // With a range of {-12, 12}, 3.6 rounds to 4, and 20 is clamped to 12. Before
            // openDriver the range is {0, 0}, but without a request nothing is applied anyway.
            int index = (int) Math.max(range[0], Math.min(range[1], Math.round(compensation)));
            request.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, index);
            repeat();
        }
    }

    /**
     * {min, max} exposure compensation index; {0, 0} before openDriver.
     */
    @Override
    public float[] getExposureCompensationRange() {
        Range<Integer> range = characteristics == null ? null : characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        return range == null ? new float[]{0, 0} : new float[]{range.getLower(), range.getUpper()};
    }

    /**
     * zoom in percent (100 = none), up to getMaxZoom, as a centred crop of the sensor. Camera2
     * has no smooth zoom, so animate changes nothing.
     */
    @Override
    public void setZoom(int zoom, boolean animate) {
        // Stored before the checks so that startPreview can apply it later.
        this.zoom = zoom;
        Rect active = characteristics == null ? null : characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (request == null || active == null) {
            return;
        }
        // Values below 100 act as 100, and values above getMaxZoom are capped. With a max of 400,
        // a zoom of 200 gives a factor of 2, so a 4000x3000 active array is cropped to 2000x1500
        // at left 1000, top 750.
        float factor = Math.max(1f, Math.min(getMaxZoom(), zoom) / 100f);
        int cropWidth = Math.round(active.width() / factor), cropHeight = Math.round(active.height() / factor);
        int left = (active.width() - cropWidth) / 2, top = (active.height() - cropHeight) / 2;
        request.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + cropWidth, top + cropHeight));
        repeat();
    }

    /**
     * Percent; 100 when the camera can't zoom, -1 before openDriver.
     */
    @Override
    public int getMaxZoom() {
        if (characteristics == null) {
            return -1;
        }
        Float max = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // The camera's ratio becomes percent, so a maximum of 4.0 gives 400.
        return max == null ? 100 : Math.round(max * 100);
    }
}
