/*
 * Turns the phone camera into a command-driven barcode reader that answers over a byte stream.
 * Bytes written through writeImpl are either DMCC command lines, which handleCommand parses and
 * answers (asking commandBridge first), or the raw image block announced by a preceding
 * IMAGE.LOAD. Every reply and every scan result is appended to readBuffer, and readImpl drains it
 * through feedBuffer, waiting on readLock between attempts. On the scanning side, attachScanner
 * and toggleDecoder drive a PartialView and the camera manager. foundBarcode and foundImageBarcode
 * filter the decoded codes and emit the outputs chosen in param_resultTypeArray through
 * returnResult, while cancelScanner and the timeout runnable report bad or missed reads.
 * connectImpl has to run before scanning; disconnectImpl tears the views down and sets
 * readBufferPos to -1, which makes every later read return -1 until the next connect.
 */
package com.solvilio.dataman.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solvilio.cmbsdk.R;
import com.solvilio.dataman.sdk.CommonData.SymbologyGroup;
import com.solvilio.dataman.sdk.exceptions.CameraPermissionException;
import com.solvilio.dataman.sdk.exceptions.UnsupportedCameraModeException;
import com.solvilio.mobile.barcode.sdk.SolvilioCameraManagerFactory;
import com.lormebex.BarcodeScanner;
import com.lormebex.BarcodeScanner.MWResult;
import com.lormebex.cameramanager.SolvilioCameraManager;
import com.lormebex.mwoverlay.MWOverlay;
import com.lormebex.mwoverlay.MWOverlay.OverlayMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.solvilio.dataman.sdk.DmccResponseStatusCode.*;

/**
 * The class registers itself with registerActivityLifecycleCallbacks, so it serves as the
 * Application's lifecycle callback, and onActivityPaused is where it reacts. The command side, the
 * UI side and the result side all share the fields below, with no locking apart from the read
 * buffer's.
 */
class CameraConnector extends AbstractSystemConnector {
    private final String TAG = CameraConnector.class.getCanonicalName();

    Context mContext;
    /**
     * isPreviewAttached is true from attachScanner until closeScanner or disconnect and decides
     * whether a trigger builds the views or only restarts decoding. isScanning is true while the
     * decoder is meant to run, and the timeout, the soft trigger and the hardware trigger all read
     * it.
     */
    boolean isPreviewAttached = false, isScanning = false;
    ViewGroup previewContainer = null;
    PartialView partialView = null;
    SolvilioCameraManager solvilioCameraManager;
    MWOverlay mwOverlay;

    CommandBridge commandBridge = null;
    /**
     * These three hold the state of a pending IMAGE.LOAD: the announced byte count, the command id
     * and the status to reply with. writeImpl reads them for the next non-command write and then
     * resets them to -1, -1 and NO_ERROR.
     */
    private int expectedDataValue = -1;
    private int expectedDataCommandID = -1;
    private DmccResponseStatusCode expectedDataCommandResponse = NO_ERROR;
    /**
     * A key left null here makes registerCamera read it from the manifest meta-data. A custom data
     * value left null selects the plain registration call over the custom one.
     */
    private String cmbMW_regKey = null, cmbMW_regCustomData = null;

    /**
     * The count of available processors caps DECODER.THREADS-USED, and GET DECODER.MAX-THREADS
     * reports it. For example, on an 8-core device the accepted range is 1..8.
     */
    int MAX_THREADS = Runtime.getRuntime().availableProcessors();
    int param_maxThreads = MAX_THREADS;

    /**
     * Bytes waiting for readImpl. readBufferPos is the index of the next unread byte, and -1 means
     * disconnected. Most writers lock on readBuffer itself, and feedBuffer relies on the caller
     * holding that lock.
     */
    private ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
    /**
     * Used only for wait/notify. Writers notify it so that a readImpl blocked in readLock.wait
     * re-checks the buffer without waiting for its full timeout.
     */
    private final Object readLock = new Object();
    /**
     * Lets only one background image fetch in returnLastImage touch the camera manager's last
     * image at a time.
     */
    final Object imageLockObj = new Object();

    /**
     * True unless setCameraContainer was given a container. In that case attachScanner builds its
     * own container inside a full-screen Dialog.
     */
    boolean scanInFullScreen;
    Dialog fullScreenScanner;

    private boolean didRegisterSDK = false;

    /**
     * Raw lists of ScanResult and GraphicalResult collected across frames until
     * param_numberOfCodes codes are found or the scan is cancelled. resetMulticodeTempParameters
     * empties both.
     */
    private ArrayList scanResults;
    private ArrayList graphicalResults;

    /**
     * Identifier for each output block, sent in headers when param_dmcc_header > 0. It only grows:
     * by one for a bad read or missed trigger, by the code count for a good frame, and by one more
     * when several codes are reported together.
     */
    private int resultId = 0;
    /**
     * Counters reported in the statistics XML. goodReads grows once per accepted frame, not once
     * per code.
     */
    private int badReads = 0, goodReads = 0;
    private int triggersMissed = 0;

    /**
     * Bit mask passed to the constructor and decoded by loadPreviewOptions during connectImpl.
     */
    private int param_previewOptions;

    // Settings
    boolean param_showPreview = true;
    boolean param_showPreviewAlways = true;
    boolean param_showZoom = true;
    boolean param_showFlash = true;
    boolean param_useHWTrigger = true;
    boolean param_useSWTrigger = true;
    boolean param_useHighRes = false;
    boolean param_showClose = false;
    boolean param_startWithFlash = false;
    boolean param_keepPausedPreview = false;

    /**
     * Scan timeout in milliseconds. timeoutRunnable is posted only when this is above 0, so 0 or a
     * negative value disables it.
     */
    int param_timeout = 60000;

    int param_effortLevel = 2;
    int param_cameraMode = 0;
    /**
     * Framing of result blocks in returnResult: 0 sends the payload alone, 1 adds a
     * "||...[status]" header, and 2 adds an extended header carrying a length field.
     * param_dmcc_header > 0 puts "::id" in those headers.
     */
    int param_dmcc_response = 0;
    int param_dmcc_header = 1;
    int param_resultType = 1;
    /**
     * Selects the outputs of each read. Index 0 or 7 gives the read string, 1 the XML result, 2
     * the XML statistics, 3 the image and 4 the SVG graphics. The other indexes are not read in
     * this class.
     */
    boolean[] param_resultTypeArray = {true, false, false, false, false, false, false, false,
            false, false, false};

    /**
     * maxZoom stays -1 until updateZoomLevels asks the camera manager. firstZoom and secondZoom
     * are the two zoom percentages after clamping, and zoomLevel (0..2) is the step chosen by SET
     * CAMERA.ZOOM.
     */
    int maxZoom = -1;
    int param_ZoomLevel1 = 0;
    int param_ZoomLevel2 = 0;
    int zoomLevel = 0;
    int firstZoom = 150;
    int secondZoom = 300;

    /**
     * Settings for the decode signal in foundBarcode. beepPitch 0, 1 and 2 select three different
     * ToneGenerator tones, and any other value plays nothing.
     */
    int numberOfBeeps = 1;
    int beepPitch = 1;
    boolean vibrateOnDecode = true;

    int param_focusTime = 3000;
    boolean param_lightInternalEnable = false;

    /**
     * cameraFOV is laid out as {left, right, top, bottom} in frame pixels: width is [1]-[0] and
     * height is [3]-[2]. It must be set, by setUpStartedPreview or SET DECODER.ROI-PERCENT, before
     * cropping or SVG output for camera frames.
     */
    Point cameraResolution = null;
    int[] cameraFOV = null;

    /**
     * usePercentageROI makes DECODER.ROI-PERCENT work in percent rather than frame pixels.
     * useResolutionMultiples, when on in pixel mode, asks for the horizontal values in multiples
     * of 8 and the vertical ones in multiples of 4.
     */
    private boolean useResolutionMultiples = false;
    boolean usePercentageROI = true;

    /**
     * Default region in percent, read as left, top, width, height. In returnSVGResult the right
     * edge is left + width, so on a canvas 1000 px wide the default spans 20 to 980 px.
     */
    final Rect RECT_FULL = new Rect(2, 2, 96, 96);
    Rect param_RECT_ROI = new Rect();

    Rect param_RECT_ROI_p = new Rect(RECT_FULL.left, RECT_FULL.top,
            RECT_FULL.right, RECT_FULL.bottom);

    /**
     * Target-decoding window in percent of the view: the centre position (left and top) plus width
     * and height. SET DECODER.CENTERING-WINDOW limits the centre to 0..100 and the size to 1..100.
     */
    boolean param_targetDecodingEnabled = false;
    float param_targetDecodingLeftPosition = 50;
    float param_targetDecodingTopPosition = 50;
    float param_targetDecodingWidth = 10;
    float param_targetDecodingHeight = 10;
    boolean param_displayTargetEnabled = false;
    boolean param_targetDecodingUseCentering = true;

    /**
     * Trigger type 5 is handled as continuous scanning here. A timeout then reports a missed
     * trigger instead of cancelling, a completed read re-arms the timeout, and no vibration is
     * given.
     */
    int param_triggerType = 2;
    int param_duplicates_timeout = 1000;

    /**
     * param_imageFormat chooses the encoding in processImageConfig (0 bitmap bytes, 1 JPEG, 2
     * PNG). param_imageSize is a halving exponent for downscaleImage, so 1 halves each side.
     */
    int param_imageFormat = 1;
    int param_jpegQuality = 50;
    int param_imageSize = 1;

    /**
     * Created on the first beep, in handleCommand or foundBarcode, and then reused.
     */
    private ToneGenerator toneG = null;

    // runs when param_timeout expires while scanning
    final Handler timeoutHandler = new Handler();
    /**
     * Posted on timeoutHandler with delay param_timeout by attachScanner, toggleDecoder and
     * foundBarcode. Every path that arms it removes pending copies first, except attachScanner's
     * first start.
     */
    final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isScanning) {
                // Any trigger type other than 5, or a paused preview being kept, ends the scan
                // through cancelScanner, which reports a bad read. Type 5 with a live preview
                // stays scanning and only reports this interval as a miss.
                if (param_triggerType != 5 || param_keepPausedPreview) {
                    cancelScanner();
                } else {
                    // A missed interval gets its own result id, and every enabled output is sent
                    // empty so that the host still sees one block per interval.
                    triggersMissed++;
                    resultId = resultId + 1;
                    if (param_resultTypeArray[1]) {
                        returnXMLResult(null, resultId);
                    }
                    if (param_resultTypeArray[2]) {
                        returnXMLStatistics(resultId);
                    }
                    if (param_resultTypeArray[0] || param_resultTypeArray[7]) {
                        returnResult(READ_STRING, "", null, resultId);
                    }
                    if (param_resultTypeArray[3]) {
                        // With a null result, returnLastImage returns the camera manager's last
                        // image bytes as they are, not cropped or re-encoded.
                        returnResult(IMAGE, "", returnLastImage(null, false), resultId);
                    }
                    if (param_resultTypeArray[4]) {
                        try {
                            // Passing null data produces an SVG with only the ROI and target
                            // overlays, or the bare empty document when no container exists.
                            final String svgResult = returnSVGResult(null, resultId, false);
                            returnResult(IMAGE_GRAPHICS, svgResult,
                                    svgResult.getBytes("US-ASCII"), resultId);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // Restarts the visible countdown for the next interval. Re-posting the
                    // runnable is left to the other paths.
                    if (partialView != null) partialView.resetProgressBar(param_timeout);
                }
            }
        }
    };

    /**
     * When true, getRotatedBitmap subtracts 180 degrees from every requested angle.
     */
    boolean cameraOrientation270 = false;
    /**
     * Number of codes accepted so far in the current multi-code read. It is compared with
     * param_numberOfCodes to tell when the read is complete.
     */
    private int bardodesFoundTMP = 0;

    enum State {
        STOPPED,
        PREVIEW,
        PAUSED,
        DECODING
    }

    /**
     * state moves to PREVIEW after a frame and to PAUSED when a completed read keeps the preview
     * paused. startingState is set by attachScanner and closeScanner for the views to read.
     */
    State state = State.STOPPED;
    State startingState = State.STOPPED;

    ImageButton btnSoftTrigger;
    RelativeLayout softTrigger = null;

    /**
     * param_numberOfCodes is how many codes make one complete read. param_allowPartial lets a
     * cancelled or image read report fewer. param_allowReRead is the window, in list positions,
     * inside which the same text in the same group is treated as a repeat.
     */
    int param_numberOfCodes = 1;
    boolean param_allowPartial = false;
    int param_allowReRead = 0;

    /**
     * Per-group caps on codes within one multi-code read, applied only when param_numberOfCodes >
     * 1. The counters below count codes accepted per group and are cleared by
     * resetMulticodeTempParameters.
     */
    int param_max_DM = 1;
    int param_max_QR_Maxi_Aztec = 1;
    int param_max_1D_Stacked_Postal = 1;
    int param_max_DotCode = 1;

    private int OneD_Stacked_Postal_Counter = 0;
    private int DM_TMP_Counter = 0;
    private int QR_Maxi_Aztec_TMP_Counter = 0;
    private int DotCode_TMP_Counter = 0;

    /**
     * The key listener for the camera key and the view that holds it, which is the activity's
     * decor view or, in full screen, the dialog's container. hwTriggerListenerAdded stops a second
     * listener from being installed.
     */
    boolean hwTriggerListenerAdded = false;
    ViewGroup hwTriggerListenerView = null;
    View.OnKeyListener hwTriggerListener;

    private GraphicalResult graphicalResultTMP;
    private int readBufferPos = 0;

    /**
     * Opens a tag and appends the value without closing it or escaping it. For example ("",
     * "status", "GOOD READ") gives "<status>GOOD READ".
     */
    private String XMLaddKeyAndValue(String xmlResult, String key, String value) {
        return xmlResult + "<" + key + ">" + value;
    }

    /**
     * Appends the closing tag and a bare "\n". For example "...GOOD READ" plus "status" gives
     * "...GOOD READ</status>\n".
     */
    private String XMLcloseKey(String xmlResult, String key) {
        return xmlResult + "</" + key + ">\n";
    }

    /**
     * Appends a statistics/read_stats block with the current good and bad read counts and missed
     * triggers. The validation, overrun, overflow and item counters are always written as 0.
     */
    private String addXMLStatisticsToXMLResult(String xmlResult) {
        xmlResult = XMLaddKeyAndValue(xmlResult, "statistics", "\r\n");
        xmlResult = XMLaddKeyAndValue(xmlResult, "read_stats",
                "\r\n");
        xmlResult = XMLaddKeyAndValue(xmlResult, "good_reads", String.valueOf(goodReads));
        xmlResult = XMLcloseKey(xmlResult, "good_reads");
        xmlResult = XMLaddKeyAndValue(xmlResult, "bad_reads", String.valueOf(badReads));
        xmlResult = XMLcloseKey(xmlResult, "bad_reads");
        xmlResult += "<passed_validations>0</passed_validations>\r\n" +
                "<failed_validations>0</failed_validations>\r\n" +
                "<triggers_missed>" + triggersMissed + "</triggers_missed>\r\n" +
                "<trigger_overruns>0</trigger_overruns>\r\n" +
                "<buffer_overflows>0</buffer_overflows>\r\n" +
                "<item_count>0</item_count>\r\n";
        xmlResult = XMLcloseKey(xmlResult, "read_stats");
        xmlResult = XMLcloseKey(xmlResult, "statistics");
        return xmlResult;
    }

    /**
     * Starts a scan. With a software trigger, or when called from the hardware key
     * (waitingHWTrigger), the decoder starts stopped; otherwise decoding and the timeout begin at
     * once. The views are built the first time, after which only toggleDecoder(true) runs. Callers
     * reach it on the UI thread, because it creates views and dialogs.
     */
    final void attachScanner(boolean waitingHWTrigger) {
        if (param_useSWTrigger || waitingHWTrigger) {
            startingState = State.STOPPED;
        } else {
            startingState = State.PREVIEW;
            isScanning = true;
            // Armed here directly because this path does not go through toggleDecoder, which is
            // what arms it elsewhere.
            if (param_timeout > 0) timeoutHandler.postDelayed(timeoutRunnable, param_timeout);
        }

        if (!isPreviewAttached) {
            if (scanInFullScreen) {
                // With no container from the host, a full-screen container is created and later
                // handed to PartialView in onShow.
                previewContainer = new RelativeLayout(mContext);
                previewContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                fullScreenScanner = new Dialog(mContext,
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                final WindowManager.LayoutParams windowLayoutParams =
                        new WindowManager.LayoutParams();
                // The dialog window's current attributes are copied and then widened to fill the
                // screen. They are applied just before show() below.
                windowLayoutParams.copyFrom(fullScreenScanner.getWindow().getAttributes());
                windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                fullScreenScanner.addContentView(previewContainer,
                        previewContainer.getLayoutParams());
                // Dismissing the dialog, for example with the back key, stops the scan and
                // releases the camera driver, because the preview views are gone with the dialog.
                fullScreenScanner.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        closeScanner();
                        // The views went with the dialog, so the camera is released too.
                        solvilioCameraManager.closeDriver();
                        fullScreenScanner.dismiss();
                    }
                });
                fullScreenScanner.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The PartialView is created only once the dialog is showing, so its
                        // container is attached to a window. The lifecycle registration lets
                        // onActivityPaused tear everything down.
                        if (partialView == null) {
                            partialView = new PartialView(previewContainer,
                                    (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE),
                                    mContext.getResources().getDisplayMetrics(),
                                    CameraConnector.this);
                            ((Activity) mContext).getApplication().registerActivityLifecycleCallbacks(
                                    CameraConnector.this);
                        } else {
                            // A reused PartialView is reset and pointed at the new container,
                            // except in camera mode 2 or without a preview.
                            if (param_cameraMode != 2 && param_showPreview) {
                                partialView.onFixMultitouch(true);
                                partialView.resetScannerViews();
                                partialView.setPreviewContainer(previewContainer);
                                partialView.setSoftTrigger(softTrigger);
                            }
                        }
                        // Set again on both branches, so a newly created view and a reused one end
                        // up with the same container.
                        partialView.setPreviewContainer(previewContainer);
                        // The button is visible only with a software trigger.
                        if (param_useSWTrigger || param_keepPausedPreview) {
                            // The layout is attached whenever a paused preview is kept, but the
                            // button is shown only with a software trigger.
                            partialView.setSoftTrigger(softTrigger);
                            if (btnSoftTrigger != null) {
                                btnSoftTrigger.setVisibility(param_useSWTrigger ? View.VISIBLE : View.GONE);
                            }
                        }
                        // The scanner starts only after the container and soft trigger are set, so
                        // the views it starts from are final.
                        partialView.startPartialScanner();

                        // The dialog's window gets the keys, so the hardware trigger listens there.
                        if (hwTriggerListenerView != null) {
                            previewContainer.setOnKeyListener(hwTriggerListener);
                            previewContainer.setFocusableInTouchMode(true);
                            previewContainer.requestFocus();
                        }
                        // Without a software trigger decoding is already running, so the countdown
                        // starts with the scan.
                        if (!param_useSWTrigger) {
                            partialView.resetProgressBar(param_timeout);
                        }
                        // Applies the torch and reads the resolution and field of view, at once if
                        // the camera is initialised and after 100 ms otherwise.
                        setUpStartedPreview();
                    }
                });

                // Attributes are applied before show(), and the onShow listener above does the
                // rest of the setup.
                fullScreenScanner.getWindow().setAttributes(windowLayoutParams);
                fullScreenScanner.show();
            } else {
                // Embedded path: the host's container from setCameraContainer holds the preview.
                if (btnSoftTrigger != null) {
                    btnSoftTrigger.setVisibility(param_useSWTrigger ? View.VISIBLE : View.GONE);
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runOnUiThread runs this at once when the caller is already on the UI
                        // thread, as it is in the command paths. So partialView is set before the
                        // check below; from another thread that check may still see null.
                        if (partialView == null) {
                            partialView = new PartialView(previewContainer,
                                    (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE),
                                    mContext.getResources().getDisplayMetrics(),
                                    CameraConnector.this);
                            ((Activity) mContext).getApplication().registerActivityLifecycleCallbacks(
                                    CameraConnector.this);
                        } else {
                            if (param_cameraMode != 2 && param_showPreview) {
                                // A reused view is reset, and its camera driver is closed so that
                                // the views it is pointed at next reopen the camera.
                                partialView.onFixMultitouch(true);
                                partialView.resetScannerViews();
                                // The new views open the camera again.
                                solvilioCameraManager.closeDriver();
                                partialView.setPreviewContainer(previewContainer);
                                partialView.setSoftTrigger(softTrigger);
                            }
                        }
                    }
                });
                // Started once the views point at the container.
                if (partialView != null) partialView.startPartialScanner();
                // As in full screen, the countdown starts only when decoding began without a
                // software trigger.
                if (partialView != null && !param_useSWTrigger) {
                    partialView.resetProgressBar(param_timeout);
                }
                setUpStartedPreview();
            }
        } else {
            // Already attached: only restarts decoding, which also re-arms the timeout and applies
            // the torch rule.
            toggleDecoder(true);
        }
        // Set last on every path, so the next call takes the toggleDecoder branch until
        // closeScanner clears it.
        isPreviewAttached = true;
    }

    /**
     * Sets up the connector without opening the camera; connectImpl does the rest. The overlay
     * settings below are static fields of MWOverlay, so they apply to every overlay in the
     * process. Camera mode 3 selects the front camera through the manager's static flag.
     */
    CameraConnector(Context context, int cameraMode, int previewOptions) {
        if (!didRegisterSDK) {
            // A first registration made with no key. registerCamera makes the real one with the
            // key during connectImpl.
            BarcodeScanner.MWBregisterSDK("", context.getApplicationContext());
            didRegisterSDK = true;
        }

        mContext = context;
        mwOverlay = new MWOverlay(mContext);

        // default setup
        solvilioCameraManager = SolvilioCameraManagerFactory.getCameraManager(mContext);
        // The legacy overlay mode draws a thin white viewport. Other modes use a thicker coloured
        // viewport, hide the viewport and the blinking line, and make the blinking line fully
        // transparent.
        if (MWOverlay.overlayMode == OverlayMode.OM_LEGACY) {
            MWOverlay.viewportLineColor = Color.WHITE;
            MWOverlay.blinkingLineWidth = 1.0f;
            MWOverlay.viewportLineWidth = 1.0f;
            MWOverlay.viewportLineAlpha = 1.0f;
        } else {
            MWOverlay.viewportLineColor = Color.rgb(253, 236, 80);
            MWOverlay.isViewportVisible = false;
            MWOverlay.isBlinkingLineVisible = false;
            MWOverlay.viewportLineWidth = 3.0f;
            MWOverlay.blinkingLineAlpha = 0.0f;
        }

        param_previewOptions = previewOptions;
        param_cameraMode = cameraMode;
        SolvilioCameraManager.USE_FRONT_CAMERA = cameraMode == 3;

        // The bridge answers most GET/SET commands first, and handleCommand falls back to the
        // local handlers when it replies "501".
        commandBridge = new CommandBridge(this);

        // Full screen is the default until setCameraContainer gives a container.
        scanInFullScreen = true;
    }

    /**
     * Builds a command reply: "||0", then ":id" when commandId >= 0, then "[status]", then the
     * data and CRLF. For example id 5 with data "2" gives "||0:5[s]2\r\n", and id -1 gives
     * "||0[s]\r\n", where s is the status code's value. getBytes uses the platform's default
     * charset.
     */
    private byte[] completeCommand(int commandId, DmccResponseStatusCode responseStatusCode,
                                   String data) {

        data += "\r\n";
        String result = "||0";
        if (commandId >= 0) {
            result += ":" + commandId;
        }
        result += "[" + responseStatusCode.getValue() + "]" + data;

        return result.getBytes();
    }

    /**
     * Reply used for LIVEIMG.SEND: a header carrying the payload length, then the payload itself.
     * A 1234-byte JPEG for command 7 produces "||0:7[s]1234\r\n" followed by the 1234 bytes. Both
     * writes hold the readBuffer lock, so readImpl never sees half of a write.
     */
    private void completeCommandWithData(int commandId, DmccResponseStatusCode status,
                                          byte[] data) {
        String response = "||0:" + commandId + "[" + status.getValue() + "]" +
                data.length + "\r\n";
        if (response != null) {
            byte[] responseBytes = response.getBytes(Charset.forName("US-ASCII"));
            synchronized (readLock) {
                readLock.notify();
            }
            synchronized (readBuffer) {
                try {
                    readBuffer.write(responseBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (readLock) {
            readLock.notify();
        }
        synchronized (readBuffer) {
            try {
                readBuffer.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the soft trigger layout once and keeps it in softTrigger and btnSoftTrigger. Later
     * calls only change the button's visibility. Each tap toggles decoding, starting when idle and
     * stopping when scanning.
     */
    private void createSoftTriggerLayout(boolean show) {
        if (softTrigger == null) {
            final LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            softTrigger = (RelativeLayout) inflater.inflate(R.layout.btn_soft_trigger, null);
            btnSoftTrigger = (ImageButton) softTrigger.findViewById(R.id.btnTrigger);
            btnSoftTrigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDecoder(!isScanning);
                }
            });
        }

        btnSoftTrigger.setVisibility(show ? View.VISIBLE : View.GONE);
        if (partialView != null) {
            partialView.setSoftTrigger(softTrigger);
        }
    }

    /**
     * Reverses enableHWTrigger: it removes the listener, gives up touch focus and clears the
     * references. It does nothing if no listener was installed.
     */
    private void disableHWTrigger() {
        if (hwTriggerListenerAdded) {
            hwTriggerListenerView.setOnKeyListener(null);
            hwTriggerListener = null;
            hwTriggerListenerView.setFocusableInTouchMode(false);
            hwTriggerListenerView = null;
            hwTriggerListenerAdded = false;
        }
    }

    /**
     * Halves each side divider times, truncating toward zero. With divider 2 the factor is 2^-2 =
     * 0.25, so 1280x720 becomes 320x180. Filtering is off, so pixels are sampled rather than
     * smoothed.
     */
    private Bitmap downscaleImage(Bitmap image, int divider) {
        final double downscaleFactor = Math.pow(2, -divider);
        final int targetWidth = (int) (image.getWidth() * downscaleFactor);
        final int targetHeight = (int) (image.getHeight() * downscaleFactor);

        return Bitmap.createScaledBitmap(image, targetWidth, targetHeight, false);
    }

    /**
     * Installs, on the UI thread, a key listener on the window's decor view. A camera-key press
     * starts a scan when idle and cancels it when scanning.
     */
    private void enableHWTrigger() {
        if (!hwTriggerListenerAdded) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    hwTriggerListenerView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();

                    if (hwTriggerListenerView == null) return;

                    hwTriggerListener = new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Only the down event of the camera key is consumed. The up event and
                            // every other key return false and go on to the normal handlers.
                            if (keyCode == KeyEvent.KEYCODE_CAMERA) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (!isScanning) {
                                        // true means the scan waits for a trigger, so it starts in
                                        // the STOPPED state without decoding.
                                        attachScanner(true);
                                    } else {
                                        cancelScanner();
                                    }
                                    return true;
                                }
                            }
                            return false;
                        }
                    };

                    // The decor view must be focusable and hold focus, or key events are never
                    // delivered to its OnKeyListener.
                    hwTriggerListenerView.setFocusableInTouchMode(true);
                    hwTriggerListenerView.setOnKeyListener(hwTriggerListener);
                    hwTriggerListenerView.requestFocus();

                    hwTriggerListenerAdded = true;
                }
            });
        }
    }

    /**
     * Copies up to length unread bytes into data at offset and returns how many were copied, which
     * is 0 when nothing is pending. The caller must hold the readBuffer lock. Example: with 10
     * bytes buffered and pos 0, a request for 4 copies bytes 0..3 and leaves pos at 4; a request
     * for 8 is trimmed to 6, pos reaches 10, and the buffer is emptied.
     */
    private int feedBuffer(byte[] data, int offset, int length) {
        // toByteArray copies the whole buffer, already-read bytes included, on every call.
        byte[] contents = readBuffer.toByteArray();
        if (length + readBufferPos > contents.length)
            length = contents.length - readBufferPos;
        System.arraycopy(contents, readBufferPos, data, offset, length);

        readBufferPos += length;
        // Once everything is consumed the stream is reset, so the buffer does not keep growing
        // across replies.
        if (readBufferPos >= contents.length) {
            readBuffer.reset();
            readBufferPos = 0;
        }

        return length;
    }

    /**
     * Sorts decoder type codes into the four groups whose per-read caps foundBarcode and
     * foundImageBarcode apply. Going by symbologyTypeToStringName, 1 is Data Matrix, 19 DotCode,
     * and 13, 28, 14 and 29 are QR, Aztec and MaxiCode. Every other value, 0 and unknown codes
     * included, falls into the 1D/stacked/postal group.
     */
    private SymbologyGroup foundSymbologyGroupByMWType(int MWresultType) {
        SymbologyGroup r;
        switch (MWresultType) {
            case 1:
                r = SymbologyGroup.DATA_MATRIX;
                break;
            case 19:
                r = SymbologyGroup.DOT_CODE;
                break;
            case 13:
            case 14:
            case 28:
            case 29:
                r = SymbologyGroup.QR_MAXI_AZTEC_CODE;
                break;
            default:
                r = SymbologyGroup.ONED_STACKED_POSTAL;
        }
        return r;
    }

    /**
     * Crops a frame to cameraFOV, which must already be set. Example: FOV {40, 680, 0, 1280} on a
     * 720x1280 frame takes the 640x1280 region starting at x=40. When the FOV runs past the frame,
     * a blank bitmap of FOV size is returned instead. When the FOV is empty or the crop throws,
     * the result is a 1x1 bitmap, so the result is never null.
     */
    final Bitmap getMiddlePortionOfBitmap(Bitmap bitmap) {
        final int cameraFOVLeftBound = cameraFOV[0];
        final int cameraFOVTopBound = cameraFOV[2];
        final int width = cameraFOV[1] - cameraFOV[0];
        final int height = cameraFOV[3] - cameraFOV[2];

        Bitmap result = null;

        if (width > 0 && height > 0) {
            final boolean boundsExceedHorizontally = cameraFOVLeftBound + width > bitmap.getWidth();
            final boolean boundsExceedVertically = cameraFOVTopBound + height > bitmap.getHeight();

            try {
                if (boundsExceedHorizontally || boundsExceedVertically) {
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } else {
                    result = Bitmap.createBitmap(bitmap, cameraFOVLeftBound, cameraFOVTopBound,
                            width, height);
                }
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Cropping result bitmap failed: " + e.getMessage());
            }
        }

        if (result == null) {
            result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        return result;
    }

    /**
     * Rotates by angle, or by angle-180 when cameraOrientation270 is set, so 90 becomes -90.
     * Filtering is on. A zero-sized input or a failed rotation gives a 1x1 bitmap rather than
     * null.
     */
    final Bitmap getRotatedBitmap(Bitmap bitmap, float angle) {
        final float actualAngle = cameraOrientation270 ? angle - 180f : angle;
        final Matrix m = new Matrix();
        m.postRotate(actualAngle);

        final int bw = bitmap.getWidth();
        final int bh = bitmap.getHeight();

        Bitmap result = null;

        if (bw > 0 && bh > 0) {
            try {
                result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Result bitmap rotation failed: " + e.getMessage());
            }
        }

        if (result == null) {
            result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        return result;
    }

    /**
     * A non-numeric argument reads as -1, which the range checks of the commands that use this
     * reject, so it is answered with INVALID_PARAM_OR_MISSING_FEATURE.
     */
    private static int parseArg(String arg) {
        try {
            return Integer.parseInt(arg);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Handles one CRLF-terminated command and always ends by writing exactly one reply, except for
     * IMAGE.LOAD and an accepted LIVEIMG.SEND, which return early and reply later. SET and GET go
     * to commandBridge first: "501" falls back to the local handlers below, "101", "102" and "104"
     * map to error statuses, and any other text is sent back as the reply data. Commands without
     * GET/SET are TRIGGER, BEEP, the two default resets and dotted group commands.
     */
    private void handleCommand(String commandLine) {
        String op, name, arg, grpID, itemID;
        String[] args;
        int cmdID;
        boolean ok;
        // A one-byte array marks "no reply chosen yet". The check near the end replaces any reply
        // still of length 1 with INVALID_COMMAND.
        byte[] response = new byte[1];

        if (commandLine.startsWith("||")) {
            // Case-insensitive. Group 1 is the id after ':', group 2 a number after ';', group 3
            // GET/SET, group 4 the name and group 5 the rest. For example "||1:23>get
            // camera.zoom\r\n" gives id 23, op GET and name CAMERA.ZOOM once upper-cased.
            // "||>TRIGGER ON\r\n" has no id and no op.
            String pattern = "(?i)\\|\\|\\d*(?::(\\d+)?)?(?:;(\\d+))?>(?:((?:GET)|(?:SET))\\s+)?(\\S+)\\s*(.*)\\r\\n";

            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(commandLine);

            if (m.matches()) {
                try {
                    // An absent id makes group(1) null, and parseInt then throws, so the value
                    // becomes -1. completeCommand then leaves ":id" out of the reply.
                    cmdID = Integer.parseInt(m.group(1));
                } catch (Exception e) {
                    cmdID = -1; //means not present - don't change to zero
                }

                if (m.group(2) != null) {
                    // Replaced in the dotted-name branch below with the part before the first dot.
                    grpID = m.group(2).toUpperCase();
                } else {
                    grpID = "";
                }

                if (m.group(3) != null) {
                    op = m.group(3).toUpperCase();
                } else {
                    op = "";
                }

                if (m.group(4) != null) {
                    name = m.group(4).toUpperCase();
                } else {
                    name = "";
                }

                if (m.group(5) != null) {
                    arg = m.group(5);
                } else {
                    arg = "";
                }

                // No arguments becomes null rather than an empty array, and most GET handlers
                // below accept only null.
                if (arg == null || "".equals(arg.trim())) {
                    args = null;
                } else {
                    arg = arg.trim();
                    // A fully quoted argument stays one element with its quotes, so "\"a b\"" is
                    // not split at the space.
                    if (arg.startsWith("\"") && arg.endsWith("\"")) {
                        args = new String[1];
                        args[0] = arg;
                    } else {
                        // Split on runs of spaces or tabs: "150  300" gives ["150", "300"].
                        args = arg.split("[ \\t]+");
                    }
                }

                if ("SET".equals(op)) {
                    if (name == null) name = "";

                    // The bridge receives the name upper-cased and args split as above.
                    String commandResult = commandBridge.run(op, name, args);

                    if ("501".equals(commandResult)) {
                        // Accepts one zoom step from 0 to 2. The view is updated on the UI thread;
                        // without a PartialView the step is only stored, for the next preview.
                        if ("CAMERA.ZOOM".equals(name)) {
                            int userZoom;
                            if ((args != null) && (args.length == 1)) {
                                userZoom = parseArg(args[0]);
                                if ((userZoom < 0) || (userZoom > 2)) {
                                    response = completeCommand(cmdID,
                                            INVALID_PARAM_OR_MISSING_FEATURE, "");
                                } else {
                                    zoomLevel = userZoom;
                                    if (this.partialView != null) {
                                        ((Activity) mContext).runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        partialView.updateZoom(false);
                                                    }
                                                });
                                    }
                                    response = completeCommand(cmdID, NO_ERROR, "");
                                }
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("CAMERA.ZOOM-PERCENT".equals(name)) {
                            int zoom1, zoom2;
                            if ((args != null) && (args.length == 2)) {
                                zoom1 = parseArg(args[0]);
                                zoom2 = parseArg(args[1]);
                                if ((zoom1 < 100) || (zoom1 > 1000) || (zoom2 < 100) || (zoom2 >
                                        1000)) {
                                    response = completeCommand(cmdID,
                                            INVALID_PARAM_OR_MISSING_FEATURE, "");
                                } else {
                                    param_ZoomLevel1 = zoom1;
                                    param_ZoomLevel2 = zoom2;
                                    updateZoomLevels();
                                    if (this.partialView != null) {
                                        ((Activity) mContext).runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        partialView.updateZoom(true);
                                                    }
                                                });
                                    }
                                    response = completeCommand(cmdID, NO_ERROR, "");
                                }
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("LIVEIMG.MODE".equals(name)) {
                            if ((args != null) && (args.length == 1)) {
                                if ("0".equals(args[0])) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (partialView != null) {
                                                partialView.scheduleUpdateMask = true;
                                            }
                                        }
                                    });
                                } else {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (partialView != null) {
                                                partialView.hideFocusRectangles();
                                                partialView.scheduleFocusUpdate = true;
                                                partialView.scheduleUpdateMask = false;
                                            }
                                        }
                                    });
                                }
                                response = completeCommand(cmdID, NO_ERROR, "");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DEVICE.TYPE".equals(name)) {
                            // Setting the device type is refused as an invalid command, while GET
                            // DEVICE.TYPE is answered below.
                            response = completeCommand(cmdID, INVALID_COMMAND, "");
                        } else if ("DECODER.THREADS-USED".equals(name)) {
                            int maxThreads;
                            if ((args != null) && (args.length == 1)) {
                                // Accepts 1..MAX_THREADS; a non-numeric argument parses to -1 and
                                // is rejected.
                                maxThreads = parseArg(args[0]);
                                if ((maxThreads < 1) || (maxThreads > MAX_THREADS)) {
                                    response = completeCommand(cmdID,
                                            INVALID_PARAM_OR_MISSING_FEATURE, "");
                                } else {
                                    param_maxThreads = maxThreads;
                                    response = completeCommand(cmdID, NO_ERROR, "");
                                }
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("VIBRATION.GOOD".equals(name)) {
                            // Only ON or OFF is accepted, in any letter case. The setting decides
                            // whether foundBarcode vibrates.
                            if ((args != null) && (args.length == 1) &&
                                    ("ON".equalsIgnoreCase(args[0])
                                            || "OFF".equalsIgnoreCase(args[0]))) {

                                vibrateOnDecode = "ON".equalsIgnoreCase(args[0]);
                                response = completeCommand(cmdID, NO_ERROR, "");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.ROI-PERCENT".equals(name)) {
                            // In percent mode the four arguments are left, width, top, height.
                            // Left and top must be in 0..94, and width and height at least 5 and
                            // at most 100 minus left or top. Example "10 80 20 60": 80 <= 90 and
                            // 60 <= 80, so it is accepted. In pixel mode they are left, right,
                            // top, bottom inside cameraFOV, each span at least 64 pixels.
                            if ((args != null) && (args.length == 4)) {
                                int[] rectPositions = new int[4];
                                boolean pass = true;

                                try {
                                    rectPositions[0] = Integer.parseInt(args[0]);
                                    rectPositions[1] = Integer.parseInt(args[1]);
                                    rectPositions[2] = Integer.parseInt(args[2]);
                                    rectPositions[3] = Integer.parseInt(args[3]);
                                } catch (NumberFormatException nfe) {
                                    pass = false;
                                }

                                // Without a PartialView there is no field of view to check
                                // against, so the command fails.
                                if (pass && partialView != null) {
                                    // The field of view is re-read at this point, so pixel bounds
                                    // follow the current preview.
                                    cameraFOV = partialView.getCameraFOV();

                                    final int cameraFOVLeft = usePercentageROI ? 0 : cameraFOV[0];
                                    final int cameraFOVTop = usePercentageROI ? 0 : cameraFOV[2];
                                    final int maxWidth = usePercentageROI ? 95 : rectPositions[1];
                                    final int maxHeight = usePercentageROI ? 95 : rectPositions[3];
                                    final int leftRectHigh = usePercentageROI ? 5 : rectPositions[0] + 64;
                                    final int topRectHigh = usePercentageROI ? 5 : rectPositions[2] + 64;
                                    final int widthHigh = usePercentageROI ? 100 - rectPositions[0] : cameraFOV[1];
                                    final int heightHigh = usePercentageROI ? 100 - rectPositions[2] : cameraFOV[3];

                                    // Percent mode never asks for the 8/4 multiples.
                                    if (usePercentageROI) useResolutionMultiples = false;

                                    if (rectPositions[0] >= cameraFOVLeft
                                            && rectPositions[0] < maxWidth
                                            && rectPositions[1] >= leftRectHigh
                                            && rectPositions[1] <= widthHigh
                                            && rectPositions[2] >= cameraFOVTop
                                            && rectPositions[2] < maxHeight
                                            && rectPositions[3] >= topRectHigh
                                            && rectPositions[3] <= heightHigh
                                            ) {
                                        // With multiples required, only values divisible by 8
                                        // (horizontal) and 4 (vertical) are applied. For example
                                        // 64 640 0 1280 passes, while 60 fails.
                                        if (useResolutionMultiples
                                                && rectPositions[0] % 8 == 0
                                                && rectPositions[1] % 8 == 0
                                                && rectPositions[2] % 4 == 0
                                                && rectPositions[3] % 4 == 0) {
                                            partialView.setDecoderROI(rectPositions,
                                                    usePercentageROI, true);
                                            response = completeCommand(cmdID, NO_ERROR, "");
                                        } else {
                                            response = completeCommand(cmdID,
                                                    INVALID_PARAM_OR_MISSING_FEATURE, "");
                                        }

                                        // With multiples not required, the else above has already
                                        // set an error, and this branch applies the region and
                                        // replaces that error with NO_ERROR.
                                        if (!useResolutionMultiples) {
                                            partialView.setDecoderROI(rectPositions,
                                                    usePercentageROI, true);
                                            response = completeCommand(cmdID, NO_ERROR, "");
                                        }
                                    } else {
                                        response = completeCommand(cmdID,
                                                INVALID_PARAM_OR_MISSING_FEATURE, "");
                                    }
                                } else {
                                    response = completeCommand(cmdID,
                                            INVALID_PARAM_OR_MISSING_FEATURE, "");
                                }
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.TARGET-DECODING".equals(name)) {
                            // OFF stores the flag and clears the decoder's target rectangle with
                            // zeros. ON lets the view compute the rectangle from the centering
                            // window.
                            if ((args != null) && (args.length == 1) &&
                                    ("ON".equalsIgnoreCase(args[0]) || "OFF".equalsIgnoreCase(args[0]))) {

                                if (!"ON".equalsIgnoreCase(args[0])) {
                                    param_targetDecodingEnabled = false;
                                    BarcodeScanner.MWBsetTargetRect(0, 0, 0, 0);
                                } else {
                                    param_targetDecodingEnabled = true;
                                    if (partialView != null) partialView.setAutoRect();
                                }
                                response = completeCommand(cmdID, NO_ERROR, "");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.CENTERING-WINDOW".equals(name)) {
                            // Takes four integers: centre x and y in 0..100, and width and height
                            // in 1..100. For example "50 50 10 10" is a 10% window in the middle.
                            // The rectangle is pushed to the decoder at once only while target
                            // decoding is on.
                            if ((args != null) && (args.length == 4)) {
                                int[] centerWindow = new int[4];

                                boolean pass = true;
                                try {
                                    centerWindow[0] = Integer.parseInt(args[0]);
                                    centerWindow[1] = Integer.parseInt(args[1]);
                                    centerWindow[2] = Integer.parseInt(args[2]);
                                    centerWindow[3] = Integer.parseInt(args[3]);
                                } catch (NumberFormatException nfe) {
                                    pass = false;
                                }
                                if (pass) {
                                    if ((centerWindow[0]) < 0 || (centerWindow[0] > 100) ||
                                            (centerWindow[1]) < 0 || (centerWindow[1] > 100) ||
                                            (centerWindow[2]) < 1 || (centerWindow[2] > 100) ||
                                            (centerWindow[3]) < 1 || (centerWindow[3] > 100)) {
                                        response = completeCommand(cmdID,
                                                INVALID_PARAM_OR_MISSING_FEATURE, "");
                                    } else {
                                        param_targetDecodingLeftPosition = centerWindow[0];
                                        param_targetDecodingTopPosition = centerWindow[1];
                                        param_targetDecodingWidth = centerWindow[2];
                                        param_targetDecodingHeight = centerWindow[3];
                                        if (param_targetDecodingEnabled) {
                                            if (partialView != null) partialView.setAutoRect();
                                        }
                                        response = completeCommand(cmdID, NO_ERROR, "");
                                    }
                                } else {
                                    response = completeCommand(cmdID,
                                            INVALID_PARAM_OR_MISSING_FEATURE, "");
                                }
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.DISPLAY-TARGET".equals(name)) {
                            // In this class the flag is read only by returnSVGResult, which draws
                            // the target only when this flag and target decoding are both on.
                            if ((args != null) && (args.length == 1) &&
                                    ("ON".equalsIgnoreCase(args[0])
                                            || "OFF".equalsIgnoreCase(args[0]))) {

                                param_displayTargetEnabled = "ON".equalsIgnoreCase(
                                        args[0]);
                                response = completeCommand(cmdID, NO_ERROR, "");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.USE-CENTERING".equals(name)) {
                            // Switches the target between the centering window and a 1% mark at
                            // the centre, and re-applies the rectangle at once when target
                            // decoding is on.
                            if ((args != null) && (args.length == 1) &&
                                    ("ON".equalsIgnoreCase(args[0])
                                            || "OFF".equalsIgnoreCase(args[0]))) {

                                if ("ON".equalsIgnoreCase(args[0])) {
                                    param_targetDecodingUseCentering = true;
                                } else {
                                    param_targetDecodingUseCentering = false;
                                }
                                if (param_targetDecodingEnabled) {
                                    if (partialView != null) partialView.setAutoRect();
                                }
                                response = completeCommand(cmdID, NO_ERROR, "");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("LIGHT.INTERNAL-ENABLE".equals(name)) {
                            // Only modes 0 and 3 act on it. With the preview up the torch switches
                            // at once; otherwise the choice is kept as the start-with-flash
                            // setting. Other modes still answer NO_ERROR.
                            if ((args != null) && (args.length == 1) &&
                                    ("ON".equalsIgnoreCase(args[0])
                                            || "OFF".equalsIgnoreCase(args[0]))) {

                                boolean on = "ON".equalsIgnoreCase(args[0]);
                                if (param_cameraMode == 0 || param_cameraMode == 3) {
                                    if (isPreviewAttached) {
                                        toggleFlash(on);
                                    } else {
                                        param_startWithFlash = on;
                                    }
                                }
                                response = completeCommand(cmdID, NO_ERROR, "");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else {
                            // A SET that neither the bridge nor the local handlers know.
                            response = completeCommand(cmdID, INVALID_COMMAND, "");
                        }
                    } else {
                        // The bridge's status strings map to DMCC status codes; any other text
                        // counts as success and is sent back as the reply data.
                        switch (commandResult) {
                            case "101":
                                response = completeCommand(cmdID, INVALID_COMMAND, "");
                                break;
                            case "102":
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                                break;
                            case "104":
                                response = completeCommand(cmdID, PARAMETER_REJECTED, "");
                                break;
                            default:
                                response = completeCommand(cmdID, NO_ERROR, commandResult);
                                break;
                        }
                    }
                } else if ("GET".equals(op)) {
                    // Same delegation as for SET; "501" falls back to the local GET handlers.
                    String commandResult = commandBridge.run(op, name != null ? name : "", args);

                    if ("501".equals(commandResult)) {
                        if ("DEVICE.TYPE".equals(name)) {
                            if (args == null) {
                                // Answers with a fixed device type string and takes no arguments.
                                response = completeCommand(cmdID, NO_ERROR, "MX-Mobile");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("CAMERA.ZOOM".equals(name)) {
                            if (args == null) {
                                response = completeCommand(cmdID, NO_ERROR, String.valueOf(zoomLevel));
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("CAMERA.ZOOM-PERCENT".equals(name)) {
                            if (args == null) {
                                // Reports the two clamped zoom percentages separated by a space,
                                // "150 300" with the defaults.
                                response = completeCommand(cmdID, NO_ERROR,
                                        String.valueOf(firstZoom) + " " + secondZoom);
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("BATTERY.CHARGE".equals(name)) {
                            if (args == null) {
                                // Battery status
                                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                                // Passing a null receiver returns the current sticky battery
                                // intent without registering anything.
                                Intent batteryStatus = mContext.registerReceiver(null, filter);
                                // Get the battery level
                                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                                // Get the battery scale
                                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                                // Calculate the battery percentage
                                float levelPercentage = (float) (level / (float) scale * 100.0);

                                // The percentage is truncated: level 45 on scale 50 gives 90.0,
                                // sent as "90".
                                response = completeCommand(cmdID, NO_ERROR, String.valueOf((int) levelPercentage));
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.MAX-THREADS".equals(name)) {
                            if (args == null) {
                                response = completeCommand(cmdID, NO_ERROR, MAX_THREADS + "");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.THREADS-USED".equals(name)) {
                            if (args == null) {
                                // Reports the thread count last set by SET, which starts at
                                // MAX_THREADS.
                                response = completeCommand(cmdID, NO_ERROR, param_maxThreads + "");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("VIBRATION.GOOD".equals(name)) {
                            if (args == null) {
                                response = completeCommand(cmdID, NO_ERROR, vibrateOnDecode ? "ON"
                                        : "OFF");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.ROI-PERCENT".equals(name)) {
                            if (args == null && this.partialView != null) {
                                // Arrays.toString gives "[10, 80, 20, 60]", and the regex strips
                                // commas and brackets to leave "10 80 20 60". Without a
                                // PartialView the command fails.
                                response = completeCommand(cmdID, NO_ERROR, Arrays.toString(
                                        partialView.getDecoderROI(usePercentageROI)).replaceAll(
                                        "[,\\]\\[]", "") +
                                        "");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.TARGET-DECODING".equals(name)) {
                            if (args == null) {
                                response = completeCommand(cmdID, NO_ERROR,
                                        param_targetDecodingEnabled ? "ON" : "OFF");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.CENTERING-WINDOW".equals(name)) {
                            if (args == null) {
                                // The stored values are floats, so they are rounded for the reply:
                                // the defaults give "50 50 10 10".
                                response = completeCommand(cmdID,
                                        NO_ERROR, Math.round(param_targetDecodingLeftPosition) +
                                                " " + Math.round(param_targetDecodingTopPosition) +
                                                " " + Math.round(param_targetDecodingWidth) +
                                                " " + Math.round(param_targetDecodingHeight) + "");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.DISPLAY-TARGET".equals(name)) {
                            if (args == null) {
                                response = completeCommand(cmdID, NO_ERROR,
                                        param_displayTargetEnabled ? "ON" : "OFF");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("DECODER.USE-CENTERING".equals(name)) {
                            if (args == null) {
                                response = completeCommand(cmdID, NO_ERROR,
                                        param_targetDecodingUseCentering ? "ON" : "OFF");
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else if ("LIGHT.INTERNAL-ENABLE".equals(name)) {
                            if (args == null) {
                                // In modes 0 and 3 it reports the stored light setting while the
                                // preview is up and the start-with-flash choice otherwise. Any
                                // other mode reports ON.
                                if (param_cameraMode == 0 || param_cameraMode == 3) {
                                    String settings = param_lightInternalEnable ? "ON" : "OFF";
                                    String status = param_startWithFlash ? "ON" : "OFF";
                                    if (isPreviewAttached) {
                                        response = completeCommand(cmdID, NO_ERROR, settings);
                                    } else {
                                        response = completeCommand(cmdID, NO_ERROR, status);
                                    }
                                } else {
                                    response = completeCommand(cmdID, NO_ERROR, "ON");
                                }
                            } else {
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                            }
                        } else {
                            // A GET that neither the bridge nor the local handlers know.
                            response = completeCommand(cmdID, INVALID_COMMAND, "");
                        }
                    } else {
                        // Unlike SET, GET has no "104" case, so a "104" from the bridge would be
                        // sent back as reply data.
                        switch (commandResult) {
                            case "101":
                                response = completeCommand(cmdID, INVALID_COMMAND, "");
                                break;
                            case "102":
                                response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE,
                                        "");
                                break;
                            default:
                                response = completeCommand(cmdID, NO_ERROR, commandResult);
                                break;
                        }
                    }
                } else if ("TRIGGER".equals(name)) {
                    // Ungrouped TRIGGER ON/OFF. The reply is chosen here, and starting or
                    // cancelling is posted to the UI thread because both touch views.
                    if (args != null && args.length == 1 &&
                            ("ON".equalsIgnoreCase(args[0]) || "OFF".equalsIgnoreCase(args[0]))) {

                        if ("ON".equalsIgnoreCase(args[0])) {
                            response = completeCommand(cmdID, NO_ERROR, "");
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    attachScanner(false);
                                }
                            });
                        } else {
                            response = completeCommand(cmdID, NO_ERROR, "");
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    cancelScanner();
                                }
                            });
                        }
                    } else {
                        response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE, "");
                    }
                } else if ("BEEP".equals(name)) {
                    // Takes a count of 0..3 and a pitch of 0..2. The local beepPitch shadows the
                    // field, so this command never changes the beep used on decode.
                    if (args != null && args.length == 2) {
                        int beepCount = parseArg(args[0]);
                        int beepPitch = parseArg(args[1]);

                        if (beepCount < 0 || beepCount > 3 || beepPitch < 0 || beepPitch > 2) {
                            response = completeCommand(cmdID,
                                    INVALID_PARAM_OR_MISSING_FEATURE, "");
                        } else {
                            response = completeCommand(cmdID, NO_ERROR, "");
                            if (toneG == null) {
                                // Notification stream at full volume. Each tone lasts 90 ms, and
                                // the loop starts the tones one after another without waiting
                                // between them.
                                toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                            }
                            for (int i = 0; i < beepCount; i++) {
                                switch (beepPitch) {
                                    case 0:
                                        toneG.startTone(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE, 90);
                                        break;
                                    case 1:
                                        toneG.startTone(ToneGenerator.TONE_DTMF_D, 90);
                                        break;
                                    case 2:
                                        toneG.startTone(ToneGenerator.TONE_CDMA_MED_SS, 90);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } else {
                        response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE, "");
                    }
                } else if ("CONFIG.DEFAULT".equals(name) || "DEVICE.DEFAULT".equals(name)) {
                    if (args == null) {
                        // CONFIG.DEFAULT calls resetSDK(false) and DEVICE.DEFAULT calls
                        // resetSDK(true). Both take no arguments.
                        commandBridge.resetSDK(!"CONFIG.DEFAULT".equals(name));
                        response = completeCommand(cmdID, NO_ERROR, "");
                    } else {
                        response = completeCommand(cmdID, INVALID_PARAM_OR_MISSING_FEATURE, "");
                    }
                } else if (name != null && name.contains(".")) // grouped / nested commands like image.load, liveimg.send
                {
                    // Splits "IMAGE.LOAD" into group IMAGE and item LOAD. A name such as
                    // ".TRIGGER" gives an empty group, which the branch below handles.
                    String[] separated = name.split("\\.");

                    if (separated.length > 0)
                        grpID = separated[0];
                    else
                        grpID = "";

                    if (separated.length > 1)
                        itemID = separated[1];
                    else
                        itemID = "";

                    if (grpID.equals("")) {
                        // A dotted form of TRIGGER with an empty group, handled like plain
                        // TRIGGER.
                        if ("TRIGGER".equals(itemID)) {
                            if (args != null && args.length == 1 &&
                                    ("ON".equalsIgnoreCase(args[0])
                                            || "OFF".equalsIgnoreCase(args[0]))) {

                                if ("ON".equalsIgnoreCase(args[0])) {
                                    response = completeCommand(cmdID, NO_ERROR, "");
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        public void run() {
                                            attachScanner(false);
                                        }
                                    });
                                } else {
                                    response = completeCommand(cmdID, NO_ERROR, "");
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        public void run() {
                                            cancelScanner();
                                        }
                                    });
                                }
                            } else {
                                response = completeCommand(cmdID,
                                        INVALID_PARAM_OR_MISSING_FEATURE, "");
                            }
                        } else {
                            response = completeCommand(cmdID, INVALID_COMMAND, "");
                        }
                    } else if (grpID.equals("IMAGE")) {
                        if ("LOAD".equals(itemID)) {
                            // IMAGE.LOAD n sends no reply here. It records the id, the expected
                            // byte count and a status, and writeImpl answers when the next
                            // non-command write arrives. For example "||0:9>IMAGE.LOAD 1024\r\n"
                            // followed by 1024 raw bytes is answered NO_ERROR and the image is
                            // decoded.
                            expectedDataCommandID = cmdID;
                            ok = true;

                            if (args == null || args.length != 1) {
                                ok = false;
                            } else {
                                try {
                                    expectedDataValue = Integer.parseInt(args[0]);
                                } catch (Exception e) {
                                    ok = false;
                                }
                            }

                            if (ok) {
                                expectedDataCommandResponse = NO_ERROR;
                            } else {
                                expectedDataCommandResponse = INVALID_PARAM_OR_MISSING_FEATURE;
                            }

                            // Returns before sendResponseToDMCC, so that the single reply comes
                            // after the data.
                            return;
                        }
                    } else if (grpID.equals("LIVEIMG")) {
                        if ("SEND".equals(itemID)) {
                            ok = true;

                            if (args == null || args.length != 3) {
                                ok = false;
                            } else {
                                int maxSize = parseArg(args[0]);
                                int imgFormat = parseArg(args[1]);
                                int imgQuality = parseArg(args[2]);

                                // maxSize must be in 0..3, format 0..1 and quality 0..100. No
                                // reply is written here when the request is accepted.
                                if (maxSize <= 3 && maxSize >= 0 && imgFormat >= 0 && imgFormat <= 1
                                        && imgQuality >= 0 && imgQuality <= 100) {
                                    // The frame is fetched and encoded on a background thread.
                                    // processLiveImageConfig writes the header and image later
                                    // through completeCommandWithData, so replies to commands sent
                                    // meanwhile may come first.
                                    returnLiveImage(cmdID, maxSize, imgFormat, imgQuality);
                                } else {
                                    ok = false;
                                }
                            }

                            if (!ok) {
                                response = completeCommand(cmdID,
                                        INVALID_PARAM_OR_MISSING_FEATURE, "");
                            } else {
                                // response has already been sent in returnLiveImage method.
                                return;
                            }
                        }
                    }
                }

                // No branch chose a reply, for example an IMAGE or LIVEIMG item other than LOAD
                // and SEND, or an unknown group, so the command is reported as invalid.
                if (response.length == 1) {
                    response = completeCommand(cmdID, INVALID_COMMAND, "");
                }
            } else {
                // invalid data - so we have to complain to DMCC user
                response = completeCommand(-1, INVALID_COMMAND, "");
            }
        }

        // Each path that reaches here writes exactly one reply.
        sendResponseToDMCC(response);
    }

    /**
     * Mode 2 never lights, mode 1 always lights, and other modes follow the start-with-flash
     * choice. toggleDecoder uses this to decide whether turning on decoding lights the torch.
     */
    final Boolean isInternalLightEnabled() {
        if (param_cameraMode == 2) {
            return false;
        } else if (param_cameraMode == 1) {
            return true;
        } else {
            return param_startWithFlash;
        }
    }

    /**
     * Decodes the option mask into the display and trigger flags. Nine zeros are prefixed and the
     * string reversed, so charAt(i) is bit i, and bit 9 exists even for small masks: 1 gives
     * "0000000001", which reversed has index 9. Example 8 (bit 3): both the zoom and flash buttons
     * show and the software trigger is on. Bits 5 and 7 are not read here.
     */
    private void loadPreviewOptions() {
        if (param_previewOptions != 0) {
            String binPreviewOption = "000000000" + Integer.toBinaryString(param_previewOptions);
            binPreviewOption = new StringBuilder(binPreviewOption).reverse().toString();

            // A set bit 0 or bit 1 hides the zoom or flash button, while bits 2, 3, 4, 6, 8 and 9
            // switch their features on when set.
            param_showZoom = binPreviewOption.charAt(0) == '0';
            param_showFlash = binPreviewOption.charAt(1) == '0';

            param_useHWTrigger = binPreviewOption.charAt(2) == '1';

            param_useSWTrigger = binPreviewOption.charAt(3) == '1';

            // Bit 4 sets both preview flags together.
            param_showPreviewAlways = param_showPreview = binPreviewOption.charAt(4) == '1';

            param_useHighRes = binPreviewOption.charAt(6) == '1';

            param_showClose = binPreviewOption.charAt(8) == '1';

            param_keepPausedPreview = binPreviewOption.charAt(9) == '1';
        } else {
            // A zero mask gives these defaults, which differ from the field initialisers: no
            // preview-always and no hardware or software trigger.
            param_showPreview = true;

            param_showPreviewAlways = false;

            param_showZoom = true;

            param_showFlash = true;

            param_useHWTrigger = false;

            param_useSWTrigger = false;

            param_startWithFlash = false;

            param_useHighRes = false;

            param_showClose = false;

            param_keepPausedPreview = false;
        }

        // Mode 1 keeps the torch on by itself, so the flash button is hidden whatever the mask
        // says.
        if (param_cameraMode == 1) {
            param_showFlash = false;
        }
    }

    /**
     * Encodes a result image: it first downscales by 2^-size when size > 0, then produces type 0
     * bitmap bytes, 1 JPEG at the given quality or 2 PNG, where quality is ignored. The bitmap it
     * encodes is recycled, so the caller must not use it afterwards. An unknown type returns null
     * and recycles nothing.
     */
    final byte[] processImageConfig(Bitmap image, int type, final int quality, int size) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();

        if (size > 0 && image.getWidth() > 1 && image.getWidth() > 1) {
            image = downscaleImage(image, size);
        }

        switch (type) {
            case 0: {
                byte[] data = BitmapGenerator.generateBitmap(image, true);
                image.recycle();
                return data;
            }
            case 1: {
                image.compress(Bitmap.CompressFormat.JPEG, quality, os);
                image.recycle();

                return os.toByteArray();
            }
            case 2: {
                image.compress(Bitmap.CompressFormat.PNG, 100, os);
                image.recycle();
                return os.toByteArray();
            }
        }

        return null;
    }

    /**
     * Live-image version of processImageConfig that writes its reply itself rather than returning
     * bytes. LIVEIMG.SEND allows only formats 0 and 1, so the default branch, which writes no
     * reply, is not reached from there.
     */
    final void processLiveImageConfig(final int cmdID, Bitmap image, int type, final int quality,
                                      int size) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        if (size > 0) {
            image = downscaleImage(image, size);
        }

        switch (type) {
            case 0: {
                byte[] data = BitmapGenerator.generateBitmap(image, true);
                completeCommandWithData(cmdID, NO_ERROR, data);
                break;
            }
            case 1: {
                image.compress(Bitmap.CompressFormat.JPEG, quality, os);
                completeCommandWithData(cmdID, NO_ERROR, os.toByteArray());
                break;
            }
            case 2: {
                image.compress(Bitmap.CompressFormat.PNG, 100, os);
                completeCommandWithData(cmdID, NO_ERROR, os.toByteArray());
                break;
            }
            default:
                return;
        }

        // Recycled once its bytes are in the read buffer.
        image.recycle();
    }

    /**
     * Called from connectImpl. The key set by setRegistrationKey wins; otherwise it is read from
     * the application's manifest meta-data. The library version is saved under "cmbVer" in the
     * default shared preferences, and the SDK is registered with or without custom data. The
     * outcome is only logged, so a failed registration does not stop the connection.
     */
    private void registerCamera() {
        boolean initSuccessful = true;
        if (cmbMW_regKey == null) {
            try {
                ApplicationInfo ai = mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                if (bundle != null && bundle.containsKey("MX_MOBILE_LICENSE")) {
                    cmbMW_regKey = ai.metaData.getString("MX_MOBILE_LICENSE");
                } else {
                    initSuccessful = false;
                }
            } catch (Exception e) {
                Log.e("REG_ERROR", "MX-Mobile - There is no meta-data element named MX_MOBILE_LICENSE for " +
                        "your license key in your AndroidManifest.xml file");
                e.printStackTrace();

                initSuccessful = false;
            }
        }

        if (initSuccessful) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cmbVer", DataManSystem
                    .getVersion()).apply();

            int regStatus;
            if (cmbMW_regCustomData == null) {
                regStatus = BarcodeScanner.MWBregisterSDK(cmbMW_regKey,
                        mContext.getApplicationContext());
            } else {
                regStatus = BarcodeScanner.MWBregisterSDKCustom(cmbMW_regKey,
                        cmbMW_regCustomData, mContext.getApplicationContext());
            }

            Log.i("REG_INFO", "MX-Mobile - SDK registration status: " + registerStatusStringFromRegistrationResult(regStatus));
        } else {
            Log.e("REG_ERROR", "MX-Mobile - Please add your license key in your AndroidManifest" +
                    ".xml file under MX_MOBILE_LICENSE");
        }
    }

    /**
     * Turns registration codes into log text only. 0 and -100 are the success cases, and any code
     * not listed gives "Unknown Error".
     */
    private String registerStatusStringFromRegistrationResult(int registrationStatus) {
        switch (registrationStatus) {
            case -7:
                return "Key Expired";
            case -6:
                return "Invalid Platform";
            case -5:
                return "Invalid Key Version";
            case -4:
                return "Invalid SDK Version";
            case -3:
                return "Invalid Application";
            case -2:
                return "Invalid Checksum";
            case -1:
                return "Invalid Key";
            case 0:
                return "OK";
            case -100:
                return "OK, Warning: Custom data max size exceeded (MAX: 50 characters).";
            default:
                return "Unknown Error";
        }
    }

    /**
     * Ends one multi-code read by clearing the found count, the four group counters and both
     * result lists. It creates the lists when they are still null.
     */
    private void resetMulticodeTempParameters() {
        bardodesFoundTMP = 0;

        OneD_Stacked_Postal_Counter = 0;
        DM_TMP_Counter = 0;
        QR_Maxi_Aztec_TMP_Counter = 0;
        DotCode_TMP_Counter = 0;

        if (scanResults == null) {
            scanResults = new ArrayList();
        } else {
            scanResults.clear();
        }

        if (graphicalResults == null) {
            graphicalResults = new ArrayList();
        } else {
            graphicalResults.clear();
        }
    }

    /**
     * Blocks the calling thread until the image is ready, for at most 5 seconds. The fetch runs on
     * a new thread under imageLockObj and hands its result back through slot 0 of the list. With a
     * result, the frame is taken for its orientation, cropped to the field of view unless
     * fromImage, and encoded. Without one, the manager's last image bytes are used as they are.
     */
    private byte[] returnLastImage(final MWResult result, final boolean fromImage) {
        final ArrayList returnedData = new ArrayList();
        returnedData.add(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (imageLockObj) {
                    if (result != null) {
                        Bitmap imageBitmap = solvilioCameraManager.getLastImage(result.imageOrientation,
                                result.imageOrientationAngle, result.image);
                        // If the manager returns no bitmap the slot stays null, and the caller
                        // only moves on when its 5-second wait runs out.
                        if (imageBitmap != null) {
                            if (!fromImage) {
                                imageBitmap = getMiddlePortionOfBitmap(imageBitmap);
                            }
                            returnedData.set(0, processImageConfig(imageBitmap, param_imageFormat, param_jpegQuality, param_imageSize));
                        }
                    } else {
                        returnedData.set(0, solvilioCameraManager.getLastImageInByteArray());
                    }
                }
            }
        }).start();

        int timeElapsed = 0;

        // wait for the image for at most 5 seconds, then fall back to a 1x1 image
        while (returnedData.get(0) == null) {
            try {
                Thread.sleep(10);
                timeElapsed += 10;
                // The time grows in steps of exactly 10, so the equality is reached after 500
                // waits. An interrupted sleep does not add to it.
                if (timeElapsed == 5 * 1000) {
                    Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    // The 1x1 fallback is encoded with size 0, so it is never downscaled to
                    // nothing.
                    returnedData.set(0, processImageConfig(bitmap, param_imageFormat, param_jpegQuality, 0));
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return (byte[]) returnedData.get(0);
    }

    /**
     * Switches to the UI thread and from there to a new worker thread, so that the image work runs
     * off the UI thread. The auto-capture call receives whether size 0 (full size) was requested.
     */
    private void returnLiveImage(final int cmdID, final int maxSize, final int imgFormat, final int imgQuality) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                new Thread(new Runnable() {
                    public void run() {
                        solvilioCameraManager.setAutoCapture(true, cmdID, maxSize == 0, imgFormat, imgQuality);

                        // The reply is the last frame turned upright and cropped to the field of
                        // view, or a 1x1 image when there is none. The arguments come as size,
                        // format and quality.
                        Bitmap frame = null;
                        if (partialView != null) {
                            frame = partialView.getLastFrame();
                        }
                        if (frame != null && partialView != null) {
                            switch (partialView.theLastFrameOrientation) {
                                case Surface.ROTATION_90:
                                    // In rotation 90 the frame is kept as is, unless
                                    // cameraOrientation270 is set, in which case angle 0 becomes
                                    // -180 in getRotatedBitmap.
                                    if (cameraOrientation270) {
                                        frame = getRotatedBitmap(frame, 0.0F);
                                    }
                                    break;
                                case Surface.ROTATION_180:
                                    frame = getRotatedBitmap(frame, 270.0F);
                                    break;
                                case Surface.ROTATION_270:
                                    frame = getRotatedBitmap(frame, 180.0F);
                                    break;
                                default:
                                    frame = getRotatedBitmap(frame, 90.0F);
                                    break;
                            }
                            // Cropping comes after rotation, so cameraFOV must be in the
                            // coordinates of the upright frame.
                            frame = getMiddlePortionOfBitmap(frame);
                            processLiveImageConfig(cmdID, frame, imgFormat, imgQuality, maxSize);
                        } else {
                            Bitmap blank = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                            processLiveImageConfig(cmdID, blank, imgFormat, imgQuality, 0);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Frames one output block. With data, param_dmcc_response picks the header: 0 none, 1
     * "||::id[s]len\r\n", 2 "||::id:L[s]len\r\n", where L is the byte count of "len\r\n". Example
     * with 1234 bytes, id 7 and mode 2: L = 6, giving "||::7:6[s]1234\r\n" and then the data.
     * Without data, the text itself is framed; see below.
     */
    private void returnResult(DmccResponseStatusCode responseStatusCode, String result,
                              byte[] data, int id) {
        byte[] headerBytes = null;
        result += "\r\n";

        if (data != null) {
            int length = data.length;
            int statusCode = responseStatusCode.getValue();

            String id_header;
            // With param_dmcc_header at 0 the id is left out of the header.
            if (param_dmcc_header > 0) {
                id_header = "::" + String.valueOf(id);
            } else {
                id_header = "";
            }
            String headerAsString = "||" + id_header +
                    "[" + String.valueOf(statusCode) + "]" +
                    String.valueOf(length) + "\r\n";
            switch (param_dmcc_response) {
                case 0:
                    headerAsString = null;
                    break;
                case 1:
                    break;
                case 2:
                    // Counts the digits of the length plus CRLF: "1234\r\n" is 6 bytes.
                    int length_length =
                            (String.valueOf(length) + "\r\n").getBytes().length;

                    if (param_dmcc_header > 0) {
                        id_header = "::" + String.valueOf(id);
                    } else {
                        // Without the header id, mode 2 still writes "::" so the length field
                        // stays in the same position.
                        id_header = "::";
                    }
                    headerAsString = "||" + id_header + ":" +
                            length_length + "[" + String.valueOf(statusCode) + "]" +
                            String.valueOf(length) + "\r\n";
                    break;
            }

            if (headerAsString != null) {
                headerBytes = headerAsString.getBytes(Charset.forName("US-ASCII"));
                synchronized (readLock) {
                    readLock.notify();
                }
                synchronized (readLock) {
                    readLock.notify();
                }
                try {
                    readBuffer.write(headerBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            synchronized (readLock) {
                readLock.notify();
            }
            synchronized (readLock) {
                readLock.notify();
            }
            try {
                readBuffer.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // if both quick and simple results are disabled, the read string is sent empty
            if (!param_resultTypeArray[0] && !param_resultTypeArray[7]) {
                result = "";
            }

            int statusCode = responseStatusCode.getValue();
            String id_header;
            if (param_dmcc_header > 0) {
                id_header = "::" + String.valueOf(id);
            } else {
                id_header = "";
            }

            // Length of the text with its trailing CRLF: "ABC\r\n" counts 5.
            int length = result.getBytes().length;

            String response = "||";
            // Mode 0 sends the bare text, mode 2 "||::id:length[s]text" and any other mode
            // "||::id[s]text". Example: "ABC" with id 3 in mode 1 gives "||::3[s]ABC\r\n".
            switch (param_dmcc_response) {
                case 0:
                    response = result;
                    break;
                case 2:
                    if (param_dmcc_header > 0) {
                        id_header = "::" + String.valueOf(id);
                    } else {
                        id_header = "::";
                    }
                    response += id_header + ":" + length + "[" + String.valueOf(statusCode) + "]" + result;
                    break;
                default:
                    response += id_header + "[" + String.valueOf(statusCode) + "]" + result;
                    break;
            }

            headerBytes = response.getBytes(Charset.forName("US-ASCII"));
            synchronized (readLock) {
                readLock.notify();
            }
            try {
                readBuffer.write(headerBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the SVG overlay: a canvas, the decoder ROI and target marks for camera frames, then
     * for each code a polygon, its text and a second label with the symbology name and module
     * size. Camera-frame points are measured from the field of view, and loaded-image points are
     * scaled to fill the canvas. When there is no container and no data, only a minimal empty
     * document is returned. Camera-frame output with data needs cameraFOV to be set.
     */
    private String returnSVGResult(final ArrayList data, int id, boolean fromImage) {
        String svgResult = null;

        int maxWidth;
        int maxHeight;

        // The canvas is the container's measured size, or the first code's image size when no
        // container exists.
        if (previewContainer == null) {
            if (data == null || data.size() <= 0) {
                return "<svg id=\"" + id + "\" xmlns=\"http://www.w3.org/2000/svg\" " +
                        "xmlns:xlink=\"http://www.w3.org/1999/xlink\">" +
                        "<g xml:space=\"preserve\" stroke=\"#00FF00\" id=\"" +
                        id + "\"></g></svg>";
            } else {
                maxHeight = ((MWResult) data.get(0)).imageHeight;
                maxWidth = ((MWResult) data.get(0)).imageWidth;
            }
        } else {
            maxHeight = previewContainer.getMeasuredHeight();
            maxWidth = previewContainer.getMeasuredWidth();
        }

        PointF[] svgPointSet;
        if (data != null) {
            // Four corners are kept for each code, p1 to p4, in order.
            svgPointSet = new PointF[data.size() * 4];
        } else {
            svgPointSet = new PointF[0];
        }
        // Only the RGB part is kept: 0xFF00FF00 becomes "#00FF00".
        String lineColor = String.format("#%06X", (0xFFFFFF & MWOverlay.locationLineColor));
        String targetColor = String.format("#%06X", (0xFFFFFF & MWOverlay.targetRectLineColor));

        if (data != null && data.size() > 0) {
            if (!fromImage) {
                // For camera frames the canvas becomes the field-of-view size, replacing the
                // container size taken above.
                int cameraViewWidth = cameraFOV[1] - cameraFOV[0];
                int cameraViewHeight = cameraFOV[3] - cameraFOV[2];

                maxHeight = cameraViewHeight;
                maxWidth = cameraViewWidth;

                if (partialView != null) {
                    final int transformedOrientation = partialView.theLastFrameOrientation;
                    // Rotations 90 and 270 keep the axes. Rotation 180 and the others swap the
                    // axes, flipping y against imageWidth (180) or x against imageHeight (x' =
                    // imageHeight - y, y' = x), before moving to the field-of-view origin.
                    if (transformedOrientation == Surface.ROTATION_90 || transformedOrientation == Surface.ROTATION_270) {
                        for (int i = 0; i < data.size(); i++) {
                            // Rotations 90 and 270 keep the axes, so p1 (300, 400) with FOV left
                            // 40 and top 0 becomes (260, 400).
                            svgPointSet[i * 4] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p1.x - cameraFOV[0],
                                    ((MWResult) data.get(i)).locationPoints.p1.y - cameraFOV[2])
                                    : null;
                            svgPointSet[i * 4 + 1] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p2.x - cameraFOV[0],
                                    ((MWResult) data.get(i)).locationPoints.p2.y - cameraFOV[2])
                                    : null;

                            svgPointSet[i * 4 + 2] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p3.x - cameraFOV[0],
                                    ((MWResult) data.get(i)).locationPoints.p3.y - cameraFOV[2])
                                    : null;

                            svgPointSet[i * 4 + 3] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p4.x - cameraFOV[0],
                                    ((MWResult) data.get(i)).locationPoints.p4.y - cameraFOV[2])
                                    : null;
                        }
                    } else if (transformedOrientation == Surface.ROTATION_180) {
                        // Upside down the image is turned by 270 degrees: x' = y and
                        // y' = imageWidth - x.
                        for (int i = 0; i < data.size(); i++) {
                            svgPointSet[i * 4] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p1.y - cameraFOV[0],
                                    ((MWResult) data.get(i)).imageWidth
                                            - ((MWResult) data.get(i)).locationPoints.p1.x - cameraFOV[2])
                                    : null;
                            svgPointSet[i * 4 + 1] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p2.y - cameraFOV[0],
                                    ((MWResult) data.get(i)).imageWidth
                                            - ((MWResult) data.get(i)).locationPoints.p2.x - cameraFOV[2])
                                    : null;
                            svgPointSet[i * 4 + 2] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p3.y - cameraFOV[0],
                                    ((MWResult) data.get(i)).imageWidth
                                            - ((MWResult) data.get(i)).locationPoints.p3.x - cameraFOV[2])
                                    : null;
                            svgPointSet[i * 4 + 3] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p4.y - cameraFOV[0],
                                    ((MWResult) data.get(i)).imageWidth
                                            - ((MWResult) data.get(i)).locationPoints.p4.x - cameraFOV[2])
                                    : null;
                        }
                    } else {
                        // Example for the remaining rotations: with imageHeight 720, p1 (100, 200)
                        // and a FOV starting at 0,0, x' = 720 - 200 = 520 and y' = 100.
                        for (int i = 0; i < data.size(); i++) {
                            svgPointSet[i * 4] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).imageHeight
                                            - ((MWResult) data.get(i)).locationPoints.p1.y - cameraFOV[0],
                                    ((MWResult) data.get(i)).locationPoints.p1.x - cameraFOV[2])
                                    : null;
                            svgPointSet[i * 4 + 1] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).imageHeight
                                            - ((MWResult) data.get(i)).locationPoints.p2.y - cameraFOV[0],
                                    ((MWResult) data.get(i)).locationPoints.p2.x - cameraFOV[2])
                                    : null;

                            svgPointSet[i * 4 + 2] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).imageHeight
                                            - ((MWResult) data.get(i)).locationPoints.p3.y - cameraFOV[0],
                                    ((MWResult) data.get(i)).locationPoints.p3.x - cameraFOV[2])
                                    : null;

                            svgPointSet[i * 4 + 3] = ((MWResult) data.get(i)).locationPoints != null
                                    ? new PointF(
                                    ((MWResult) data.get(i)).imageHeight
                                            - ((MWResult) data.get(i)).locationPoints.p4.y - cameraFOV[0],
                                    ((MWResult) data.get(i)).locationPoints.p4.x - cameraFOV[2])
                                    : null;
                        }
                    }
                }
            } else {
                // Loaded images are scaled to fill the canvas and centred, and the overflow is cut
                // off. Example: a 1000x500 image on a 500x500 canvas is wider than the canvas, so
                // the scale is 500/500 = 1 and widthOverflow = (1000-500)/2 = 250, which moves x
                // 600 to 350.
                float imageRatio = (float) ((MWResult) data.get(0)).imageWidth /
                        (float) ((MWResult) data.get(0)).imageHeight;
                float screenRatio = (float) maxWidth / (float) maxHeight;

                // With equal ratios neither branch runs, and this width-based scale is used with
                // no overflow.
                float scale = (float) maxWidth / (float) ((MWResult) data.get(0)).imageWidth;
                float heightOverflow = 0, widthOverflow = 0;
                if (screenRatio > imageRatio) {
                    scale = (float) maxWidth / (float) ((MWResult) data.get(0)).imageWidth;
                    heightOverflow = (((MWResult) data.get(0)).imageHeight * scale - maxHeight) / 2;
                } else if (screenRatio < imageRatio) {
                    scale = (float) maxHeight / (float) ((MWResult) data.get(0)).imageHeight;
                    widthOverflow = (((MWResult) data.get(0)).imageWidth * scale - maxWidth) / 2;
                }

                for (int i = 0; i < data.size(); i++) {
                    svgPointSet[i * 4] = ((MWResult) data.get(i)).locationPoints != null ?
                            new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p1.x * scale - widthOverflow,
                                    ((MWResult) data.get(i)).locationPoints.p1.y * scale - heightOverflow)
                            : null;
                    svgPointSet[i * 4 + 1] = ((MWResult) data.get(i)).locationPoints != null ?
                            new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p2.x * scale - widthOverflow,
                                    ((MWResult) data.get(i)).locationPoints.p2.y * scale - heightOverflow)
                            : null;

                    svgPointSet[i * 4 + 2] = ((MWResult) data.get(i)).locationPoints != null ?
                            new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p3.x * scale - widthOverflow,
                                    ((MWResult) data.get(i)).locationPoints.p3.y * scale - heightOverflow)
                            : null;

                    svgPointSet[i * 4 + 3] = ((MWResult) data.get(i)).locationPoints != null ?
                            new PointF(
                                    ((MWResult) data.get(i)).locationPoints.p4.x * scale - widthOverflow,
                                    ((MWResult) data.get(i)).locationPoints.p4.y * scale - heightOverflow)
                            : null;
                }
            }
        }

        // Width, height and viewBox all use the same canvas size, so one SVG unit is one canvas
        // pixel.
        svgResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<svg " +
                "id=\"" + id + "\" " +
                "xmlns=\"http://www.w3.org/2000/svg\" " +
                "xmlns:xlink=\"http://www.w3.org/1999/xlink\" " +
                "width=\"" + maxWidth + "px\" " +
                "height=\"" + maxHeight + "px\" " +
                "viewBox=\"0 0 " + maxWidth + " " + maxHeight + "\" " +
                "fill=\"none\">\r\n";

        // The decoder ROI is drawn in blue for camera frames only. Its right and bottom edges are
        // left plus width and top plus height.
        if (!fromImage) {
            float left = param_RECT_ROI_p.left / 100f * maxWidth;
            float top = param_RECT_ROI_p.top / 100f * maxHeight;
            float right = left + (param_RECT_ROI_p.right / 100f * maxWidth);
            float bottom = top + (param_RECT_ROI_p.bottom / 100f * maxHeight);

            svgResult = svgResult + "<g xml:space=\"preserve\" stroke=\"#0000FF\" id=\"" + id + "\">\n<polygon class=\"ROI\" fill=\"none\" points=\""
                    + left + "," + top + " "
                    + right + "," + top + " "
                    + right + "," + bottom + " "
                    + left + "," + bottom + "\" />\r\n</g>\r\n";
        }

        // Example: centre 50,50 and size 10x10 give the corner 45,45. On a 720x1280 canvas that is
        // left 324, top 576, w 72 and h 128.
        if (param_targetDecodingEnabled && param_displayTargetEnabled && !fromImage) {
            float left, top, right, bottom;

            float globLeftTopX, globLeftTopY, globWidth, globHeight;

            if (param_targetDecodingUseCentering) {
                globLeftTopX = param_targetDecodingLeftPosition;
                globLeftTopY = param_targetDecodingTopPosition;
                globWidth = param_targetDecodingWidth;
                globHeight = param_targetDecodingHeight;
            } else {
                // Without centering, the mark is a 1% crosshair at the centre of the view.
                globLeftTopX = 50;
                globLeftTopY = 50;
                globWidth = 1;
                globHeight = 1;
            }

            globLeftTopX = globLeftTopX - globWidth / 2;
            globLeftTopY = globLeftTopY - globHeight / 2;

            // Clips the window to the view. Centre x 2 with width 10 gives a left of -3, so the
            // width becomes 7 and the left is then clamped to 0.
            if (globLeftTopX >= 0) {
                if (globLeftTopX + globWidth > 100) {
                    globWidth = 100 - globLeftTopX;
                }
            } else {
                globWidth = globWidth + globLeftTopX;

            }

            if (globLeftTopY >= 0) {
                if (globLeftTopY + globHeight > 100) {
                    globHeight = 100 - globLeftTopY;
                }
            } else {
                globHeight = globHeight + globLeftTopY;

            }

            globLeftTopX = globLeftTopX < 0 ? 0 : globLeftTopX;
            globLeftTopY = globLeftTopY < 0 ? 0 : globLeftTopY;

            float w = globWidth / 100 * maxWidth;
            float h = globHeight / 100 * maxHeight;
            left = globLeftTopX / 100 * maxWidth;
            top = globLeftTopY / 100 * maxHeight;
            right = left + w;
            bottom = top + h;

            svgResult = svgResult + "<g xml:space=\"preserve\" stroke=\"" + targetColor + "\" id=\"" + id + "\">\n";

            if (param_targetDecodingUseCentering) {
                // Draws two bracket shapes: on each side a horizontal stroke a third of the width
                // long at the top and at the bottom, joined by the vertical edge.
                svgResult = svgResult + "<line x1=\"" + left + "\" y1=\"" + top + "\" x2=\"" +
                        (left + w / 3) + "\" y2=\"" + top + "\" stroke-width=\"4\"/>\n";
                svgResult = svgResult + "<line x1=\"" + left + "\" y1=\"" + top + "\" x2=\"" +
                        left + "\" y2=\"" + bottom + "\" stroke-width=\"4\"/>\n";
                svgResult = svgResult + "<line x1=\"" + (left + w / 3) + "\" y1=\"" + bottom +
                        "\" x2=\"" + left + "\" y2=\"" + bottom + "\" stroke-width=\"4\"/>\n";

                svgResult = svgResult + "<line x1=\"" + (right) + "\" y1=\"" + top + "\" x2=\"" +
                        (left + w / 3 * 2) + "\" y2=\"" + top + "\" stroke-width=\"4\"/>\n";
                svgResult = svgResult + "<line x1=\"" + (right) + "\" y1=\"" + top + "\" x2=\"" +
                        (right) + "\" y2=\"" + bottom + "\" stroke-width=\"4\"/>\n";
                svgResult = svgResult + "<line x1=\"" + (right) + "\" y1=\"" + bottom + "\" x2=\"" +
                        (left + w / 3 * 2) + "\" y2=\"" + bottom + "\" stroke-width=\"4\"/>\r\n</g>\r\n";
            } else {
                // Crosshair through the middle of the window.
                svgResult = svgResult + "<line x1=\"" + left + "\" y1=\"" + (top + h / 2) + "\" x2=\"" +
                        right + "\" y2=\"" + (top + h / 2) + "\" stroke-width=\"4\"/>\n";

                svgResult = svgResult + "<line x1=\"" + (left + w / 2) + "\" y1=\"" + top + "\" x2=\"" +
                        (left + w / 2) + "\" y2=\"" + bottom + "\" stroke-width=\"4\"/>\r\n</g>\r\n";
            }
        }

        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // Corners are cut to whole pixels for the polygon and for placing the labels.
                int x1 = (int) svgPointSet[i * 4].x;
                int y1 = (int) svgPointSet[i * 4].y;

                int x2 = (int) svgPointSet[i * 4 + 1].x;
                int y2 = (int) svgPointSet[i * 4 + 1].y;

                int x3 = (int) svgPointSet[i * 4 + 2].x;
                int y3 = (int) svgPointSet[i * 4 + 2].y;

                int x4 = (int) svgPointSet[i * 4 + 3].x;
                int y4 = (int) svgPointSet[i * 4 + 3].y;

                // topMostX ends as the smallest x, and topMostY as the largest y moved 60 lower.
                // The labels go under the code, the name at that y and the text 30 above it.
                int topMostX = x1;
                int topMostY = y1;

                int bottomMostY = y1;

                if (x2 < topMostX) topMostX = x2;
                if (x3 < topMostX) topMostX = x3;
                if (x4 < topMostX) topMostX = x4;

                if (y2 > topMostY) topMostY = y2;
                if (y3 > topMostY) topMostY = y3;
                if (y4 > topMostY) topMostY = y4;

                topMostY += 60;

                Point svgTextPoint;

                // place the label above the code when it would not fit below it
                if ((topMostY + 30) > maxHeight) {
                    // With bottomMostY as the smallest y: above 60 it moves up 30, at 30 or less
                    // it moves down 30, and otherwise it stays. Example: a code whose lowest
                    // corner is at 1250 on a 1280 canvas uses its top at 1100, so the name is
                    // drawn at 1070 and the text at 1040.
                    if (y2 < bottomMostY) bottomMostY = y2;
                    if (y3 < bottomMostY) bottomMostY = y3;
                    if (y4 < bottomMostY) bottomMostY = y4;

                    bottomMostY = bottomMostY > 60 ? bottomMostY - 30
                            : bottomMostY <= 30 ? bottomMostY + 30 : bottomMostY;
                    // The left of the two left-hand corners, p1 and p4, anchors the label above
                    // the code.
                    topMostX = x4 < x1 ? x4 : x1;
                    svgTextPoint = new Point(topMostX, bottomMostY);
                } else {
                    svgTextPoint = new Point(topMostX, topMostY);
                }

                String scannedText = ((MWResult) data.get(i)).text;
                // Line breaks would break the one-line text element, so they become spaces.
                scannedText = scannedText.replaceAll("\n", " ");
                scannedText = scannedText.replaceAll("\r", " ");
                // Text longer than 30 becomes 29 characters plus "...", 32 in all, which also
                // selects font size 18 below. Example: a 40-character read gives 32 characters at
                // size 18.
                if (scannedText.length() > 30) {
                    scannedText = scannedText.substring(0, 29) + "...";
                }

                int codeTextSize = 24;
                if (scannedText.length() > 10)
                    codeTextSize = 22;
                if (scannedText.length() > 20)
                    codeTextSize = 20;
                if (scannedText.length() > 30)
                    codeTextSize = 18;

                String linePPM = "";
                // Module size is shown only when both the module count and the size are known. For
                // 2D types (1, 13, 14, 19, 28 and 29) the x and y sizes are averaged; for all
                // others the x size is used. The default locale decides the decimal separator.
                if (((MWResult) data.get(i)).modulesCountX > 0.01 &&
                        ((MWResult) data.get(i)).moduleSizeX > 0.01) {
                    linePPM = ", " +
                            String.format(
                                    Locale.getDefault(),
                                    "%.2f PPM",
                                    (((MWResult) data.get(i)).type == 13 ||
                                            ((MWResult) data.get(i)).type == 28 ||
                                            ((MWResult) data.get(i)).type == 14 ||
                                            ((MWResult) data.get(i)).type == 1 ||
                                            ((MWResult) data.get(i)).type == 19 ||
                                            ((MWResult) data.get(i)).type == 29)
                                            ? (((MWResult) data.get(i)).moduleSizeX + ((MWResult) data.get(i)).moduleSizeY) / 2f
                                            : ((MWResult) data.get(i)).moduleSizeX);
                }

                String groupID;

                {
                    // With several codes each group gets its own id counting down: id 12 with
                    // three codes gives 12, 11 and 10.
                    if (data.size() > 1) {
                        groupID = "g xml:space=\"preserve\" stroke=\"" + lineColor + "\" id=\"" + (id - i) + "\"";
                    } else {
                        groupID = "g xml:space=\"preserve\" stroke=\"" + lineColor + "\" id=\"" + id + "\"";
                    }

                    // Opens the group with a "<g ...>" tag and CRLF; the close follows after the
                    // labels.
                    svgResult = XMLaddKeyAndValue(svgResult, groupID, "\r\n");
                }

                svgResult = svgResult + String.format(Locale.getDefault(),
                        "<polygon class=\"result\" fill=\"none\" points=\"%d,%d %d,%d %d,%d %d,%d\" stroke-width=\"4\" />\r\n",
                        x1, y1, x2, y2, x3, y3, x4, y4);

                svgResult = svgResult
                        + "<text x=\""
                        + svgTextPoint.x
                        + "\" y=\""
                        + (svgTextPoint.y - 30)
                        + "\" font-family=\"monospace\" font-size=\""
                        + codeTextSize
                        + "\">"
                        + xmlEscapedString(scannedText)
                        + "</text>\r\n";

                svgResult = svgResult
                        + "<text x=\""
                        + (svgTextPoint.x)
                        + "\" y=\""
                        + (svgTextPoint.y)
                        + "\" font-family=\"monospace\" font-size=\""
                        + codeTextSize
                        + "\">"
                        + symbologyTypeToStringName(((MWResult) data.get(i)).type)
                        + linePPM + "</text>\r\n";

                svgResult = XMLcloseKey(svgResult, "g");
            }
        }

        // Closes the root as "</svg>\n".
        svgResult = XMLcloseKey(svgResult, "svg");
        return svgResult;
    }

    /**
     * Builds the result XML and sends it as an XML_RESULT block with data. With several codes,
     * each gets a nested result numbered id-1, id-2 and so on, and the outer image_id is -1. Then
     * comes a summary: GOOD READ, or BAD READ for null or empty data, all read bytes joined by
     * CRLF in base64, and details only for a single code. The statistics block closes it.
     */
    private void returnXMLResult(ArrayList data, int id) {
        // Produces "<?xml version=\"1.0\"?>" followed by CRLF.
        String result = XMLaddKeyAndValue ("", "?xml version=\"1.0\"?", "\r\n");

        result = XMLaddKeyAndValue(result, "result id=\"" + id + "\" image_id=\"" +
                (data != null ? data.size() > 1 ? -1 : id : id) + "\" version=\"1\"", "\r\n");

        if (data != null && data.size() > 1) {
            for (int i = 0; i < data.size(); i++) {
                String status = "GOOD READ";

                // Example: id 10 with three codes numbers the nested results 9, 8 and 7. Each
                // nested image_id is the ScanResult's own id.
                result = XMLaddKeyAndValue(result, "result id=\"" + (id - i - 1) +
                        "\" image_id=\"" + ((ScanResult) data.get(i)).getID() + "\"", "\r\n");

                result = XMLaddKeyAndValue(result, "general", "\r\n");

                result = XMLaddKeyAndValue(result, "status", status);
                result = XMLcloseKey(result, "status");

                result = XMLaddKeyAndValue(result, "readStringEncoding",
                        ((ScanResult) data.get(i)).getResult().textEncoding);
                result = XMLcloseKey(result, "readStringEncoding");

                // Base64.DEFAULT breaks the encoded text into lines, so the element may span
                // several lines.
                result = XMLaddKeyAndValue(result, "full_string encoding=\"base64\"", Base64
                        .encodeToString(((ScanResult) data.get(i)).getResult().bytes, Base64.DEFAULT));
                result = XMLcloseKey(result, "full_string");

                result = XMLaddKeyAndValue(result, "isGS1", ((ScanResult) data.get(i)).getResult().isGS1 ? "1" : "0");
                result = XMLcloseKey(result, "isGS1");

                result = XMLaddKeyAndValue(result, "symbology", symbologyTypeToStringName(
                        ((ScanResult) data.get(i)).getResult().type));
                result = XMLcloseKey(result, "symbology");

                result = XMLaddKeyAndValue(result, "decode_time", String
                        .valueOf(((ScanResult) data.get(i)).getDecodeTimeMillis()));
                result = XMLcloseKey(result, "decode_time");
                result = XMLcloseKey(result, "general");
                result = XMLcloseKey(result, "result");
            }
        }

        String status = "GOOD READ";

        result = XMLaddKeyAndValue(result, "general", "\r\n");
        // Null or empty data gives BAD READ.
        result = XMLaddKeyAndValue(result, "status", data != null ? data.size() > 0 ? status : "BAD READ" : "BAD READ");
        result = XMLcloseKey(result, "status");

        if (data != null && data.size() > 0) {
            if (data.size() == 1) {
                result = XMLaddKeyAndValue(result, "readStringEncoding",
                        ((ScanResult) data.get(0)).getResult().textEncoding);
                result = XMLcloseKey(result, "readStringEncoding");
            }

            // All codes' raw bytes are joined with CRLF between them, so three codes give three
            // segments inside one base64 string.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                for (int i = 0; i < data.size(); i++) {
                    outputStream.write(((ScanResult) data.get(i)).getResult().bytes);
                    if (i < data.size() - 1) {
                        outputStream.write("\r\n".getBytes("UTF-8"));
                    }
                }

                result = XMLaddKeyAndValue(result, "full_string encoding=\"base64\"",
                        outputStream.size() > 0 ? Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT) : "");
            } catch (IOException e) {
                result = XMLaddKeyAndValue(result, "full_string encoding=\"base64\"", "");
                e.printStackTrace();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            result = XMLaddKeyAndValue(result, "full_string encoding=\"base64\"", "");
        }

        result = XMLcloseKey(result, "full_string");
        if (data != null && data.size() == 1) {
            result = XMLaddKeyAndValue(result, "isGS1", ((ScanResult) data.get(0)).getResult().isGS1 ? "1" : "0");
            result = XMLcloseKey(result, "isGS1");

            result = XMLaddKeyAndValue(result, "symbology", symbologyTypeToStringName(
                    ((ScanResult) data.get(0)).getResult().type));
            result = XMLcloseKey(result, "symbology");

            result = XMLaddKeyAndValue(result, "decode_time", String
                    .valueOf(((ScanResult) data.get(0)).getDecodeTimeMillis()));
            result = XMLcloseKey(result, "decode_time");
        }

        result = XMLcloseKey(result, "general");

        result = addXMLStatisticsToXMLResult(result);

        result = XMLcloseKey(result, "result");

        // Sent with the XML as data, so the length-bearing header of the chosen response mode
        // applies.
        try {
            returnResult(XML_RESULT, result, result.getBytes("US-ASCII"), id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the statistics, wrapped in a status element of version 2, as an XML_STATISTICS
     * block.
     */
    private void returnXMLStatistics(int id) {
        String result = XMLaddKeyAndValue("", "?xml version=\"1.0\"?", "\r\n");
        result = XMLaddKeyAndValue(result, "status version = \"2\"", "\r\n");
        result = addXMLStatisticsToXMLResult(result);
        result = XMLcloseKey(result, "status");

        try {
            returnResult(XML_STATISTICS, result, result.getBytes("US-ASCII"), id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bytes go to the view's image scan, and results come back through foundImageBarcode.
     * Nothing is scanned without a PartialView.
     */
    private void scanImage(byte[] data) {
        if (partialView != null) {
            partialView.scanImage(data, data.length);
        }
    }

    /**
     * Appends one command reply under the readBuffer lock, after waking any reader waiting on
     * readLock.
     */
    private void sendResponseToDMCC(byte[] response) {
        synchronized (readLock) {
            readLock.notify();
        }
        synchronized (readBuffer) {
            try {
                readBuffer.write(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once the preview is started, 100 ms later while the camera is still opening. Without a
     * software trigger it applies the torch of the camera mode and reads the camera resolution,
     * then the field of view. The close button then cancels the scan.
     */
    private void setUpStartedPreview() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a software trigger none of this runs here, so the torch and field of view
                // follow later from the trigger path.
                if (partialView != null && previewContainer != null && !param_useSWTrigger) {
                    toggleFlash(isInternalLightEnabled());
                    // The manager gives the size as the display shows it. Without one, 720x1280
                    // in rotation 0 and 1280x720 otherwise.
                    cameraResolution = solvilioCameraManager.getCurrentResolution();
                    if (cameraResolution == null) {
                        Display display = previewContainer.getDisplay();
                        if (display != null && display.getRotation() == Surface.ROTATION_0) {
                            cameraResolution = new Point(720, 1280);
                        } else {
                            cameraResolution = new Point(1280, 720);
                        }
                    }
                    cameraFOV = partialView.getCameraFOV();
                }

                // The close button is wired only after the delay, once the view has had time to
                // create it. Pressing it cancels, which reports a bad read unless partial results
                // are allowed.
                if (partialView != null && partialView.closeButton != null) {
                    partialView.closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelScanner();
                        }
                    });
                }
            }
        }, solvilioCameraManager.cameraInitialized ? 0 : 100);
    }

    /**
     * Names used in SVG labels and in the XML symbology element. Several type codes share one
     * name, and unknown codes give "Unknown".
     */
    private String symbologyTypeToStringName(int type) {
        String result;

        switch (type) {
            case 0:
                result = "None";
                break;
            case 1:
                result = "Data Matrix";
                break;
            case 2:
                result = "Code 39";
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                result = "Databar";
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                result = "UPC/EAN";
                break;
            case 11:
            case 20:
                result = "Code 128";
                break;
            case 12:
                result = "PDF417";
                break;
            case 13:
            case 28:
                result = "QR";
                break;
            case 14:
                result = "AztecCode";
                break;
            case 15:
                result = "Interleaved 2 of 5";
                break;
            case 16:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
                result = "Code 25";
                break;
            case 17:
                result = "Code 93";
                break;
            case 18:
                result = "Codabar";
                break;
            case 19:
                result = "DotCode";
                break;
            case 22:
                result = "Code 11";
                break;
            case 23:
                result = "MSI";
                break;
            case 29:
                result = "MaxiCode";
                break;
            case 30:
                result = "POSTNET";
                break;
            case 31:
                result = "PLANET";
                break;
            case 32:
                result = "IMB";
                break;
            case 33:
                result = "RMC";
                break;
            case 34:
                result = "Micro PDF417";
                break;
            case 35:
                result = "C39 to C32";
                break;
            case 36:
                result = "Australia Post";
                break;
            case 37:
                result = "Telepen";
                break;
            default:
                result = "Unknown";
                break;
        }

        return result;
    }

    /**
     * Clears any pending timeout before re-arming it, so only one is ever queued. Turning the
     * decoder off counts as a missed trigger. The flash comes on only when the camera mode or a
     * start with flash asks for it.
     */
    final void toggleDecoder(boolean on) {
        // The torch follows decoding: it goes off on stop, and on at start only when
        // isInternalLightEnabled allows it.
        toggleFlash(on && isInternalLightEnabled());

        try {
            // Removing first means that repeated toggles never leave two pending timeouts.
            timeoutHandler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
        }

        if (on) {
            isScanning = true;
            if (param_timeout > 0) timeoutHandler.postDelayed(timeoutRunnable, param_timeout);
            if (partialView != null) partialView.resetProgressBar(param_timeout);
        } else {
            isScanning = false;
            triggersMissed++;
            if (partialView != null) partialView.resetProgressBar(0);
        }

        // The button stays visible in both states, and its selected state shows whether decoding
        // is on.
        if (btnSoftTrigger != null) {
            btnSoftTrigger.setSelected(on);
            btnSoftTrigger.setVisibility(View.VISIBLE);
        }

        if (partialView != null) {
            partialView.turnDecoder_ON_OFF(on);
        }
    }

    /**
     * Posted to the UI thread; modes 0, 1 (the torch on while scanning) and 3 drive the torch.
     */
    final void toggleFlash(final boolean on) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mode 2 leaves both the torch and the view's flash indicator untouched.
                if (param_cameraMode != 2) {
                    solvilioCameraManager.toggleFlash(on);
                }
                if (partialView != null && param_cameraMode != 2) {
                    partialView.turnFlash_ON_OFF(on);
                }
            }
        });
    }

    /**
     * & must be replaced first; otherwise the entities produced by the later replacements would be
     * escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c".
     */
    private String xmlEscapedString(String input) {
        input = input.replaceAll("&", "&amp;");
        input = input.replaceAll("\"", "&quot;");
        input = input.replaceAll("'", "&#39;");
        input = input.replaceAll(">", "&gt;");
        input = input.replaceAll("<", "&lt;");
        return input;
    }

    @Override
    protected boolean authenticate(String deviceID, String username, int type) {
        // Accepts every device, user name and type.
        return true;
    }

    /**
     * Stops an active scan and reports it. If several codes are wanted, partial reads are allowed
     * and some were found, those are reported as a result. Otherwise it counts a bad read and
     * sends empty outputs. Example: with 3 codes wanted, partial allowed and 2 found, the 2 are
     * sent, and an extra id is used because there is more than one.
     */
    void cancelScanner() {
        if (isPreviewAttached || isScanning) {
            closeScanner();

            final boolean segmentedResultsEnabled = param_numberOfCodes > 1 &&
                    param_allowPartial;
            // Without partial reporting, codes found so far are dropped and only the empty
            // bad-read outputs are sent.
            if (!segmentedResultsEnabled || scanResults == null || scanResults.size() <= 0) {
                badReads++;
                resultId = resultId + 1;

                if (param_resultTypeArray[1]) {
                    returnXMLResult(null, resultId);
                }
                if (param_resultTypeArray[2]) {
                    returnXMLStatistics(resultId);
                }
                if (param_resultTypeArray[0] || param_resultTypeArray[7]) {
                    returnResult(READ_STRING, "", null, resultId);
                }
                if (param_resultTypeArray[3]) {
                    returnResult(IMAGE, "", returnLastImage(null, false), resultId);
                }
                if (param_resultTypeArray[4]) {
                    final String svg = returnSVGResult(null, resultId, false);
                    try {
                        returnResult(IMAGE_GRAPHICS, svg, svg.getBytes("US-ASCII"), resultId);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The extra id matches foundBarcode's rule for a combined result of several codes.
                if (scanResults.size() > 1) {
                    resultId = resultId + 1;
                }
                if (param_resultTypeArray[1]) {
                    returnXMLResult(scanResults, resultId);
                }
                if (param_resultTypeArray[2]) {
                    returnXMLStatistics(resultId);
                }
                if (param_resultTypeArray[0] || param_resultTypeArray[7]) {
                    String allRead = "";
                    for (int i = 0; i < scanResults.size(); i++) {
                        allRead = allRead + ((ScanResult) scanResults.get(i)).getResult().text;
                        if (i < scanResults.size() - 1) {
                            allRead = allRead + "\r\n";
                        }
                    }

                    returnResult(READ_STRING, allRead, null, resultId);
                }

                if (graphicalResults != null) {
                    if (param_resultTypeArray[3] || param_resultTypeArray[4]) {
                        // Images and SVGs go out one per accepted frame, each under the id
                        // recorded when the frame was accepted.
                        for (final GraphicalResult graphicalResult : (ArrayList<GraphicalResult>) graphicalResults) {
                            if (param_resultTypeArray[3]) {
                                returnResult(IMAGE, "", graphicalResult.getImageData(), graphicalResult.getID());
                            }
                            if (param_resultTypeArray[4]) {
                                try {
                                    returnResult(IMAGE_GRAPHICS, graphicalResult.getImageGraphicsData(),
                                            graphicalResult.getImageGraphicsData().getBytes("US-ASCII"), graphicalResult.getID());
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            // Clears the lists so that the next scan starts from zero codes.
            resetMulticodeTempParameters();
        }
    }

    /**
     * Stops scanning without reporting anything. The flags are cleared first, so the timeout, the
     * triggers and the delayed handlers see a stopped scan. The view is closed and the full-screen
     * dialog dismissed only when a PartialView exists. The dialog's dismiss listener calls this
     * method again.
     */
    void closeScanner() {
        isScanning = false;
        isPreviewAttached = false;
        toggleFlash(false);

        try {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
        }

        try {
            if (btnSoftTrigger != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        // With a kept paused preview the button stays visible so the user can
                        // trigger again.
                        btnSoftTrigger.setVisibility(param_keepPausedPreview ? View.VISIBLE : View.GONE);
                    }
                });
            }
        } catch (Exception e) {
        }
        if (partialView != null) {
            startingState = State.STOPPED;
            partialView.closeScanner();
            if (fullScreenScanner != null) fullScreenScanner.dismiss();
        }
    }

    /**
     * Opens the connection: it checks the camera permission on apps targeting API 23 or later,
     * refuses camera mode 2, clears the read buffer, creates the PartialView, registers the SDK,
     * loads the preview options and installs the triggers. It returns the time taken in
     * milliseconds. The view is created with whatever container is set, which in full-screen mode
     * is none until attachScanner builds one.
     */
    @Override
    protected int connectImpl(int timeout) throws CameraPermissionException, UnsupportedCameraModeException {
        long start = System.currentTimeMillis();
        int targetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion >= Build.VERSION_CODES.M && mContext.getPackageManager().checkPermission(Manifest.permission.CAMERA,
                mContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            throw new CameraPermissionException("You need to allow access to the Camera");
        }
        if (param_cameraMode == 2) {
            throw new UnsupportedCameraModeException("Active Aimer camera mode is not supported for Android platform");
        }
        // Also lifts the -1 left by disconnectImpl, so reads work again after reconnecting.
        synchronized (readBuffer) {
            readBufferPos = 0;
            readBuffer.reset();
        }
        if (partialView == null) {
            partialView = new PartialView(previewContainer, (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE),
                    mContext.getResources().getDisplayMetrics(), CameraConnector.this);
            ((Activity) mContext).getApplication().registerActivityLifecycleCallbacks(
                    CameraConnector.this);
        }
        registerCamera();
        loadPreviewOptions();

        if (param_useSWTrigger || param_keepPausedPreview) {
            // The layout is needed as well when only a paused preview is kept; the button is
            // visible only with a software trigger.
            createSoftTriggerLayout(param_useSWTrigger);
        }
        if (param_useHWTrigger) {
            enableHWTrigger();
        }
        // Anything written to the buffer during setup is dropped, so the first read sees only
        // replies to commands.
        synchronized (readBuffer) {
            readBuffer.reset();
        }
        return (int) (System.currentTimeMillis() - start);
    }

    @Override
    protected void disconnectImpl() {
        synchronized (readBuffer) {
            readBufferPos = 0;
            readBuffer.reset();
        }
        synchronized (readLock) {
            readLock.notify();
        }
        if (partialView != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    // A pause of the activity that came first has closed the views already.
                    if (partialView == null) return;
                    partialView.turnDecoder_ON_OFF(false);
                    closeScanner();
                    partialView.resetScannerViews();
                    ((Activity) mContext).getApplication().unregisterActivityLifecycleCallbacks(CameraConnector.this);
                    // The camera driver is released here and partialView cleared, so the next
                    // connect builds a fresh view.
                    solvilioCameraManager.closeDriver();
                    partialView = null;
                }
            });
        }
        // The listener is removed only when the option that installed it is still set.
        if (param_useHWTrigger) {
            disableHWTrigger();
        }

        toggleFlash(false);
        try {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
        }
        try {
            if (btnSoftTrigger != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        btnSoftTrigger.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
        }

        isScanning = false;
        isPreviewAttached = false;
        synchronized (readBuffer) {
            // Marks the stream as closed for readImpl, until connectImpl resets it to 0.
            readBufferPos = -1;
        }
        synchronized (readLock) {
            readLock.notify();
        }
    }

    /**
     * Handles the codes decoded from one camera frame; it uses new Handler(), so it must run on a
     * thread with a Looper. It trims them to the codes still wanted, applies the group caps and
     * the re-read window, then signals the decode and records the results. Results are sent only
     * once param_numberOfCodes codes are collected. A frame left with no codes returns to PREVIEW
     * without any signal.
     */
    void foundBarcode(ArrayList data, int imgNumber) {
        if (scanResults == null) {
            scanResults = new ArrayList();
        }
        if (graphicalResults == null) {
            graphicalResults = new ArrayList();
        }

        // Drops from the end until the frame fits. Example: 3 wanted, 2 already found and a frame
        // of 2 keeps only the first.
        while (bardodesFoundTMP + data.size() > param_numberOfCodes) {
            data.remove(data.size() - 1);
        }

        if (param_numberOfCodes > 1) {
            // keep a code only while its group limit is not reached and it was not read recently
            for (int k = data.size() - 1; k >= 0; k--) {
                if (foundSymbologyGroupByMWType(((MWResult) data.get(k)).type) ==
                        SymbologyGroup.DATA_MATRIX) {
                    if (DM_TMP_Counter < param_max_DM) {
                        boolean recentlyRead = false;
                        if (param_allowReRead > 0) {
                            // The newest earlier result with the same group and text decides.
                            // Example: with allowReRead 2 and 5 stored results, a match at index 4
                            // is 1 position back, so the code is dropped; a match at index 1 is 4
                            // back, so it is kept.
                            for (int m = scanResults.size() - 1; m >= 0; m--) {
                                if (((ScanResult) scanResults.get(m)).getSymbologyGroup() ==
                                        SymbologyGroup.DATA_MATRIX) {
                                    if (((ScanResult) scanResults.get(m)).getResult().text
                                            .equals(((MWResult) data.get(k)).text)) {
                                        if ((scanResults.size() - m) <= param_allowReRead) {
                                            recentlyRead = true;
                                            break;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (!recentlyRead) {
                            DM_TMP_Counter++;
                            continue;
                        }
                    }
                } else if (foundSymbologyGroupByMWType(((MWResult) data.get(k)).type) ==
                        SymbologyGroup.DOT_CODE) {
                    if (DotCode_TMP_Counter < param_max_DotCode) {
                        boolean recentlyRead = false;
                        if (param_allowReRead > 0) {
                            for (int m = scanResults.size() - 1; m >= 0; m--) {
                                if (((ScanResult) scanResults.get(m)).getSymbologyGroup() ==
                                        SymbologyGroup.DOT_CODE) {
                                    if (((ScanResult) scanResults.get(m)).getResult().text
                                            .equals(((MWResult) data.get(k)).text)) {
                                        if ((scanResults.size() - m) <= param_allowReRead) {
                                            recentlyRead = true;
                                            break;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (!recentlyRead) {
                            DotCode_TMP_Counter++;
                            continue;
                        }
                    }
                } else if (foundSymbologyGroupByMWType(((MWResult) data.get(k)).type) ==
                        SymbologyGroup.QR_MAXI_AZTEC_CODE) {
                    if (QR_Maxi_Aztec_TMP_Counter < param_max_QR_Maxi_Aztec) {
                        boolean recentlyRead = false;
                        if (param_allowReRead > 0) {
                            for (int m = scanResults.size() - 1; m >= 0; m--) {
                                if (((ScanResult) scanResults.get(m)).getSymbologyGroup() ==
                                        SymbologyGroup.QR_MAXI_AZTEC_CODE) {
                                    if (((ScanResult) scanResults.get(m)).getResult().text
                                            .equals(((MWResult) data.get(k)).text)) {
                                        if ((scanResults.size() - m) <= param_allowReRead) {
                                            recentlyRead = true;
                                            break;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (!recentlyRead) {
                            QR_Maxi_Aztec_TMP_Counter++;
                            continue;
                        }
                    }
                } else {
                    if (OneD_Stacked_Postal_Counter < param_max_1D_Stacked_Postal) {
                        boolean recentlyRead = false;
                        if (param_allowReRead > 0) {
                            for (int m = scanResults.size() - 1; m >= 0; m--) {
                                if (((ScanResult) scanResults.get(m)).getSymbologyGroup() ==
                                        SymbologyGroup.ONED_STACKED_POSTAL) {
                                    if (((ScanResult) scanResults.get(m)).getResult().text
                                            .equals(((MWResult) data.get(k)).text)) {
                                        if ((scanResults.size() - m) <= param_allowReRead) {
                                            recentlyRead = true;
                                            break;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (!recentlyRead) {
                            OneD_Stacked_Postal_Counter++;
                            continue;
                        }
                    }
                }

                data.remove(k);
            }
        }

        // Nothing new in this frame: scanning goes on with no beep and no result.
        if (data.size() == 0) {
            state = State.PREVIEW;
            return;
        }

        if (data.size() > 1 && partialView != null) {
            // With several codes the order is set by the frame's orientation, so outputs list
            // codes in a stable order.
            Collections.sort(data, new ResultOrderComparator(partialView
                    .theLastFrameOrientation));
        }

        // Copies, because the overlay turns the points it shows in place.
        PointF[] codePoints = new PointF[data.size() * 4];
        // Every remaining code must have locationPoints here.
        for (int i = 0; i < data.size(); i++) {
            codePoints[i * 4] = new PointF(((MWResult) data.get(i)).locationPoints.p1.x, ((MWResult) data.get(i)).locationPoints.p1.y);
            codePoints[i * 4 + 1] = new PointF(((MWResult) data.get(i)).locationPoints.p2.x, ((MWResult) data.get(i)).locationPoints.p2.y);
            codePoints[i * 4 + 2] = new PointF(((MWResult) data.get(i)).locationPoints.p3.x, ((MWResult) data.get(i)).locationPoints.p3.y);
            codePoints[i * 4 + 3] = new PointF(((MWResult) data.get(i)).locationPoints.p4.x, ((MWResult) data.get(i)).locationPoints.p4.y);
        }

        // The overlay is drawn only when the camera resolution is known and a view exists. Its
        // coordinates are relative to the first code's image size.
        if (data.size() > 0 && solvilioCameraManager.getCurrentResolution() != null && partialView != null) {
            mwOverlay.showLocations(codePoints, ((MWResult) data.get(0)).imageWidth,
                    ((MWResult) data.get(0)).imageHeight);
        }

        // The beep uses the count and pitch fields, which the BEEP command does not change. Any
        // failure to create or play the tone is ignored.
        try {
            if (toneG == null) {
                toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            for (int i = 0; i < numberOfBeeps; i++) {
                switch (beepPitch) {
                    case 0:
                        toneG.startTone(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE, 90);
                        break;
                    case 1:
                        toneG.startTone(ToneGenerator.TONE_DTMF_D, 90);
                        break;
                    case 2:
                        toneG.startTone(ToneGenerator.TONE_CDMA_MED_SS, 90);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }

        // 200 ms vibration, left out for trigger type 5.
        if (vibrateOnDecode && param_triggerType != 5) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(200);
        }

        bardodesFoundTMP += data.size();

        // The read is complete. A kept paused preview stops decoding 10 ms later and moves to
        // PAUSED. Trigger type 5 re-arms the timeout and keeps scanning. All other cases stop 10
        // ms later. The delay is posted on this thread's Looper, so the results below are sent
        // before the scan stops.
        if (bardodesFoundTMP == param_numberOfCodes) {
            if (param_keepPausedPreview) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (param_cameraMode != 2) {
                            isScanning = false;
                            if (partialView != null) {
                                partialView.turnDecoder_ON_OFF(false);
                                partialView.resetProgressBar(0);
                                state = State.PAUSED;
                            }
                        }
                    }
                }, 10);
            } else if (param_triggerType == 5) {
                try {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                } catch (Exception e) {
                }
                if (param_timeout > 0) timeoutHandler.postDelayed(timeoutRunnable, param_timeout);
                if (partialView != null) partialView.resetProgressBar(param_timeout);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (param_cameraMode != 2) isScanning = false;
                        // The paused-preview case is taken by the first branch, so this runnable
                        // closes the scanner.
                        if (partialView != null) {
                            if (param_keepPausedPreview) {
                                partialView.turnDecoder_ON_OFF(false);
                            } else {
                                closeScanner();
                            }
                            partialView.resetProgressBar(0);
                        }
                    }
                }, 10);
            }
        }

        // Counts once per frame. All codes of the frame share the new id: resultId 4 with 2 codes
        // becomes 6 for both.
        goodReads++;
        resultId = resultId + data.size();

        for (int k = 0; k < data.size(); k++) {
            ScanResult scan = new ScanResult(resultId, (MWResult) data.get(k), imgNumber);
            scan.setSymbologyGroup(foundSymbologyGroupByMWType(((MWResult) data.get(k)).type));
            scanResults.add(scan);
        }
        // One GraphicalResult per frame, using the image of the frame's last code and an SVG of
        // all its codes.
        if (param_resultTypeArray[3] || param_resultTypeArray[4]) {
            graphicalResultTMP = new GraphicalResult();
            graphicalResultTMP.setID(resultId);
            graphicalResultTMP.setImageData(param_resultTypeArray[3] ?
                    returnLastImage((MWResult) data.get(data.size() - 1), false) : null);
            graphicalResultTMP.setImageGraphicsData(param_resultTypeArray[4] ?
                    returnSVGResult(data, resultId, false) : "");
            graphicalResults.add(graphicalResultTMP);
        }
        // Sends the whole read at once: the XML, the statistics, the read strings joined by CRLF,
        // and every frame's image and SVG.
        if (bardodesFoundTMP == param_numberOfCodes) {
            if (scanResults.size() > 1) {
                resultId = resultId + 1;
            }
            if (param_resultTypeArray[1]) {
                returnXMLResult(scanResults, resultId);
            }
            if (param_resultTypeArray[2]) {
                returnXMLStatistics(resultId);
            }
            if (param_resultTypeArray[0] || param_resultTypeArray[7]) {
                String allRead = "";
                for (int i = 0; i < scanResults.size(); i++) {
                    allRead = allRead + ((ScanResult) scanResults.get(i)).getResult().text;
                    if (i < scanResults.size() - 1) {
                        allRead = allRead + "\r\n";
                    }
                }

                returnResult(READ_STRING, allRead, null, resultId);
            }
            if (param_resultTypeArray[3] || param_resultTypeArray[4]) {
                for (GraphicalResult graphicalResult : (ArrayList<GraphicalResult>) graphicalResults) {
                    if (param_resultTypeArray[3]) {
                        returnResult(IMAGE, "", graphicalResult.getImageData(), graphicalResult.getID());
                    }
                    if (param_resultTypeArray[4]) {
                        try {
                            returnResult(IMAGE_GRAPHICS, graphicalResult.getImageGraphicsData(),
                                    graphicalResult.getImageGraphicsData().getBytes("US-ASCII"), graphicalResult.getID());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            resetMulticodeTempParameters();
            // Continuous trigger type 5 without a paused preview falls through to PREVIEW and
            // keeps decoding; the other cases return here.
            if (param_triggerType != 5 || param_keepPausedPreview) {
                return;
            }
        }
        // An incomplete read goes on decoding frames.
        state = State.PREVIEW;
    }

    /**
     * Handles the codes decoded from a loaded image, in one pass: the state is reset first, the
     * codes are capped and filtered, and a good or bad result is sent straight away. No signal is
     * given and no view is touched. Outputs use fromImage = true, so images are not cropped to the
     * field of view and SVG points are scaled to the canvas.
     */
    void foundImageBarcode(ArrayList data, int imgNumber) {
        resetMulticodeTempParameters();
        // Keeps only the first param_numberOfCodes codes.
        while (data.size() > param_numberOfCodes) {
            data.remove(data.size() - 1);
        }

        // The group counters first count every code, and the backward pass below drops codes while
        // a group is over its cap, lowering the count each time.
        if (param_numberOfCodes > 1) {
            for (MWResult result : (ArrayList<MWResult>) data) {
                if (foundSymbologyGroupByMWType(result.type) == SymbologyGroup.DATA_MATRIX) {
                    DM_TMP_Counter++;
                } else if (foundSymbologyGroupByMWType(result.type) == SymbologyGroup.DOT_CODE) {
                    DotCode_TMP_Counter++;
                } else if (foundSymbologyGroupByMWType(result.type) == SymbologyGroup.QR_MAXI_AZTEC_CODE) {
                    QR_Maxi_Aztec_TMP_Counter++;
                } else {
                    OneD_Stacked_Postal_Counter++;
                }
            }

            // drop codes over the group limit and codes repeated within param_allowReRead positions
            for (int k = data.size() - 1; k > 0; k--) {
                if (foundSymbologyGroupByMWType(((MWResult) data.get(k)).type) == SymbologyGroup.DATA_MATRIX) {
                    // Example: max_DM 1 with three Data Matrix codes starts the counter at 3;
                    // index 2 is dropped (2), index 1 is dropped (1), and the loop stops before
                    // index 0, which is therefore always kept.
                    boolean toDrop = DM_TMP_Counter > param_max_DM;

                    if (!toDrop) {
                        if (param_allowReRead > 0) {
                            // Same-text codes of the group are compared by list distance: with
                            // allowReRead 1, a duplicate at k-1 is dropped, while one at k-3 is
                            // kept.
                            for (int m = k - 1; m >= 0; m--) {
                                if (foundSymbologyGroupByMWType(((MWResult) data.get(m)).type) == SymbologyGroup.DATA_MATRIX) {
                                    if (((MWResult) data.get(m)).text.equals(((MWResult) data.get(k)).text)) {
                                        if ((k - m) <= param_allowReRead) {
                                            toDrop = true;
                                            break;
                                        } else {
                                            toDrop = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (toDrop) {
                        data.remove(k);
                        DM_TMP_Counter--;
                    }
                } else if (foundSymbologyGroupByMWType(((MWResult) data.get(k)).type) == SymbologyGroup.DOT_CODE) {
                    boolean toDrop = DotCode_TMP_Counter > param_max_DotCode;

                    if (!toDrop) {
                        if (param_allowReRead > 0) {
                            for (int m = k - 1; m >= 0; m--) {
                                if (foundSymbologyGroupByMWType(((MWResult) data.get(m)).type) == SymbologyGroup.DOT_CODE) {
                                    if (((MWResult) data.get(m)).text.equals(((MWResult) data.get(k)).text)) {
                                        if ((k - m) <= param_allowReRead) {
                                            toDrop = true;
                                            break;
                                        } else {
                                            toDrop = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (toDrop) {
                        data.remove(k);
                        DotCode_TMP_Counter--;
                    }
                } else if (foundSymbologyGroupByMWType(((MWResult) data.get(k)).type) == SymbologyGroup.QR_MAXI_AZTEC_CODE) {
                    boolean toDrop = QR_Maxi_Aztec_TMP_Counter > param_max_QR_Maxi_Aztec;

                    if (!toDrop) {
                        if (param_allowReRead > 0) {
                            for (int m = k - 1; m >= 0; m--) {
                                if (foundSymbologyGroupByMWType(((MWResult) data.get(m)).type) == SymbologyGroup.QR_MAXI_AZTEC_CODE) {
                                    if (((MWResult) data.get(m)).text.equals(((MWResult) data.get(k)).text)) {
                                        if ((k - m) <= param_allowReRead) {
                                            toDrop = true;
                                            break;
                                        } else {
                                            toDrop = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (toDrop) {
                        data.remove(k);
                        QR_Maxi_Aztec_TMP_Counter--;
                    }
                } else {
                    boolean toDrop = OneD_Stacked_Postal_Counter > param_max_1D_Stacked_Postal;

                    if (!toDrop) {
                        if (param_allowReRead > 0) {
                            for (int m = k - 1; m >= 0; m--) {
                                if (foundSymbologyGroupByMWType(((MWResult) data.get(m)).type) == SymbologyGroup.ONED_STACKED_POSTAL) {
                                    if (((MWResult) data.get(m)).text.equals(((MWResult) data.get(k)).text)) {
                                        if ((k - m) <= param_allowReRead) {
                                            toDrop = true;
                                            break;
                                        } else {
                                            toDrop = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (toDrop) {
                        data.remove(k);
                        OneD_Stacked_Postal_Counter--;
                    }
                }
            }
        }

        // Good when codes remain and either the full number was found or partial reads are
        // allowed; otherwise bad.
        if (data.size() > 0 && (data.size() == param_numberOfCodes || param_allowPartial)) {
            goodReads++;
            // Same id rule as foundBarcode: every code gets resultId plus the count, and a set of
            // several adds one more for the combined result.
            resultId = resultId + data.size();
            for (int k = 0; k < data.size(); k++) {
                ScanResult scan = new ScanResult(resultId, (MWResult) data.get(k), imgNumber);
                scanResults.add(scan);

            }
            if (param_resultTypeArray[3] || param_resultTypeArray[4]) {
                graphicalResultTMP = new GraphicalResult();
                graphicalResultTMP.setID(resultId);
                graphicalResultTMP.setImageData(param_resultTypeArray[3] ?
                        returnLastImage((MWResult) data.get(0), true) : null);
                graphicalResultTMP.setImageGraphicsData(param_resultTypeArray[4] ?
                        returnSVGResult(data, resultId, true) : "");
                graphicalResults.add(graphicalResultTMP);
            }
            if (scanResults.size() > 1) {
                resultId = resultId + 1;
            }
        } else {
            // A bad read gets one id, and an image or empty SVG is still queued when those outputs
            // are enabled.
            badReads++;
            resultId = resultId + 1;
            if (param_resultTypeArray[3] || param_resultTypeArray[4]) {
                graphicalResultTMP = new GraphicalResult();
                graphicalResultTMP.setID(resultId);
                graphicalResultTMP.setImageData(param_resultTypeArray[3] ?
                        returnLastImage(null, true) : null);
                graphicalResultTMP.setImageGraphicsData(param_resultTypeArray[4] ?
                        returnSVGResult(null, resultId, true) : "");
                graphicalResults.add(graphicalResultTMP);
            }
        }

        // Sent on both paths; after a bad read the list is empty, so this gives BAD READ and an
        // empty read string.
        if (param_resultTypeArray[1]) {
            returnXMLResult(scanResults, resultId);
        }
        if (param_resultTypeArray[2]) {
            returnXMLStatistics(resultId);
        }
        if (param_resultTypeArray[0] || param_resultTypeArray[7]) {
            String allRead = "";
            for (int i = 0; i < scanResults.size(); i++) {
                allRead = allRead + ((ScanResult) scanResults.get(i)).getResult().text;
                if (i < scanResults.size() - 1) {
                    allRead = allRead + "\r\n";
                }
            }

            returnResult(READ_STRING, allRead, null, resultId);
        }
        if (param_resultTypeArray[3] || param_resultTypeArray[4]) {
            for (GraphicalResult graphicalResult : (ArrayList<GraphicalResult>) graphicalResults) {
                if (param_resultTypeArray[3]) {
                    returnResult(IMAGE, "", graphicalResult.getImageData(), graphicalResult.getID());
                }
                if (param_resultTypeArray[4]) {
                    try {
                        returnResult(IMAGE_GRAPHICS, graphicalResult.getImageGraphicsData(),
                                graphicalResult.getImageGraphicsData().getBytes("US-ASCII"), graphicalResult.getID());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Clears all state, so nothing from this image carries into the next read.
        resetMulticodeTempParameters();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (partialView != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    // Decoding is turned off before closeScanner, so no frame result arrives while
                    // the views are being reset.
                    partialView.turnDecoder_ON_OFF(false);
                    closeScanner();
                    partialView.resetScannerViews();
                    ((Activity) mContext).getApplication().unregisterActivityLifecycleCallbacks(CameraConnector.this);
                    solvilioCameraManager.closeDriver();
                    partialView = null;
                }
            });
        }
    }

    @Override
    protected int readImpl(byte[] data, int offset, int length, int timeoutMs) {
        if (length == 0) {
            return 0;
        } else if (timeoutMs <= 0) {
            timeoutMs = 10;
        }

        try {
            int i;
            while (true) {
                synchronized (readBuffer) {
                    // disconnectImpl sets -1 under this lock, so a read that starts after that
                    // gets end of stream at once.
                    if (readBufferPos == -1) {
                        return -1;
                    }
                    i = feedBuffer(data, offset, length);
                    if (i > 0) {
                        log("MXConnectServiceConnector.readImpl", "ReadLen " + i);
                        break;
                    }
                }

                synchronized (readLock) {
                    // Woken early by notify from any writer; otherwise it checks again after
                    // timeoutMs.
                    readLock.wait(timeoutMs);
                }
            }

            return i;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * null selects full-screen mode in attachScanner, and a container embeds the preview in it. An
     * existing view is reset and pointed at the new container at once.
     */
    void setCameraContainer(ViewGroup cameraContainer) {
        this.previewContainer = cameraContainer;
        this.scanInFullScreen = cameraContainer == null;

        if (partialView != null) {
            partialView.resetScannerViews();
        }
        if (partialView != null && this.previewContainer != null) {
            partialView.setPreviewContainer(this.previewContainer);
        }
    }

    /**
     * registerCamera reads the custom data during connectImpl, so it must be set before connecting
     * to take effect.
     */
    void setRegistrationCustomData(String customData) {
        cmbMW_regCustomData = customData;
    }

    /**
     * A key set before connectImpl skips the manifest lookup in registerCamera.
     */
    void setRegistrationKey(String key) {
        cmbMW_regKey = key;
    }

    /**
     * Copies the requested zoom percentages and lowers each to the camera's maximum. Example:
     * maxZoom 250 with requests 150 and 300 gives 150 and 250. The maximum is asked for once and
     * cached; while it is -1 nothing is clamped.
     */
    void updateZoomLevels() {
        firstZoom = param_ZoomLevel1;
        secondZoom = param_ZoomLevel2;
        if (maxZoom == -1) maxZoom = solvilioCameraManager.getMaxZoom();
        if (maxZoom != -1) {
            if (maxZoom < secondZoom) secondZoom = maxZoom;
            if (maxZoom < firstZoom) firstZoom = maxZoom;
        }
    }

    @Override
    protected void writeImpl(byte[] data, int offset, int length) {
        String message;

        try {
            message = new String(data, offset, length, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            message = "";
        }

        // Example: "||>GET CAMERA.ZOOM\r\n||>GET DEVICE.TYPE\r\n" splits into two commands, each
        // handled after CRLF is added back.
        if (message.startsWith("||") && message.contains("\r\n")) {
            //Multiple commands received
            String[] arr = message.split("\r\n");

            for (int i = 0; i < arr.length; i++) {
                //Add control sequence, and send it
                final String str = arr[i] + "\r\n";
                handleCommand(str);
            }
            return;
        } else if (message.startsWith("||")) {
            // A single command sent without CRLF gets one appended, so the pattern in
            // handleCommand can match.
            final String str = message + "\r\n";
            handleCommand(str);

        } else {
            // The initial reply carries the status IMAGE.LOAD recorded, which is an error when its
            // argument was bad. When no load was announced the id is -1 and the count -1, so the
            // reply is INVALID_PARAM_OR_MISSING_FEATURE.
            byte[] response = completeCommand(expectedDataCommandID, expectedDataCommandResponse, "");
            if (expectedDataCommandResponse == NO_ERROR) {
                // The whole array's length must equal the announced count: after IMAGE.LOAD 1024,
                // 1024 bytes are decoded, and 1000 bytes are refused.
                if (expectedDataValue != -1 && expectedDataValue == data.length) {
                    response = completeCommand(expectedDataCommandID, NO_ERROR, "");
                    scanImage(data);
                } else {
                    response = completeCommand(expectedDataCommandID,
                            INVALID_PARAM_OR_MISSING_FEATURE, "");
                }
            }
            // Cleared after every data block, so each IMAGE.LOAD accepts exactly one.
            expectedDataValue = -1;
            expectedDataCommandID = -1;
            expectedDataCommandResponse = DmccResponseStatusCode.NO_ERROR;

            sendResponseToDMCC(response);
        }
    }
}
