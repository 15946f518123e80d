/*
 * Runs a live camera preview for a native barcode decoder. It builds a preview view tree inside a
 * host container, opens the camera once the TextureView surface exists, and passes preview frames
 * to background decode workers. Frames arrive as Handler messages with what 1, and decode starts
 * up to param_maxThreads workers. The first worker with results sets the shared CameraConnector
 * state to STOPPED and posts them back with what 3 for foundBarcode. The region of interest is
 * kept in percent of the visible window, and setAutoRect, which reads live view sizes, pushes it
 * to the decoder again after layout changes. startPartialScanner builds or reuses the views,
 * closeScanner stops the preview and tears the views down or hides them, and scanImage decodes
 * still images synchronously on the caller's thread.
 */
package com.solvilio.dataman.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.solvilio.cmbsdk.R;
import com.lormebex.BarcodeScanner;
import com.lormebex.cameramanager.AutoFitTextureView;
import com.lormebex.cameramanager.Camera2SolvilioCameraManager;
import com.lormebex.cameramanager.CameraManager;
import com.lormebex.cameramanager.SolvilioCameraManager;
import com.lormebex.mwoverlay.MWOverlay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers itself as the surface listener of the TextureView it creates, so the camera is opened
 * only after the preview surface exists. It keeps the view references, the last seen and last
 * decoded frames, and the percent ROI. The CameraConnector holds the scanning state, the
 * parameters and the camera manager, and both objects read and write those fields.
 */
class PartialView implements TextureView.SurfaceTextureListener {
    final DisplayMetrics displayMetrics;
    public ImageButton closeButton;
    ImageButton flashButton;
    ImageButton zoomButton;
    ProgressBar pbProgress;
    RelativeLayout rlSurfaceContainer;
    AutoFitTextureView surfaceView;
    Handler handler;
    /**
     * ROI in percent of the visible window, laid out as left, top, width, height, with the right
     * and bottom fields holding the sizes. setDecoderROI fills it, and setAutoRect rebuilds it
     * from param_RECT_ROI_p after mapping it for the screen rotation.
     */
    private Rect RECT_ROI = new Rect();
    /**
     * True when the last overwriting setDecoderROI call came in pixels. getDecoderROI then returns
     * the stored pixel values instead of deriving them from the percent ROI and the current field
     * of view.
     */
    private boolean is_param_RECT_ROI_pxValues = false;
    RelativeLayout overlayView;
    /**
     * Torch state as last requested; toggleFlash flips it and updateFlash pushes it to the camera
     * manager.
     */
    private boolean flashOn = false;
    // Counted up before a worker starts, so a frame that comes before it runs sees it.
    final AtomicInteger activeThreads = new AtomicInteger();
    /**
     * Most recent frame seen, whether from the preview stream, a handler message or scanImage;
     * getLastFrame renders it. A preview frame is stored by reference here, not copied.
     */
    private byte[] theLastFrame = null;
    public int theLastFrameOrientation = 0;
    private int theLastFrameWidth = 0;
    private int theLastFrameHeight = 0;
    /**
     * The copy of the frame that the first successful worker decoded, or the greyscale pixels of a
     * decoded still image, kept with its size and rotation for getLastDecodedFrame.
     */
    byte[] theLastDecodedFrame = null;
    int theLastDecodedFrameWidth = 0;
    int theLastDecodedFrameHeight = 0;
    public int theLastDecodedFrameOrientation;
    /**
     * Becomes true once getFrame has stored a frame. Nothing in this class clears it, so every
     * later getFrame call returns at once.
     */
    private boolean frameRefObtained = false;
    ScrollView scrollView;
    RelativeLayout rlFullScreen;
    ProgressBar pBar;
    final CameraConnector cameraConnector;
    ViewGroup rlCameraContainer;
    RelativeLayout softButton;
    Handler progressHandler;
    /**
     * Milliseconds elapsed since resetProgressBar started the countdown; each tick adds 250.
     */
    int progressBarCurrentDuration = 0;
    /**
     * The pending progress tick; stopProgressBarUpdate removes it from progressHandler and then
     * clears both references.
     */
    ProgressUpdaterTask progressUpdaterTask;
    private final WindowManager windowManager;
    // Set from LIVEIMG.MODE; the next frame applies them (decode) and clears them.
    boolean scheduleUpdateMask = false;
    boolean scheduleFocusUpdate = false;
    // Set by onFixMultitouch; applied to the views startScannerView builds.
    private boolean fixMultitouch = false;
    // Barcode type masks whose scanning rectangles are updated together
    private final int[] masks = new int[]{
            32,
            256,
            8,
            512,
            128,
            2,
            16,
            64,
            1,
            4,
            1024,
            2048,
            4096,
            8192,
            16384,
            32768,
            65536
    };

    /**
     * On every change of the container bounds the layout is redone and the field of view is
     * recomputed; the camera resolution swaps axes when the screen was turned. With a pixel ROI,
     * only the scanning rectangles are refreshed, so the pixel values keep their percent mapping
     * from when they were set.
     */
    final View.OnLayoutChangeListener contentLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only a real change of bounds triggers the work, so relayouts that keep the same
            // rectangle do not resize views or refresh the decoder rectangles.
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                // Only the legacy camera manager with an open camera has its display orientation
                // reset here; other managers are left as they are.
                if (cameraConnector.solvilioCameraManager instanceof CameraManager && ((CameraManager) (cameraConnector.solvilioCameraManager)).camera != null) {
                    ((CameraManager) (cameraConnector.solvilioCameraManager)).setCameraDisplayOrientation(SolvilioCameraManager.USE_FRONT_CAMERA ? 1 : 0, ((CameraManager) (cameraConnector.solvilioCameraManager)).camera);
                }

                // The axes swap only when the screen has turned the other way from them.
                Point screen = new Point();
                windowManager.getDefaultDisplay().getSize(screen);
                // Example: a 1920x1080 landscape screen with a 720x1280 resolution swaps it to
                // 1280x720, while a 1080x1920 screen leaves 720x1280 as it is.
                if ((screen.x > screen.y) != (cameraConnector.cameraResolution.x > cameraConnector.cameraResolution.y)) {
                    int t = cameraConnector.cameraResolution.x;
                    cameraConnector.cameraResolution.x = cameraConnector.cameraResolution.y;
                    cameraConnector.cameraResolution.y = t;
                }

                // resizeScannerViewUI does its work on the UI thread, and its delayed step calls
                // setAutoRect again. The field of view computed next depends only on the container
                // size and the possibly swapped resolution.
                resizeScannerViewUI();
                cameraConnector.cameraFOV = getCameraFOV();
                if (!cameraConnector.usePercentageROI) {
                    // With overwrite false the array is never read, so nothing is stored and the
                    // call only reruns setAutoRect with the kept percent ROI.
                    int[] roi = new int[4];
                    setDecoderROI(roi, cameraConnector.usePercentageROI, false);
                }
            }
        }
    };

    /**
     * Records the container and fills in the shared connector fields. It defaults the camera
     * resolution when none is set, computes the field of view from the container (or from the
     * display metrics if there is no container), resets the decoder and leaves the starting state
     * STOPPED. No views are built here; startPartialScanner does that later.
     */
    public PartialView(ViewGroup rlCameraContainer, WindowManager windowManager, DisplayMetrics displayMetrics, CameraConnector connector) {
        this.windowManager = windowManager;
        this.displayMetrics = displayMetrics;
        this.cameraConnector = connector;

        // Example: at ROTATION_0 the default is portrait 720x1280, and at any other rotation it is
        // landscape 1280x720. An existing resolution is kept unchanged.
        if (this.cameraConnector.cameraResolution == null) {
            int rotation = getRotationFromWindowManager();
            this.cameraConnector.cameraResolution = rotation == Surface.ROTATION_0 ? new Point(720, 1280) : new Point(1280, 720);
        }

        setPreviewContainer(rlCameraContainer);

        this.cameraConnector.cameraFOV = getCameraFOV();

        // initDecoder sets each barcode type's scanning rectangle to the full frame, together with
        // the result type that decode checks for.
        initDecoder();
        this.cameraConnector.startingState = CameraConnector.State.STOPPED;
    }

    /**
     * Converts an encoded image into an 8-bit greyscale ImageInfo. It returns null when length
     * differs from the array length, when the bounds cannot be read, or when decoding fails.
     */
    private ImageInfo byteArrayToGrayscale(byte[] byteArray, int length) {
        if (byteArray.length != length) return null;

        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass reads the image size without allocating pixels, so the sample factor
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int sample = 1;
        if (width <= 0 || height <= 0) return null;
        // Both sides are halved until neither exceeds 3000, and the sample doubles each time.
        // Example: 8000x6000 goes to 4000x3000 and then 2000x1500 with sample 4, while 3000x3000
        // stays at sample 1.
        while (width > 3000 || height > 3000) {
            width = width / 2;
            height = height / 2;
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, length, options);


        if (bitmap == null)
            return null;

        // Drawing the decoded bitmap onto an ARGB_8888 canvas of the computed size gives a pixel
        // array of exactly width times height, in a known layout, whatever config the decoder
        // chose.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();

        c.drawBitmap(bitmap, 0, 0, paint);
        int[] pix = new int[width * height];
        bmpGrayscale.getPixels(pix, 0, width, 0, 0, width, height);

        ImageInfo imageInfo = new ImageInfo(width, height);
        // Greyscale uses the 0.299, 0.587 and 0.114 luma weights with truncation. Example: pure
        // red (255, 0, 0) gives 76 and pure green (0, 255, 0) gives 149.
        for (int i = 0; i < pix.length; i++) {
            int red = ((pix[i] >> 16) & 0xFF);
            int green = ((pix[i] >> 8) & 0xFF);
            int blue = (pix[i] & 0xFF);
            int grey = (int) (red * 0.299 + green * 0.587 + blue * 0.114);
            // The clamps keep the value in 0..255 before the narrowing cast, which stores values
            // above 127 as negative bytes.
            grey = grey < 0 ? 0 : grey;
            grey = grey > 255 ? 255 : grey;
            imageInfo.getPixels()[i] = (byte) grey;
        }

        // Both bitmaps are recycled once the bytes have been copied out, since only the byte array
        // leaves this method.
        bmpGrayscale.recycle();
        bitmap.recycle();
        return imageInfo;
    }

    /**
     * Runs on the handler's thread for each preview frame. It serves pending focus and mask
     * requests, records the frame as the last one, and starts a worker unless param_maxThreads
     * workers are busy or the state is STOPPED. A frame that is not scanned is still recorded for
     * getLastFrame.
     */
    final void decode(final byte[] frame, final int width, final int height) {
        if (this.scheduleFocusUpdate) {
            this.scheduleFocusUpdate = false;
            this.cameraConnector.solvilioCameraManager.startFocusing();
        }
        if (this.scheduleUpdateMask) {
            this.scheduleUpdateMask = false;
            setAutoRect();
        }

        // The cap is checked on every frame, so a param_maxThreads set above MAX_THREADS is
        // lowered before the busy check below.
        if (this.cameraConnector.param_maxThreads > this.cameraConnector.MAX_THREADS)
            this.cameraConnector.param_maxThreads = this.cameraConnector.MAX_THREADS;

        if (frame != null) {
            this.theLastFrame = frame;
            this.theLastFrameWidth = width;
            this.theLastFrameHeight = height;
            if (this.rlCameraContainer != null) {
                Display display = this.rlCameraContainer.getDisplay();
                if (display != null)
                    this.theLastFrameOrientation = display.getRotation();
            }
        }

        // Example: with param_maxThreads 2 and two workers running, the frame is recorded above
        // but not scanned.
        if (this.activeThreads.get() >= this.cameraConnector.param_maxThreads ||
                this.cameraConnector.state == CameraConnector.State.STOPPED) {
            return;
        }

        this.activeThreads.incrementAndGet();
        new Thread(new Runnable() {
            public void run() {

                // Each worker scans its own copy of the frame, and on success that copy becomes
                // theLastDecodedFrame.
                byte[] frameClone = frame.clone();
                long st = System.currentTimeMillis();
                byte[] rawResult = BarcodeScanner.MWBscanGrayscaleImage(frameClone, width, height);
                long et = System.currentTimeMillis();
                // Elapsed milliseconds of the native scan alone; it travels to the result callback
                // in arg1.
                int thread_time = (int) (et - st);

                // A worker that finishes after the scanner stopped, or after another worker has
                // already won, posts no results and only gives back its slot at the end.
                if (PartialView.this.cameraConnector.state != CameraConnector.State.STOPPED) {
                    final ArrayList results = new ArrayList();

                    // Results are parsed only when the decoder's result type is 2, the type
                    // initDecoder sets; otherwise the list stays empty.
                    if (rawResult != null && BarcodeScanner.MWBgetResultType() == 2) {
                        BarcodeScanner.MWResults mwResults;
                        mwResults = new BarcodeScanner.MWResults(rawResult);
                        for (int i = 0; i < mwResults.count; i++) {
                            BarcodeScanner.MWResult mwResult = mwResults.getResult(i);
                            results.add(mwResult);
                        }
                    }

                    Message msg;
                    boolean first = false;
                    // The state is checked again and STOPPED set in one step, so only the first
                    // worker with results posts; any other drops its results here.
                    if (results.size() > 0) synchronized (PartialView.this) {
                        first = PartialView.this.cameraConnector.state != CameraConnector.State.STOPPED;
                        if (first) PartialView.this.cameraConnector.state = CameraConnector.State.STOPPED;
                    }
                    if (first) {
                        if (frame != null) {
                            PartialView.this.theLastDecodedFrame = frameClone;
                            PartialView.this.theLastDecodedFrameWidth = width;
                            PartialView.this.theLastDecodedFrameHeight = height;
                            if (PartialView.this.rlCameraContainer != null) {
                                Display display = PartialView.this.rlCameraContainer.getDisplay();
                                if (display != null)
                                    PartialView.this.theLastDecodedFrameOrientation = display.getRotation();
                            }
                        }


                        // Each reported code is passed to MWBsetDuplicate before the results
                        // message goes out.
                        for (BarcodeScanner.MWResult mwResult : (ArrayList<BarcodeScanner.MWResult>) results) {
                            BarcodeScanner.MWBsetDuplicate(mwResult.bytes, mwResult.bytesLength);
                        }

                        // Message.obtain with a null handler returns a message with no target, so
                        // after stopScanner clears handler the send is skipped instead of
                        // throwing.
                        msg = Message.obtain(PartialView.this.handler, 3, results);
                        if (msg != null) {
                            msg.arg1 = thread_time;
                            if (msg.getTarget() != null) {
                                msg.sendToTarget();
                            }
                        }
                    } else if (results.isEmpty() && PartialView.this.handler != null) {
                        msg = Message.obtain(PartialView.this.handler, 4);
                        if (msg != null) {
                            if (msg.getTarget() != null) {
                                msg.sendToTarget();
                            }
                        }
                    }
                }

                // The slot is given back only after any message has been posted, so until then the
                // next frame's busy check still counts this worker.
                PartialView.this.activeThreads.decrementAndGet();
            }
        }).start();
    }

    /**
     * Back presses and outside taps cannot dismiss the dialog. Its OK button cancels the scanner,
     * tears down the views and then closes the camera driver, in that order.
     */
    final void displayCameraDriverErrorAndCloseDriver(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PartialView.this.cameraConnector.mContext);
        builder.setMessage(msg).setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PartialView.this.cameraConnector.cancelScanner();
                resetScannerViews();
                cameraConnector.solvilioCameraManager.closeDriver();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Stores the frame carried by a message, with width in arg1 and height in arg2, as the last
     * frame, together with the current display rotation. It does this only on the first call, as
     * guarded by frameRefObtained.
     */
    final void getFrame(final Message msg, int returnCase) {
        if (this.frameRefObtained) return;
        this.frameRefObtained = true;

        if (msg.obj != null) {
            this.theLastFrame = (byte[]) msg.obj;
            this.theLastFrameWidth = msg.arg1;
            this.theLastFrameHeight = msg.arg2;

            if (this.rlCameraContainer != null) {
                Display display = this.rlCameraContainer.getDisplay();
                if (display != null)
                    this.theLastFrameOrientation = display.getRotation();
            }
        }
    }

    /**
     * Returns the rotation of the default display, one of the Surface.ROTATION_ constants.
     */
    private int getRotationFromWindowManager() {
        Display display = windowManager.getDefaultDisplay();
        return display.getRotation();
    }

    /**
     * Creates the frame handler once, then either opens the camera (openDriver true, from
     * onSurfaceTextureAvailable) or restarts the preview on the camera that is already open
     * (false, from a repeated startScannerView). Both callers run on the UI thread, so the handler
     * is bound to the main looper.
     */
    final void initCamera(final boolean openDriver) {
        if (this.handler == null) {
            // Every message first makes the preview visible and hides the spinner, which
            // startScannerView hides until frames arrive. The frame is then recorded, and the
            // message is dispatched by what: 1 decodes and 3 delivers results.
            this.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    ((Activity) PartialView.this.cameraConnector.mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (PartialView.this.rlSurfaceContainer != null) {
                                if (PartialView.this.rlSurfaceContainer.getVisibility() == View.INVISIBLE) {
                                    PartialView.this.rlSurfaceContainer.setVisibility(View.VISIBLE);
                                }
                            }
                            if (PartialView.this.pBar != null) {
                                if (PartialView.this.pBar.getVisibility() == View.VISIBLE) {
                                    PartialView.this.pBar.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
                    getFrame(msg, 1);

                    switch (msg.what) {
                        case 1:
                            decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                            break;
                        case 2:
                            if (PartialView.this.cameraConnector.state != CameraConnector.State.PREVIEW &&
                                    PartialView.this.cameraConnector.state != CameraConnector.State.DECODING) {
                                break;
                            } else {
                                break;
                            }
                        case 3:
                            // The state is set to STOPPED again before the results go out,
                            // matching what the winning worker already set.
                            PartialView.this.cameraConnector.state = CameraConnector.State.STOPPED;
                            PartialView.this.cameraConnector.foundBarcode((ArrayList) msg.obj, msg.arg1);
                    }
                    return false;

                }
            });
        }

        if (openDriver) {
            try {
                CameraConnector cc = this.cameraConnector;
                // The preview size is requested before openDriver: 1920x1080 with
                // param_useHighRes, otherwise 1280x720.
                if (cc.param_useHighRes) {
                    cc.solvilioCameraManager.setDesiredPreviewSize(1920, 1080);
                } else {
                    cc.solvilioCameraManager.setDesiredPreviewSize(1280, 720);
                }
                // openDriver reports back through the callback; the preview and the first frame
                // request start only from onOpened, and an open failure shows the error dialog.
                cc.solvilioCameraManager.openDriver((Activity) cc.mContext, this.surfaceView,
                        new SolvilioCameraManager.CameraStateCallback() {
                            @Override
                            public void onOpened() {
                                startPreviewAndRequestFrames();
                            }

                            @Override
                            public void onFailedToOpen(RuntimeException exception) {
                                displayCameraDriverErrorAndCloseDriver(exception.getMessage());
                            }
                        });


                // maxZoom is cached across runs, with -1 meaning not read yet. At 100 or below,
                // the value that updateZoom uses for the unzoomed view, the zoom button is hidden.
                if (cc.maxZoom == -1) {
                    cc.maxZoom = cc.solvilioCameraManager.getMaxZoom();
                }

                if (cc.maxZoom <= 100) {
                    if (this.zoomButton != null) {
                        this.zoomButton.setVisibility(View.GONE);
                    }
                } else {
                    if (cc.param_showZoom) {
                        if (this.zoomButton != null) {
                            this.zoomButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The sensor mounting is read through the android.hardware.Camera API for
                // whichever camera USE_FRONT_CAMERA selects. A 270 degree mounting sets a
                // different decoder flag value and sets cameraOrientation270.
                android.hardware.Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
                this.cameraConnector.cameraOrientation270 = false;
                android.hardware.Camera.getCameraInfo(SolvilioCameraManager.USE_FRONT_CAMERA ? android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT : android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, camInfo);
                if (camInfo.orientation == 270) {
                    BarcodeScanner.MWBenableFlag(0, 24);
                    this.cameraConnector.cameraOrientation270 = true;
                } else {
                    BarcodeScanner.MWBenableFlag(0, 16);
                }
            } catch (RuntimeException e) {
                // A RuntimeException from any step above, including openDriver and getCameraInfo,
                // shows the error dialog instead of propagating.
                displayCameraDriverErrorAndCloseDriver(e.getMessage());
            }
        } else {
            // Without reopening, only the legacy manager's display orientation is refreshed before
            // the preview restarts on the open camera.
            if (this.cameraConnector.solvilioCameraManager instanceof CameraManager && ((CameraManager) (this.cameraConnector.solvilioCameraManager)).camera != null) {
                ((CameraManager) (this.cameraConnector.solvilioCameraManager)).setCameraDisplayOrientation(SolvilioCameraManager.USE_FRONT_CAMERA ? 1 : 0, ((CameraManager) (this.cameraConnector.solvilioCameraManager)).camera);
            }
            startPreviewAndRequestFrames();
        }
    }

    /**
     * Maps a percent rectangle given as x, y, width, height into the decoder's axes for the
     * current screen rotation. The result keeps that x, y, width, height layout in its left, top,
     * right and bottom fields.
     */
    private RectF mapROI_toTopLeft(float x, float y, float width, float height) {
        int swapValue = 0;
        // ROTATION_0 picks the row that turns the rectangle a quarter turn, ROTATION_270 picks the
        // row that turns it half way round, and ROTATION_90 and ROTATION_180 pick the row that
        // leaves it unchanged.
        switch (getRotationFromWindowManager()) {
            case Surface.ROTATION_0:
                swapValue = 1;
                break;
            case Surface.ROTATION_90:
                swapValue = 0;
                break;
            case Surface.ROTATION_180:
                swapValue = 0;
                break;
            case Surface.ROTATION_270:
                swapValue = 2;
                break;
        }
        RectF result = null;
        // Using matrices for different mapping of ROI when camera preview is opened in various screen rotations
        RectF[][] rectMultiplierMatrices = new RectF[][]{
                {new RectF(x, y, width, height), new RectF(100 - y - height, x, height, width), new RectF(100 - x - width, 100 - y - height, width, height)},
                {new RectF(y, 100 - x - width, height, width), new RectF(x, y, width, height), new RectF(100 - y - height, 100 - x - width, height, width)},
                {new RectF(100 - x - width, 100 - y - height, width, height), new RectF(y, 100 - x - width, height, width), new RectF(x, y, width, height)}
        };
        // Example at ROTATION_0: x 10, y 20, width 80, height 60 becomes left 20, top 100 - 10 -
        // 80 = 10, width 60, height 80. At ROTATION_270, x 0, y 0, width 50, height 50 becomes 50,
        // 50, 50, 50.
        result = rectMultiplierMatrices[swapValue][0];

        return result;
    }

    /**
     * Finds the part of the camera frame, in camera resolution pixels, that the container shows.
     * The preview is assumed to fill the container, with the overflowing axis cropped equally on
     * both sides. When there is no container, the display metrics size is used instead.
     */
    private Rect measureViews() {
        float width = 0;
        float height = 0;
        if (this.rlCameraContainer == null) {
            Point windowSize = new Point(this.displayMetrics.widthPixels, this.displayMetrics.heightPixels);
            width = windowSize.x;
            height = windowSize.y;
        } else {
            width = this.rlCameraContainer.getWidth();
            height = this.rlCameraContainer.getHeight();
        }

        // scaleX is the container's width-to-height ratio and scaleY is the camera resolution's;
        // equal ratios return the full frame.
        float scaleX = width / height;
        float scaleY = this.cameraConnector.cameraResolution.x / (float) this.cameraConnector.cameraResolution.y;

        Rect measuredRect = new Rect(0, 0,
                cameraConnector.cameraResolution.x,
                cameraConnector.cameraResolution.y);

        if (scaleX != scaleY) {
            // Example: a 1080x1080 container with a 720x1280 resolution gives potentialHeight
            // 1920, 840 of it hidden, a hidden fraction of 0.4375, top 280 and bottom 720 + 280 =
            // 1000, so the rectangle is 0, 280, 720, 1000.
            if (scaleX > scaleY) { // scale barcode image to fit width of the ScrollView
                float potentialHeight = width / cameraConnector.cameraResolution.x * this.cameraConnector.cameraResolution.y;
                float heightThatIsNotVisible = (potentialHeight - height);
                float fractionThatIsNotVisible = 1f * heightThatIsNotVisible / potentialHeight;
                measuredRect.left = 0;
                measuredRect.top = Math.round(this.cameraConnector.cameraResolution.y * 0.5f * fractionThatIsNotVisible);
                measuredRect.right = cameraConnector.cameraResolution.x;
                measuredRect.bottom = Math.round(this.cameraConnector.cameraResolution.y * (1 - fractionThatIsNotVisible) + measuredRect.top);
            } else if (scaleX < scaleY) {// scale barcode image to fit height of the ScrollView
                float potentialWidth = height / cameraConnector.cameraResolution.y * this.cameraConnector.cameraResolution.x;
                float widthThatIsNotVisible = (potentialWidth - width);
                float fractionThatIsNotVisible = 1f * widthThatIsNotVisible / potentialWidth;
                measuredRect.left = Math.round(this.cameraConnector.cameraResolution.x * 0.5f * fractionThatIsNotVisible);
                measuredRect.top = 0;
                measuredRect.right = Math.round(this.cameraConnector.cameraResolution.x * (1 - fractionThatIsNotVisible) + measuredRect.left);
                measuredRect.bottom = cameraConnector.cameraResolution.y;
            }
        }


        return measuredRect;
    }

    /**
     * Holds the view through a weak reference, so a tick still queued on progressHandler does not
     * keep a discarded PartialView alive; a cleared reference ends the chain.
     */
    static class ProgressUpdaterTask implements Runnable {
        final WeakReference partialViewWeakReference;

        public ProgressUpdaterTask(PartialView partialView) {
            partialViewWeakReference = new WeakReference(partialView);
        }

        @Override
        public void run() {
            PartialView partialView = (PartialView) partialViewWeakReference.get();
            if (partialView != null) {
                partialView.onProgressUpdate();
                // Reschedules every 250 ms until the elapsed time reaches the bar's maximum.
                // Example: duration 1000 ticks at 0, 250, 500 and 750 ms, showing 750, 500, 250
                // and 0, and stops at 1000. pbProgress is read without a check, because
                // resetProgressBar only starts the chain when pbProgress is set.
                if (partialView.progressBarCurrentDuration < partialView.pbProgress.getMax()) {
                    if (partialView.progressHandler != null)
                        partialView.progressHandler.postDelayed(partialView.progressUpdaterTask, 250);
                }
            }
        }
    }

    /**
     * The bar counts down: it shows the maximum minus the elapsed time.
     */
    final void onProgressUpdate() {
        this.progressBarCurrentDuration += 250;
        if (this.pbProgress != null) {
            this.pbProgress.setProgress(this.pbProgress.getMax() - this.progressBarCurrentDuration);
        }
    }

    /**
     * On the UI thread, sizes the surface to the display's aspect ratio so that it covers the
     * container. The scroll view and rlFullScreen stay at the container size, and the buttons are
     * offset by half the overflow so they sit inside the visible window. It does nothing until
     * rlFullScreen and the container both exist and the container is attached to a display.
     */
    final void resizeScannerViewUI() {
        ((Activity) this.cameraConnector.mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (PartialView.this.rlFullScreen == null || PartialView.this.rlCameraContainer == null)
                    return;
                Point displaySize = new Point();
                Display display = rlCameraContainer.getDisplay();
                if (display == null) return;

                display.getSize(displaySize);

                double rlFullScreenWidth = PartialView.this.rlCameraContainer.getMeasuredWidth();
                double rlFullScreenHeight = PartialView.this.rlCameraContainer.getMeasuredHeight();

                // Example: a 1080x1920 display gives a scale of about 1.78, so a 1080x1080
                // container gets potentialHeight 1920 and a 1080x1920 surface with 420 pixels
                // overhanging at top and bottom. A container proportionally taller than the
                // display takes the other branch and overflows sideways.
                float scale = (float) displaySize.y / (float) displaySize.x;

                double potentialHeight = rlFullScreenWidth * scale;
                float height, width;
                if (potentialHeight >= rlFullScreenHeight) {
                    height = Math.round(potentialHeight);
                    width = Math.round(rlFullScreenWidth);
                } else {
                    double potentialWidth = rlFullScreenHeight / scale;
                    width = Math.round(potentialWidth);
                    height = Math.round(rlFullScreenHeight);
                }

                // The scroll view is the visible window; the larger surface inside it is scrolled
                // to its center in the delayed step below.
                RelativeLayout.LayoutParams rlVideoScrollViewParams = new RelativeLayout.LayoutParams((int) Math.round(rlFullScreenWidth), (int) Math.round(rlFullScreenHeight));
                PartialView.this.scrollView.setLayoutParams(rlVideoScrollViewParams);
                PartialView.this.rlFullScreen.setLayoutParams(rlVideoScrollViewParams);

                //resize videoview
                PartialView.this.rlSurfaceContainer.setLayoutParams(new FrameLayout.LayoutParams(Math.round(width), Math.round(height)));
                PartialView.this.surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(width), Math.round(height)));

                if (MWOverlay.overlayMode == MWOverlay.OverlayMode.OM_LEGACY) {
                    if (PartialView.this.cameraConnector.param_showFlash && PartialView.this.flashButton != null) {
                        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                6, PartialView.this.displayMetrics);
                        RelativeLayout.LayoutParams buttonFlashParams = (RelativeLayout.LayoutParams) PartialView.this.flashButton.getLayoutParams();
                        // In the example above, topMargin = 960 - 540 + padding = 420 + padding,
                        // which places the button just below the hidden band.
                        buttonFlashParams.topMargin = ((int) ((height / 2f) - (rlFullScreenHeight / 2f)) + padding);
                        buttonFlashParams.rightMargin = ((int) ((width - rlFullScreenWidth) / 2) + padding);
                        PartialView.this.flashButton.setLayoutParams(buttonFlashParams);
                    }

                    if (PartialView.this.cameraConnector.param_showZoom && PartialView.this.zoomButton != null) {
                        RelativeLayout.LayoutParams buttonZoomParams = (RelativeLayout.LayoutParams) zoomButton.getLayoutParams();
                        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                6, PartialView.this.displayMetrics);
                        buttonZoomParams.topMargin = ((int) ((height - rlFullScreenHeight) / 2) + padding);
                        buttonZoomParams.leftMargin = ((int) ((width - rlFullScreenWidth) / 2) + padding);
                        PartialView.this.zoomButton.setLayoutParams(buttonZoomParams);
                    }

                    if (PartialView.this.cameraConnector.param_showClose || PartialView.this.cameraConnector.scanInFullScreen) {
                        if (PartialView.this.closeButton != null) {
                            RelativeLayout.LayoutParams buttonCloseParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
                            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    6, PartialView.this.displayMetrics);
                            // This places the close button at the bottom of the visible window: in
                            // the example, 420 + 1080 minus the button width and the padding.
                            buttonCloseParams.topMargin = (int) ((height - rlFullScreenHeight) / 2 + rlFullScreenHeight) - buttonCloseParams.width - padding;
                            buttonCloseParams.rightMargin = ((int) ((width - rlFullScreenWidth) / 2) + padding);
                            PartialView.this.closeButton.setLayoutParams(buttonCloseParams);
                        }
                    }
                } else {
                    // In the inflated overlay mode, the overlay takes the visible window's size
                    // and is centered in the larger surface container, so it lines up with what
                    // the scroll view shows.
                    if (PartialView.this.overlayView != null) {
                        RelativeLayout.LayoutParams initialParams = (RelativeLayout.LayoutParams) PartialView.this.overlayView.getLayoutParams();
                        initialParams.height = (int) rlFullScreenHeight;
                        initialParams.width = (int) rlFullScreenWidth;
                        initialParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        PartialView.this.overlayView.setLayoutParams(initialParams);
                    }
                }

                if (PartialView.this.softButton != null) {
                    RelativeLayout.LayoutParams softButtonParams = (RelativeLayout.LayoutParams) PartialView.this.softButton.getLayoutParams();
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            6, PartialView.this.displayMetrics);
                    int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            80, PartialView.this.displayMetrics);
                    // The soft trigger's top sits sizePx, that is 80 dp, above the bottom edge of
                    // the visible window, shifted down by the padding.
                    softButtonParams.topMargin = (int) ((height - rlFullScreenHeight) / 2 + padding + rlFullScreenHeight - sizePx);
                    PartialView.this.softButton.setLayoutParams(softButtonParams);
                }

                // A Handler created here binds to the UI thread's looper, so this step runs on a
                // later turn of the loop, after the layout changes above were requested. Scrolling
                // by half the overflow centers the surface, to 0 and 420 in the example.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ((Activity) PartialView.this.cameraConnector.mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (PartialView.this.rlFullScreen != null) {
                                    setAutoRect();
                                    PartialView.this.scrollView.scrollTo((int) ((width / 2f) - (rlFullScreenWidth / 2)), (int) ((height / 2f) - (rlFullScreenHeight / 2)));
                                    // The overlay is removed, added back on the current surface
                                    // and unpaused on every resize.
                                    cameraConnector.mwOverlay.removeOverlay();
                                    cameraConnector.mwOverlay.addOverlay(cameraConnector.mContext, surfaceView);
                                    if (MWOverlay.overlayMode == MWOverlay.OverlayMode.OM_CMB && overlayView != null) {
                                        cameraConnector.mwOverlay.addViewFinderToView(overlayView, cameraConnector.scanInFullScreen);
                                    }
                                    cameraConnector.mwOverlay.setPaused(cameraConnector.mContext, false);
                                    PartialView.this.rlFullScreen.requestLayout();
                                }
                            }
                        });
                    }
                }, 1);
            }
        });

    }

    /**
     * Starts the preview, sets the state to startingState, asks for a frame with what 1 on
     * handler, and reapplies the zoom level without animation. The constructor sets startingState
     * to STOPPED, and while the state is STOPPED, decode records frames but starts no workers.
     */
    final void startPreviewAndRequestFrames() {
        this.cameraConnector.solvilioCameraManager.startPreview();
        this.cameraConnector.state = this.cameraConnector.startingState;
        this.cameraConnector.solvilioCameraManager.requestPreviewFrame(this.handler, 1);

        updateZoom(false);
    }

    /**
     * The first tick runs at once on the caller's thread; later ticks come through progressHandler
     * on the caller's looper.
     */
    private void startProgressBarUpdate() {
        this.progressHandler = new Handler();
        this.progressUpdaterTask = new ProgressUpdaterTask(this);
        this.progressUpdaterTask.run();
    }


    /**
     * Does nothing without the CAMERA permission. The first call builds the tree container >
     * rlFullScreen > scrollView > rlSurfaceContainer > surface and controls, and the camera opens
     * when the new surface becomes available. Later calls, when the views already exist, show the
     * spinner, keep the surface hidden until frames arrive, and restart the preview on the open
     * camera.
     */
    @SuppressLint("NewApi")
    private void startScannerView() {
        boolean hasPermission = true;
        PackageManager pm = this.cameraConnector.mContext.getPackageManager();

        if (pm.checkPermission(Manifest.permission.CAMERA,
                this.cameraConnector.mContext.getPackageName()) != PackageManager.PERMISSION_GRANTED)
            hasPermission = false;

        if (hasPermission) {
            this.cameraConnector.mwOverlay.setPaused(this.cameraConnector.mContext, false);
            ((Activity) this.cameraConnector.mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if (PartialView.this.rlFullScreen == null) {
                        PartialView.this.rlFullScreen = new RelativeLayout(PartialView.this.cameraConnector.mContext);
                        PartialView.this.rlCameraContainer.addView(PartialView.this.rlFullScreen);
                        if (PartialView.this.rlSurfaceContainer == null) {
                            PartialView.this.rlSurfaceContainer = new RelativeLayout(PartialView.this.cameraConnector.mContext);
                        }
                        PartialView.this.rlSurfaceContainer.setMotionEventSplittingEnabled(!PartialView.this.fixMultitouch);

                        if (PartialView.this.scrollView == null) {
                            PartialView.this.scrollView = new ScrollView(PartialView.this.cameraConnector.mContext);
                            PartialView.this.scrollView.setClipToPadding(true);
                            PartialView.this.scrollView.setFillViewport(true);
                            PartialView.this.scrollView.setVerticalScrollBarEnabled(false);
                            // The touch listener consumes every event, so the user cannot scroll;
                            // only scrollTo in resizeScannerViewUI moves the surface.
                            PartialView.this.scrollView.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    return true;
                                }
                            });

                            PartialView.this.scrollView.addView(PartialView.this.rlSurfaceContainer);
                            PartialView.this.rlFullScreen.addView(PartialView.this.scrollView);
                        }

                        //add surfaceview
                        if (PartialView.this.surfaceView == null) {
                            // Registering this object as the listener is what later calls
                            // onSurfaceTextureAvailable, which opens the camera.
                            PartialView.this.surfaceView = new AutoFitTextureView(PartialView.this.cameraConnector.mContext);
                            PartialView.this.surfaceView.setSurfaceTextureListener(PartialView.this);
                            PartialView.this.rlSurfaceContainer.addView(PartialView.this.surfaceView);
                        }

                        if (PartialView.this.pBar == null) {
                            PartialView.this.pBar = new ProgressBar(PartialView.this.cameraConnector.mContext);
                            RelativeLayout.LayoutParams pBarParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            );

                            pBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            PartialView.this.pBar.setLayoutParams(pBarParams);
                            PartialView.this.pBar.setVisibility(View.VISIBLE);
                            PartialView.this.rlFullScreen.addView(PartialView.this.pBar);
                            PartialView.this.rlFullScreen.bringChildToFront(PartialView.this.pBar);
                        }

                        // The legacy mode builds 50 dp buttons in code, each aligned to a top
                        // corner of the surface container. resizeScannerViewUI later moves them
                        // into the visible window by setting margins.
                        if (MWOverlay.overlayMode == MWOverlay.OverlayMode.OM_LEGACY) {


                            //add flash button
                            if (PartialView.this.cameraConnector.param_showFlash) {
                                int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        50, PartialView.this.displayMetrics);


                                PartialView.this.flashButton = new ImageButton(PartialView.this.cameraConnector.mContext);
                                RelativeLayout.LayoutParams buttonFlashParams = new RelativeLayout.LayoutParams(minWidth, minWidth);
                                buttonFlashParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                buttonFlashParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                PartialView.this.flashButton.setImageResource(R.drawable.flashbuttonoff);
                                PartialView.this.flashButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                PartialView.this.flashButton.setBackgroundColor(Color.TRANSPARENT);
                                if (PartialView.this.flashButton != null) {
                                    PartialView.this.flashButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            PartialView.this.toggleFlash();
                                        }
                                    });
                                }

                                PartialView.this.rlSurfaceContainer.addView(PartialView.this.flashButton, buttonFlashParams);
                                PartialView.this.rlSurfaceContainer.bringChildToFront(PartialView.this.flashButton);
                            }
                            //add zoom button
                            if (PartialView.this.cameraConnector.param_showZoom) {
                                int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        50, PartialView.this.displayMetrics);

                                PartialView.this.zoomButton = new ImageButton(PartialView.this.cameraConnector.mContext);
                                RelativeLayout.LayoutParams buttonZoomParams = new RelativeLayout.LayoutParams(minWidth, minWidth);
                                buttonZoomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                buttonZoomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                PartialView.this.zoomButton.setImageResource(R.drawable.zoom);
                                PartialView.this.zoomButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                PartialView.this.zoomButton.setBackgroundColor(Color.TRANSPARENT);
                                if (PartialView.this.zoomButton != null) {
                                    PartialView.this.zoomButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            PartialView.this.toggleZoom();
                                        }
                                    });
                                }

                                PartialView.this.rlSurfaceContainer.addView(PartialView.this.zoomButton, buttonZoomParams);
                                PartialView.this.rlSurfaceContainer.bringChildToFront(PartialView.this.zoomButton);
                            }

                            //add close button
                            if (PartialView.this.cameraConnector.param_showClose ||
                                    PartialView.this.cameraConnector.scanInFullScreen) {
                                int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        50, PartialView.this.displayMetrics);

                                PartialView.this.closeButton = new ImageButton(PartialView.this.cameraConnector.mContext);
                                RelativeLayout.LayoutParams buttonCloseParams = new RelativeLayout.LayoutParams(minWidth, minWidth);
                                buttonCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                buttonCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                PartialView.this.closeButton.setImageResource(R.drawable.close_scanner);
                                PartialView.this.closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                PartialView.this.closeButton.setBackgroundColor(Color.TRANSPARENT);
                                PartialView.this.rlSurfaceContainer.addView(PartialView.this.closeButton, buttonCloseParams);
                                PartialView.this.rlSurfaceContainer.bringChildToFront(PartialView.this.closeButton);
                            }
                        } else {
                            // A view that still has a parent cannot be added to another one, so
                            // any earlier overlay is detached before a fresh one is inflated.
                            if (PartialView.this.overlayView != null) {
                                if (PartialView.this.overlayView.getParent() != null) {
                                    ((ViewGroup) PartialView.this.overlayView.getParent()).removeView(PartialView.this.overlayView);
                                }
                            }
                            // Full-screen scanning inflates the full layout, otherwise the partial
                            // one. The zoom, flash, close and countdown views are then looked up
                            // by view tag rather than created.
                            PartialView.this.overlayView = (RelativeLayout) ((Activity) PartialView.this.cameraConnector.mContext).
                                    getLayoutInflater().inflate(
                                    PartialView.this.cameraConnector.scanInFullScreen ? R.layout.cmb_scanner_view : R.layout.cmb_scanner_partial_view
                                    , null);
                            PartialView.this.overlayView.setMotionEventSplittingEnabled(!PartialView.this.fixMultitouch);
                            PartialView.this.rlSurfaceContainer.addView(PartialView.this.overlayView);
                            PartialView.this.rlSurfaceContainer.bringChildToFront(PartialView.this.overlayView);
                            PartialView.this.zoomButton = (ImageButton) PartialView.this.overlayView.findViewWithTag("1110");
                            PartialView.this.flashButton = (ImageButton) PartialView.this.overlayView.findViewWithTag("1111");
                            PartialView.this.closeButton = (ImageButton) PartialView.this.overlayView.findViewWithTag("1112");

                            PartialView.this.pbProgress = (ProgressBar) PartialView.this.overlayView.findViewWithTag("1116");

                            // A control that is turned off is hidden and gets no click listener.
                            if (PartialView.this.zoomButton != null) {
                                if (!PartialView.this.cameraConnector.param_showZoom) {
                                    PartialView.this.zoomButton.setVisibility(View.GONE);
                                } else {
                                    PartialView.this.zoomButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            PartialView.this.toggleZoom();
                                        }
                                    });

                                }
                            }
                            if (PartialView.this.flashButton != null) {
                                if (!PartialView.this.cameraConnector.param_showFlash) {
                                    PartialView.this.flashButton.setVisibility(View.GONE);

                                } else {
                                    PartialView.this.flashButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            PartialView.this.toggleFlash();
                                        }
                                    });
                                }
                            }
                            if (PartialView.this.closeButton != null) {
                                if (!PartialView.this.cameraConnector.param_showClose &&
                                        !PartialView.this.cameraConnector.scanInFullScreen) {
                                    PartialView.this.closeButton.setVisibility(View.GONE);
                                }
                            }
                        }

                        // A soft trigger given through setSoftTrigger is moved from any former
                        // parent into the surface container, as a 70 dp square at the top center.
                        if (softButton != null) {
                            if (softButton.getParent() != null) {
                                ((RelativeLayout) softButton.getParent()).removeView(softButton);
                            }
                            int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    70, PartialView.this.displayMetrics);
                            RelativeLayout.LayoutParams buttonSoftButtonParams = new RelativeLayout.LayoutParams(minWidth, minWidth);
                            buttonSoftButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            buttonSoftButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            PartialView.this.rlSurfaceContainer.addView(PartialView.this.softButton, buttonSoftButtonParams);
                            PartialView.this.rlSurfaceContainer.bringChildToFront(PartialView.this.softButton);

                        }

                        resizeScannerViewUI();
                        PartialView.this.rlFullScreen.setVisibility(View.VISIBLE);
                    } else {
                        // The views already exist, so the surface container stays invisible and
                        // the spinner shows until the handler's first message reveals them.
                        resizeScannerViewUI();
                        PartialView.this.pBar.setVisibility(View.VISIBLE);
                        PartialView.this.rlSurfaceContainer.setVisibility(View.INVISIBLE);
                        // Camera modes 1 and 2 keep the preview hidden unless
                        // param_showPreviewAlways is set.
                        if (PartialView.this.cameraConnector.param_cameraMode == 1 ||
                                PartialView.this.cameraConnector.param_cameraMode == 2) {

                            if (!PartialView.this.cameraConnector.param_showPreviewAlways) {
                                PartialView.this.rlFullScreen.setVisibility(View.GONE);
                            } else
                                PartialView.this.rlFullScreen.setVisibility(View.VISIBLE);

                        } else {
                            PartialView.this.rlFullScreen.setVisibility(View.VISIBLE);
                        }
                        initCamera(false);
                    }
                    // stopScanner removes this listener again.
                    rlCameraContainer.addOnLayoutChangeListener(contentLayoutChangeListener);
                }
            });
        }
    }


    /**
     * Cancels the pending tick and drops both the handler and the task, so a later
     * resetProgressBar starts a fresh chain.
     */
    private void stopProgressBarUpdate() {
        try {
            if (this.progressHandler != null && this.progressUpdaterTask != null) {
                this.progressHandler.removeCallbacks(this.progressUpdaterTask);
            }

            this.progressHandler = null;
            this.progressUpdaterTask = null;
        } catch (Exception e) {

        }
    }

    /**
     * Works on the UI thread. It sets the state to STOPPED, so running workers post nothing,
     * resets the zoom level to 0 and turns the torch off. The next preview frame is then sent to a
     * bare Handler, whose default handleMessage does nothing with it.
     */
    private void stopScanner() {
        (
                (Activity) this.cameraConnector.mContext).runOnUiThread(new Runnable() {
            public void run() {
                PartialView.this.cameraConnector.state = CameraConnector.State.STOPPED;
                PartialView.this.cameraConnector.zoomLevel = 0;
                PartialView.this.turnFlash_ON_OFF(false);
                PartialView.this.cameraConnector.solvilioCameraManager.requestPreviewFrame(new Handler(), 1);


                if (PartialView.this.rlCameraContainer != null) {
                    PartialView.this.rlCameraContainer.removeOnLayoutChangeListener(contentLayoutChangeListener);
                }
                // The rest runs only when the views were built. The overlay is removed, zoom level
                // 0 is applied with animation and the preview stops; the views are then torn down
                // in full-screen mode or just hidden otherwise. Clearing handler makes the next
                // initCamera create a new one, and resetProgressBar(0) stops and hides the
                // countdown.
                if (PartialView.this.rlFullScreen != null) {
                    PartialView.this.cameraConnector.mwOverlay.removeOverlay();

                    PartialView.this.updateZoom(true);
                    PartialView.this.cameraConnector.solvilioCameraManager.stopPreview();

                    if (PartialView.this.cameraConnector.scanInFullScreen) {
                        PartialView.this.resetScannerViews();
                    } else {
                        PartialView.this.rlFullScreen.setVisibility(View.GONE);
                    }
                    PartialView.this.handler = null;
                    PartialView.this.resetProgressBar(0);
                }
            }
        });
    }

    final void toggleFlash() {
        this.flashOn = !this.flashOn;
        updateFlash();
    }

    /**
     * Cycles zoomLevel through 0, 1, 2 and back to 0, then applies it with animation.
     */
    final void toggleZoom() {
        this.cameraConnector.zoomLevel++;
        if (this.cameraConnector.zoomLevel > 2) this.cameraConnector.zoomLevel = 0;

        updateZoom(true);
    }

    /**
     * When a torch exists, the button image follows flashOn and both the torch and
     * param_lightInternalEnable are set to it. Without a torch, the button is hidden and
     * param_lightInternalEnable is forced to false.
     */
    private void updateFlash() {
        if (this.cameraConnector.solvilioCameraManager.isTorchAvailable()) {
            if (this.flashButton != null) {
                this.flashButton.setImageResource(this.flashOn ? R.drawable.flashbuttonon : R.drawable.flashbuttonoff);
                this.flashButton.postInvalidate();
            }
            this.cameraConnector.solvilioCameraManager.setTorch(this.flashOn);
            this.cameraConnector.param_lightInternalEnable = this.flashOn;
        } else {
            if (this.flashButton != null) {
                this.flashButton.setVisibility(View.GONE);
            }
            this.cameraConnector.param_lightInternalEnable = false;
        }
    }

    public void closeScanner() {
        stopScanner();
    }

    /**
     * Returns the visible part of the frame from measureViews in the order left, right, top,
     * bottom, which is the order getDecoderROI and setDecoderROI index into.
     */
    public int[] getCameraFOV() {
        Rect measuredRect = measureViews();
        return new int[]{measuredRect.left, //left
                measuredRect.right, //right
                measuredRect.top, //top
                measuredRect.bottom}; //bottom
    }

    /**
     * Returns the ROI as four ints, in percent or in camera resolution pixels.
     */
    public int[] getDecoderROI(boolean percents) {
        // Percent mode returns param_RECT_ROI_p as left, width, top, height, because its right and
        // bottom fields hold sizes.
        if (percents) {
            Rect roiP = this.cameraConnector.param_RECT_ROI_p;
            return new int[]{roiP.left, roiP.right, roiP.top, roiP.bottom};
        } else if (is_param_RECT_ROI_pxValues) {
            Rect roi = this.cameraConnector.param_RECT_ROI;
            return new int[]{roi.left, roi.right, roi.top, roi.bottom};
        } else {
            // Example: field of view 0, 720, 280, 1000 with percent ROI 10, 20, 80, 60 gives left
            // 72, right 576 + 72 = 648, top 280 + 144 = 424 and bottom 432 + 424 = 856.
            int[] cameraFOV = this.cameraConnector.cameraFOV = getCameraFOV();
            RectF roiRelative = new RectF();
            float sizeX = cameraFOV[1] - cameraFOV[0];
            float sizeY = cameraFOV[3] - cameraFOV[2];
            roiRelative.left = cameraFOV[0] + ((float) this.cameraConnector.param_RECT_ROI_p.left / 100) * sizeX;
            roiRelative.right = (sizeX * ((float) this.cameraConnector.param_RECT_ROI_p.right / 100)) + roiRelative.left;
            roiRelative.top = cameraFOV[2] + ((float) this.cameraConnector.param_RECT_ROI_p.top / 100) * sizeY;
            roiRelative.bottom = (sizeY * ((float) this.cameraConnector.param_RECT_ROI_p.bottom / 100)) + roiRelative.top;

            return new int[]{Math.round(roiRelative.left), //left
                    Math.round(roiRelative.right), //right
                    Math.round(roiRelative.top), //top
                    Math.round(roiRelative.bottom)}; //bottom
        }
    }

    /**
     * Prefers the frame decoded by a worker or by scanImage and otherwise falls back to
     * getLastFrame; a rendering failure returns null.
     */
    public Bitmap getLastDecodedFrame() {
        if (this.theLastDecodedFrame != null) {
            try {
                return this.cameraConnector.solvilioCameraManager.renderCroppedGreyscaleBitmap(this.theLastDecodedFrame, this.theLastDecodedFrameWidth, this.theLastDecodedFrameHeight);
            } catch (Exception e) {
                return null;
            }

        } else {
            return getLastFrame();

        }
    }

    /**
     * Renders the last frame with the camera manager's cropped greyscale renderer; returns null
     * when no frame has been seen or rendering throws.
     */
    public Bitmap getLastFrame() {
        if (this.theLastFrame != null) {
            Bitmap lastFrame = null;
            try {
                lastFrame = this.cameraConnector.solvilioCameraManager.renderCroppedGreyscaleBitmap(this.theLastFrame, this.theLastFrameWidth, this.theLastFrameHeight);
            } catch (Exception e) {
                return null;
            }

            return lastFrame;
        }


        return null;
    }

    /**
     * Prepares the native decoder for camera scanning. It sets a full-frame scanning rectangle for
     * each barcode type mask, resets the SDK through commandBridge, then sets a parameter and
     * result type 2, which decode checks before parsing results.
     */
    public void initDecoder() {
        BarcodeScanner.MWBsetDirection(3);

        BarcodeScanner.MWBsetScanningRect(256, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(8, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(512, this.cameraConnector.RECT_FULL);

        BarcodeScanner.MWBsetScanningRect(32, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(128, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(2, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(16, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(64, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(1, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(4, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(1024, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(2048, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(4096, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(8192, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(16384, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(32768, this.cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(65536, this.cameraConnector.RECT_FULL);

        this.cameraConnector.commandBridge.resetSDK(false);
        BarcodeScanner.MWBsetParam(4, 16, 0);
        BarcodeScanner.MWBsetResultType(2);
    }

    /**
     * Opens the camera on the UI thread once the preview surface exists. Camera modes 1 and 2 hide
     * the preview first unless param_showPreviewAlways is set.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, final int width, final int height) {
        ((Activity) this.cameraConnector.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((PartialView.this.cameraConnector.param_cameraMode == 1 ||
                        PartialView.this.cameraConnector.param_cameraMode == 2) &&
                        !PartialView.this.cameraConnector.param_showPreviewAlways) {
                    PartialView.this.rlFullScreen.setVisibility(View.GONE);
                }
                initCamera(true);
            }
        });
    }

    /**
     * Only a Camera2 manager is told about the new size, together with the activity and the
     * surface.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        ((Activity) this.cameraConnector.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraConnector.solvilioCameraManager instanceof Camera2SolvilioCameraManager) {
                    ((Camera2SolvilioCameraManager) cameraConnector.solvilioCameraManager).updateSizeChange((Activity) cameraConnector.mContext, surfaceView);
                }
            }
        });
    }

    /**
     * Returning false tells the TextureView not to release the SurfaceTexture itself; this method
     * releases it 200 ms later through a Handler on the calling thread's looper.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (texture != null) {
                    texture.release();
                }
            }
        }, 200);

        return false;
    }

    /**
     * Nothing is done per drawn frame; frames reach decode through the handler instead.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {

    }

    /**
     * Restarts the countdown bar. Any running chain is stopped, and a duration of 0 hides the bar.
     * A positive duration in milliseconds becomes the maximum, and ticks start at once. pbProgress
     * is only set from the inflated overlay, so without it nothing is shown.
     */
    public void resetProgressBar(int duration) {
        if (this.progressHandler != null) {
            stopProgressBarUpdate();
        }

        if ((this.pbProgress != null)) {
            if (duration == 0) {
                this.pbProgress.setVisibility(View.GONE);
                return;
            }
            this.pbProgress.setVisibility(View.VISIBLE);
            this.progressBarCurrentDuration = 0;

            this.pbProgress.setMax(duration);
            startProgressBarUpdate();
        }
    }


    /**
     * Detaches and forgets each view this class built or was given, including the soft trigger.
     * Because rlFullScreen ends up null, the next startScannerView builds a new tree.
     */
    public void resetScannerViews() {
        if (this.rlSurfaceContainer != null)
            this.rlSurfaceContainer.removeAllViews();
        if (this.scrollView != null)
            this.scrollView.removeView(this.rlSurfaceContainer);
        if (this.rlFullScreen != null)
            this.rlFullScreen.removeAllViews();
        this.flashButton = null;
        this.zoomButton = null;
        this.closeButton = null;
        this.overlayView = null;
        this.softButton = null;
        this.surfaceView = null;
        this.rlSurfaceContainer = null;
        this.scrollView = null;
        this.pBar = null;
        if (this.rlFullScreen != null && this.rlFullScreen.getParent() != null) {
            ((ViewGroup) this.rlFullScreen.getParent()).removeView(this.rlFullScreen);
        }
        this.rlFullScreen = null;
    }

    /**
     * Scans a still image synchronously on the caller's thread and ends in one foundImageBarcode
     * call. It passes the codes found, or an empty list with the scan time, or an empty list with
     * time 0 when the image cannot be converted.
     */
    public void scanImage(byte[] imageData, int imageDataLength) {
        ImageInfo imageInfo = byteArrayToGrayscale(imageData, imageDataLength);
        if (imageInfo != null) {
            if (imageInfo.getPixels() != null) {
                this.theLastFrame = imageInfo.getPixels();
                this.theLastFrameWidth = imageInfo.getWidth();
                this.theLastFrameHeight = imageInfo.getHeight();
                // A still image is recorded with ROTATION_90 whatever the screen rotation is,
                // together with its greyscale pixels, so getLastFrame can render it.
                this.theLastFrameOrientation = Surface.ROTATION_90;
            }

            byte[] rawResult = null;
            int resultIndex;
            long st = 0;
            long et = 0;

            // The camera ROI does not apply to still images: each mask's scanning rectangle
            // becomes the whole image.
            for (int maskIndex = 0; maskIndex < this.masks.length; maskIndex++) {
                BarcodeScanner.MWBsetScanningRect(masks[maskIndex], 0, 0, 100, 100);
            }

            // For a single code, the effort level climbs from 1 to 5 and stops at the first level
            // that returns data. For more codes, a single pass runs at level 4. The reported time
            // covers only the last pass.
            if (this.cameraConnector.param_numberOfCodes <= 1) {
                for (int level = 1; level <= 5; level++) {
                    BarcodeScanner.MWBsetLevel(level);
                    st = System.currentTimeMillis();
                    rawResult = BarcodeScanner.MWBscanGrayscaleImage(imageInfo.getPixels(), imageInfo.getWidth(), imageInfo.getHeight());
                    et = System.currentTimeMillis();
                    if (rawResult != null) {
                        break;
                    }
                }
            } else {
                BarcodeScanner.MWBsetLevel(4);
                st = System.currentTimeMillis();
                rawResult = BarcodeScanner.MWBscanGrayscaleImage(imageInfo.getPixels(), imageInfo.getWidth(), imageInfo.getHeight());
                et = System.currentTimeMillis();
            }

            // The configured effort level is restored for camera scanning.
            BarcodeScanner.MWBsetLevel(this.cameraConnector.param_effortLevel);

            int thread_time = (int) (et - st);
            if (rawResult != null) {
                BarcodeScanner.MWResults results;
                results = new BarcodeScanner.MWResults(rawResult);

                // A parsed result set with no entries is reported the same way as no result, as an
                // empty list.
                if (results.count > 0) {
                    if (imageInfo.getPixels() != null) {
                        this.theLastDecodedFrame = imageInfo.getPixels();
                        this.theLastDecodedFrameWidth = imageInfo.getWidth();
                        this.theLastDecodedFrameHeight = imageInfo.getHeight();
                    }

                    final ArrayList resultsList = new ArrayList();
                    for (resultIndex = 0; resultIndex < results.count; resultIndex++) {
                        BarcodeScanner.MWResult mwResult = results.getResult(resultIndex);
                        resultsList.add(mwResult);
                    }
                    this.cameraConnector.foundImageBarcode(resultsList, thread_time);
                }
                else {
                    this.cameraConnector.foundImageBarcode(new ArrayList(), thread_time);
                }
            } else {
                this.cameraConnector.foundImageBarcode(new ArrayList(), thread_time);
            }
        } else {
            this.cameraConnector.foundImageBarcode(new ArrayList(), 0);
        }
    }

    /**
     * Converts the percent ROI, which is relative to the visible scroll view window, into percent
     * of the whole surface and gives it to the decoder for each mask, then sets or clears the
     * target rectangle. It does nothing before the views exist.
     */
    public void setAutoRect() {
        if (this.rlFullScreen != null) {
            // startX and startY are the hidden band on each side as a fraction of the surface, and
            // scaleX and scaleY are the visible fraction. Example: a 1080x1920 surface in a
            // 1080x1080 window gives startX 0, startY 0.21875, scaleX 1 and scaleY 0.5625.
            float startX = (surfaceView.getWidth() - scrollView.getWidth()) / 2f / (float) surfaceView.getWidth();
            float startY = (surfaceView.getHeight() - scrollView.getHeight()) / 2f / (float) surfaceView.getHeight();

            float scaleX = (float) scrollView.getWidth() / (float) surfaceView.getWidth();
            float scaleY = (float) scrollView.getHeight() / (float) surfaceView.getHeight();

            // Continuing the example, the portrait surface swaps the values to startX 0.21875,
            // startY 0, scaleX 0.5625 and scaleY 1.
            if (surfaceView.getWidth() < surfaceView.getHeight()) { // must swap values
                float tt = startX;
                startX = startY;
                startY = tt;

                float ts = scaleX;
                scaleX = scaleY;
                scaleY = ts;
            }

            Rect roiP = this.cameraConnector.param_RECT_ROI_p;
            RectF mappedROI = mapROI_toTopLeft(roiP.left, roiP.top, roiP.right, roiP.bottom);
            this.RECT_ROI = new Rect(Math.round(mappedROI.left), Math.round(mappedROI.top), Math.round(mappedROI.right), Math.round(mappedROI.bottom));
            // In each term the surface sizes cancel, leaving the start plus the ROI fraction times
            // the scale. Example at ROTATION_0: ROI 10, 20, 80, 60 is mapped to 20, 10, 60, 80,
            // giving left 0.21875 + 0.2 × 0.5625 = 33.125, top 10, width 33.75 and height 80, all
            // in percent.
            for (int i = 0; i < this.masks.length; i++) {
                BarcodeScanner.MWBsetScanningRect(this.masks[i],
                        (startX + (this.RECT_ROI.left / 100f) * (surfaceView.getWidth() * scaleX) / surfaceView.getWidth()) * 100f,
                        (startY + (this.RECT_ROI.top / 100f) * (surfaceView.getHeight() * scaleY) / surfaceView.getHeight()) * 100f,
                        (this.RECT_ROI.right / 100f) * (surfaceView.getWidth() * scaleX) / surfaceView.getWidth() * 100f,
                        (this.RECT_ROI.bottom / 100f) * (surfaceView.getWidth() * scaleY) / surfaceView.getWidth() * 100f);
            }

            // The target is cleared when target decoding is disabled, or when centering is on with
            // position and size all zero. Without centering, a 1 by 1 target centered at 50, 50 is
            // used.
            if (this.cameraConnector.param_targetDecodingEnabled &&
                    !(this.cameraConnector.param_targetDecodingLeftPosition == 0 && this.cameraConnector.param_targetDecodingTopPosition == 0 &&
                            this.cameraConnector.param_targetDecodingWidth == 0 && this.cameraConnector.param_targetDecodingHeight == 0 &&
                            this.cameraConnector.param_targetDecodingUseCentering)) {
                float cX = 50, cY = 50, cWidth = 1, cHeight = 1;
                if (this.cameraConnector.param_targetDecodingUseCentering) {
                    cX = this.cameraConnector.param_targetDecodingLeftPosition;
                    cY = this.cameraConnector.param_targetDecodingTopPosition;
                    cWidth = this.cameraConnector.param_targetDecodingWidth;
                    cHeight = this.cameraConnector.param_targetDecodingHeight;
                }
                // Clamping example: a center of 5 with width 20 gives left -5, so the width
                // shrinks to 15 and left becomes 0. A center of 95 with width 20 gives left 85,
                // and the width is cut to 15 so the target stops at 100.
                float cLeft = cX - cWidth / 2;
                float cTop = cY - cHeight / 2;
                if (cLeft >= 0) {
                    if (cLeft + cWidth > 100) {
                        cWidth = 100 - cLeft;
                    }
                } else {
                    cWidth += cLeft;
                }
                if (cTop >= 0) {
                    if (cTop + cHeight > 100) {
                        cHeight = 100 - cTop;
                    }
                } else {
                    cHeight += cTop;
                }
                cLeft = cLeft >= 0 ? cLeft : 0;
                cTop = cTop >= 0 ? cTop : 0;

                // The target goes through the same rotation mapping and window scaling as the ROI
                // above.
                RectF mappedTarget = mapROI_toTopLeft(cLeft, cTop, cWidth, cHeight);
                BarcodeScanner.MWBsetTargetRect((startX + (mappedTarget.left / 100f) * (surfaceView.getWidth() * scaleX) / surfaceView.getWidth()) * 100f,
                        (startY + (mappedTarget.top / 100f) * (surfaceView.getHeight() * scaleY) / surfaceView.getHeight()) * 100f,
                        (mappedTarget.right / 100f) * (surfaceView.getWidth() * scaleX) / surfaceView.getWidth() * 100f,
                        (mappedTarget.bottom / 100f) * (surfaceView.getWidth() * scaleY) / surfaceView.getWidth() * 100f);
            } else {
                BarcodeScanner.MWBsetTargetRect(0, 0, 0, 0);
            }
        }
    }

    /**
     * roi is ordered left, right, top, bottom. With overwrite, the values are stored in
     * param_RECT_ROI and, as percent left, top, width, height, in param_RECT_ROI_p; percent input
     * has its second and fourth entries taken as width and height. Without overwrite, roi is
     * ignored. Either way setAutoRect then pushes the ROI to the decoder.
     */
    public void setDecoderROI(int[] roi, boolean percents, boolean overwrite) {
        if (overwrite) {
            this.cameraConnector.param_RECT_ROI.left = this.RECT_ROI.left = roi[0];
            this.cameraConnector.param_RECT_ROI.right = this.RECT_ROI.right = roi[1];
            this.cameraConnector.param_RECT_ROI.top = this.RECT_ROI.top = roi[2];
            this.cameraConnector.param_RECT_ROI.bottom = this.RECT_ROI.bottom = roi[3];

            this.is_param_RECT_ROI_pxValues = !percents;

            if (!percents) {
                int[] cameraFOV = this.cameraConnector.cameraFOV = getCameraFOV();
                float sizeX = cameraFOV[1] - cameraFOV[0];
                float sizeY = cameraFOV[3] - cameraFOV[2];

                // Example: field of view 0, 720, 280, 1000 with roi 72, 648, 424, 856 gives left
                // 10, right 90 - 10 = 80, top 20 and bottom 80 - 20 = 60.
                this.RECT_ROI.left = Math.round(((float) this.cameraConnector.param_RECT_ROI.left - cameraFOV[0]) / sizeX * 100); // left
                this.RECT_ROI.right = Math.round(((float) this.cameraConnector.param_RECT_ROI.right - cameraFOV[0]) / sizeX * 100);
                this.RECT_ROI.right -= this.RECT_ROI.left; // width

                this.RECT_ROI.top = Math.round(((float) this.cameraConnector.param_RECT_ROI.top - cameraFOV[2]) / sizeY * 100); // top
                this.RECT_ROI.bottom = Math.round(((float) this.cameraConnector.param_RECT_ROI.bottom - cameraFOV[2]) / sizeY * 100);
                this.RECT_ROI.bottom -= this.RECT_ROI.top; // height
            }

            this.cameraConnector.param_RECT_ROI_p = new Rect(this.RECT_ROI);
        }

        setAutoRect();
    }

    public void setPreviewContainer(final ViewGroup rlPreviewContainer) {
        this.rlCameraContainer = rlPreviewContainer;
    }

    /**
     * The trigger view is only stored here; startScannerView places it when it builds the views.
     */
    public void setSoftTrigger(final RelativeLayout softTrigger) {
        ((Activity) this.cameraConnector.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PartialView.this.softButton = softTrigger;
            }
        });
    }

    public void startPartialScanner() {
        startScannerView();
    }

    /**
     * Acts only while the views exist. Off sets STOPPED, so decode starts no new workers and
     * running ones post nothing, then pauses the overlay and removes it if attached. On sets
     * PREVIEW so frames are scanned again, resumes and reattaches the overlay, and adds the
     * viewfinder in the inflated overlay mode.
     */
    public void turnDecoder_ON_OFF(boolean on) {
        if (this.rlFullScreen != null) {
            if (!on) {
                this.cameraConnector.state = CameraConnector.State.STOPPED;
                this.cameraConnector.mwOverlay.setPaused(this.cameraConnector.mContext, true);
                if (this.cameraConnector.mwOverlay.isAttached()) {
                    if (this.cameraConnector.state == CameraConnector.State.STOPPED)
                        this.cameraConnector.mwOverlay.removeOverlay();
                }
            } else {
                this.cameraConnector.state = CameraConnector.State.PREVIEW;
                this.cameraConnector.mwOverlay.setPaused(this.cameraConnector.mContext, false);
                if (!this.cameraConnector.mwOverlay.isAttached()) {
                    if (this.cameraConnector.state != CameraConnector.State.STOPPED) {
                        this.cameraConnector.mwOverlay.addOverlay(this.cameraConnector.mContext, this.surfaceView);
                    }
                }

                if (MWOverlay.overlayMode == MWOverlay.OverlayMode.OM_CMB) {
                    if (this.overlayView != null)
                        this.cameraConnector.mwOverlay.addViewFinderToView(this.overlayView, this.cameraConnector.scanInFullScreen);
                }
            }
        }


    }

    /**
     * Toggles only when the requested state differs, so repeated calls with the same value do
     * nothing.
     */
    public void turnFlash_ON_OFF(boolean on) {
        if (this.flashOn != on) {
            toggleFlash();
        }
    }

    /**
     * Zoom values use a scale where 100 is the unzoomed view. Custom levels are used, as computed
     * by the connector, when both are non-zero; otherwise the levels are 150 and 300. Level 0 sets
     * 100, and levels 1 and 2 apply their value only when it is at least 100. The button shows the
     * zoom-out image at level 2.
     */
    public void updateZoom(boolean animate) {
        if (this.cameraConnector.param_ZoomLevel1 != 0 && this.cameraConnector.param_ZoomLevel2 != 0) {
            this.cameraConnector.updateZoomLevels();
        } else {
            this.cameraConnector.firstZoom = 150;
            this.cameraConnector.secondZoom = 300;
        }
        switch (this.cameraConnector.zoomLevel) {
            case 0:
                this.cameraConnector.solvilioCameraManager.setZoom(100, animate);
                if (this.zoomButton != null) {
                    this.zoomButton.setImageResource(R.drawable.zoom);
                }
                break;
            case 1:
                if (this.cameraConnector.firstZoom >= 100)
                    this.cameraConnector.solvilioCameraManager.setZoom(this.cameraConnector.firstZoom, animate);
                if (this.zoomButton != null) {
                    this.zoomButton.setImageResource(R.drawable.zoom);
                }
                break;
            case 2:
                if (this.cameraConnector.secondZoom >= 100)
                    this.cameraConnector.solvilioCameraManager.setZoom(this.cameraConnector.secondZoom, animate);
                if (this.zoomButton != null) {
                    this.zoomButton.setImageResource(R.drawable.zoom_out);
                }
                break;
        }
    }

    /**
     * With fix on, the scanner views built from now on give a gesture to one child only, so a
     * second finger cannot press another button while one is held.
     */
    void onFixMultitouch(boolean fix) {
        this.fixMultitouch = fix;
    }

    /**
     * The preview draws no focus rectangles of its own, so there is nothing on it to hide.
     */
    void hideFocusRectangles() {
    }

    /**
     * A greyscale image, one byte per pixel, row by row.
     */
    static class ImageInfo {
        private final int width;
        private final int height;
        private final byte[] pixels;

        /**
         * pixels is allocated here at width × height bytes and filled by the caller through
         * getPixels.
         */
        ImageInfo(int width, int height) {
            this.width = width;
            this.height = height;
            this.pixels = new byte[width * height];
        }

        byte[] getPixels() {
            return pixels;
        }

        int getWidth() {
            return width;
        }

        int getHeight() {
            return height;
        }
    }
}
