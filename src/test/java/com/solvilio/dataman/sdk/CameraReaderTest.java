/*
 * Drives a DataManSystem built over the phone camera under Robolectric and checks what it reports.
 * Each test connects through connect, which routes every listener into the events and images
 * lists. It then configures the reader with DMCC command strings checked by expect, starts a scan
 * with trigger, and feeds the decoder NV21 frames or PNG images drawn from ZXing bit matrices.
 * Background work is waited on by await, which moves the main looper's clock on in 10 ms steps and
 * sleeps briefly between them. setUp registers a back camera with zoom and torch and a front
 * camera, and gives the activity a RelativeLayout to hold the preview.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lormebex.BarcodeScanner;
import com.lormebex.cameramanager.AutoFitTextureView;
import com.lormebex.cameramanager.CameraManager;
import com.solvilio.dataman.sdk.exceptions.DataManOperationException;
import com.solvilio.dataman.sdk.exceptions.UnsupportedCameraModeException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

/** The phone camera as a DMCC reader: DataManSystem over the camera, fed frames of ZXing-drawn codes. */
@RunWith(RobolectricTestRunner.class)
public class CameraReaderTest {
    /**
     * Built fresh in setUp for each test; the DataManSystem gets it as its context.
     */
    private Activity activity;
    /**
     * The layout the preview views are added to when a test connects with a container instead of
     * null, which picks the full-screen dialog.
     */
    private RelativeLayout container;
    private DataManSystem dms;
    /**
     * The same connector the DataManSystem holds, cast so tests can reach its preview, scanner and
     * state fields directly.
     */
    private CameraConnector connector;
    /**
     * Listener output in arrival order, each entry prefixed with its kind ("read ", "xml ", "stats
     * ", "svg "), so a test can assert both order and content.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Image payloads from the image-data listener, kept apart from events so the counts in events
     * stay comparable.
     */
    private final List<byte[]> images = new ArrayList<>();
    /**
     * Set by the connection-error listener; connect stops waiting once it or the connected flag is
     * set.
     */
    private Exception connectionError;
    /**
     * The preview view that was last handed a surface, so trigger announces a surface only once
     * per new view.
     */
    private AutoFitTextureView surfaceView;

    @Before
    public void setUp() {
        // Ids 0 and 1 let the camera modes pick the back camera (0) or the front camera (1) by id,
        // as the mode tests assert.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // the back camera can zoom (100, 150, 300 %) and has a torch
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        // Zoom index 2 is the highest, so the three ratios map to indices 0, 1 and 2.
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,150,300");
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.release();
        // The activity is fully set up (created, started, resumed) before the reader attaches
        // views to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Registers the info with ShadowCamera so Camera.getCameraInfo and Camera.open see a camera
     * with this facing and mounting angle.
     */
    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Runs the main looper, its clock going on 10 ms a turn, until done holds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 turns, so a condition that never holds fails after about 10 s of looper
        // time instead of hanging the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep lets the reader's worker threads run; idling the looper alone only
            // runs main-thread work.
            Thread.sleep(2);
        }
        // Rechecked after the loop; the events list is the failure message, so a timeout shows
        // what did arrive.
        assertTrue(events.toString(), done.getAsBoolean());
    }

    private void connect(int mode, int options, ViewGroup into) throws Exception {
        // into selects where the preview goes: a ViewGroup for an embedded preview, null for the
        // full-screen dialog.
        connect(DataManSystem.createDataManSystemOverCamera(activity, mode, options, into));
    }

    private void connect(DataManSystem system) throws Exception {
        // Each connect replaces dms and connector, so a test can reconnect in another mode after
        // disconnecting.
        dms = system;
        connector = (CameraConnector) dms.mConnector;
        // One-element arrays let the lambdas write a flag or a reply, since they can capture only
        // effectively final locals.
        final boolean[] connected = {false};
        // All listeners are set before connect so no event that comes during or just after
        // connecting is lost.
        dms.setOnConnectedListener(s -> connected[0] = true);
        dms.setOnConnectionErrorListener((s, e) -> connectionError = e);
        dms.setOnReadStringArrivedListener((s, id, text) -> events.add("read " + text));
        dms.setOnXmlResultArrivedListener((s, id, xml) -> events.add("xml " + xml));
        dms.setOnXmlStatisticsArrivedListener((s, xml) -> events.add("stats " + xml));
        dms.setOnImageDataArrivedListener((s, id, data) -> images.add(data));
        dms.setOnImageGraphicsArrivedListener((s, id, svg) -> events.add("svg " + svg));
        dms.connect();
        // Returns on error as well as on success; a caller expecting a failure, such as an
        // unsupported camera mode, then checks connectionError.
        await(() -> connected[0] || connectionError != null);
    }

    private DmccResponse send(String command) throws Exception {
        return send(command, null);
    }

    private DmccResponse send(String command, byte[] data) throws Exception {
        final DmccResponse[] response = {null};
        // The callback fills the slot, and await below runs the looper until it does; 5000 is the
        // timeout the call is given.
        dms.sendCommand(command, data, 5000, false, (s, r) -> response[0] = r);
        await(() -> response[0] != null);
        return response[0];
    }

    /** Sends the commands and asserts each one's reply: "OK", "OK <payload>" or the status number. */
    private void expect(String... commandsAndReplies) throws Exception {
        // Arguments come in pairs of command and expected reply, so an odd count ends in an index
        // error on the last command.
        for (int i = 0; i < commandsAndReplies.length; i += 2) {
            DmccResponse response = send(commandsAndReplies[i]);
            // A success with an empty payload trims to plain "OK"; a failure becomes its status
            // number, e.g. "GET NO.SUCH-THING" gives "101".
            String reply = response.getError() == null ? ("OK " + response.getPayLoad()).trim()
                    : String.valueOf(((DataManOperationException) response.getError()).getStatus());
            // The command is the assertion message, so a failure names the command whose reply
            // differed.
            assertEquals(commandsAndReplies[i], commandsAndReplies[i + 1], reply);
        }
    }

    /** A 640x480 NV21 frame, white, with the codes drawn by ZXing side by side from row 60 down. */
    private static byte[] frame(Object... formatsAndTexts) throws Exception {
        // 640*480 luma bytes followed by 640*240 chroma bytes, 460800 in all; only the luma plane
        // is drawn on.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        // With no arguments codes is 0, the loop below never runs and the frame stays blank; the
        // division inside the loop is then never reached.
        int codes = formatsAndTexts.length / 2;
        for (int c = 0; c < codes; c++) {
            BitMatrix m = matrix((BarcodeFormat) formatsAndTexts[2 * c], (String) formatsAndTexts[2 * c + 1]);
            // Each code is centred in its own slice of the width; one 150-pixel QR gives left =
            // (640 - 150) / 2 = 245, two codes give slices of 320 pixels.
            int left = (640 / codes - m.getWidth()) / 2 + c * 640 / codes, top = 60;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    // Set modules become black luma pixels at row top + y, column left + x.
                    if (m.get(x, y)) frame[(top + y) * 640 + left + x] = 0;
                }
            }
        }
        return frame;
    }

    private static BitMatrix matrix(BarcodeFormat format, String text) throws Exception {
        // Two-dimensional codes are asked for a 150x150 square, the others for a 260x80 strip.
        boolean twoD = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX;
        return new MultiFormatWriter().encode(text, format, twoD ? 150 : 260, twoD ? 150 : 80);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself is checked before its children, and the first match found
        // is returned.
        if (type.isInstance(view)) return type.cast(view);
        // The instanceof test is repeated each turn, so a plain View ends the loop at once and
        // only ViewGroups are searched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        // Null when no view of the type exists under view.
        return null;
    }

    /** TRIGGER ON; a new preview view then gets its surface, as Android reports it, and the preview runs. */
    private void trigger() throws Exception {
        // Camera and view setup is posted to the main thread, so the idle below is needed before
        // the preview container can be searched.
        expect("TRIGGER ON", "OK");
        shadowOf(Looper.getMainLooper()).idle();
        // In full-screen mode the container can be null, and then no view is announced here.
        AutoFitTextureView view = connector.previewContainer == null ? null : find(connector.previewContainer, AutoFitTextureView.class);
        // A preview kept between scans is the same view, so it is not told a second time that its
        // surface exists.
        if (view != null && view != surfaceView) {
            surfaceView = view;
            // The test calls the view's surface listener itself, with a portrait 480x640 size, so
            // the camera preview can be started on it.
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 640);
        }
        // The camera is opened and started asynchronously, so the wait covers both the open and
        // the preview start.
        await(() -> camera() != null && shadowOf(camera()).isPreviewing());
        // the screen settles (the camera settings are read 100 ms on) before a code comes into view
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Camera camera() {
        // Null once the camera manager has released the camera, which tests use to confirm a scan
        // or disconnect closed it.
        return ((CameraManager) connector.solvilioCameraManager).camera;
    }

    private void show(byte[] frame) {
        // Hands the frame to whatever preview callback the reader registered on the shadow camera.
        shadowOf(camera()).invokePreviewCallback(frame);
    }

    /** Shows the frame and waits until a code found in it has been taken or passed over. */
    private void decoded(byte[] frame) throws Exception {
        // Compared by reference: each frame call builds a new array, so a change of reference
        // means this frame was taken.
        final byte[] before = connector.partialView.theLastDecodedFrame;
        show(frame);
        // Waiting for PREVIEW as well ensures the handling of a found code has finished before the
        // next frame is shown.
        await(() -> connector.partialView.theLastDecodedFrame != before && connector.state == CameraConnector.State.PREVIEW);
    }

    @Test
    public void triggerInAContainerReadsAndReadsAgainAfterAGoodRead() throws Exception {
        connect(0, 0, container);
        expect("SET SYMBOL.QR ON", "OK", "SET DATA.RESULT-TYPE 3", "OK");
        // Raised to 4 before the scan starts, so several frames can be decoded at the same time.
        connector.MAX_THREADS = 4;
        trigger();
        // frames come at 30 a second, each with the code, while workers scan them side by side
        byte[] code = frame(BarcodeFormat.QR_CODE, "first");
        // 30 frames at 33 ms of looper time each, about one second of preview.
        for (int i = 0; i < 30; i++) {
            // After the good read stops the preview, further frames are not shown.
            if (shadowOf(camera()).isPreviewing()) show(code);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
        // Several workers may find the code, yet only one read must come out; the size check below
        // asserts that.
        await(() -> events.contains("read first") && !shadowOf(camera()).isPreviewing());
        // one trigger, one read
        assertEquals(events.toString(), 2, events.size());
        assertEquals("read first", events.get(1));
        // Kept to check, after the next trigger, that this camera was released rather than reused.
        Camera first = camera();
        events.clear();
        trigger();
        // the new views opened the camera again, after releasing it
        assertTrue(shadowOf(first).isReleased());
        // with one worker allowed, a frame that comes before the worker runs is dropped
        expect("SET DECODER.THREADS-USED 1", "OK");
        byte[] second = frame(BarcodeFormat.QR_CODE, "second");
        // Two decode calls back to back without running the looper: the first holds the single
        // worker slot, so the second is dropped.
        connector.partialView.decode(second, 640, 480);
        connector.partialView.decode(second, 640, 480);
        // Still 1 after two calls, which shows that the second frame never started a worker.
        assertEquals(1, connector.partialView.activeThreads.get());
        await(() -> events.contains("read second"));
    }

    /** The polygon the SVG draws around the (first) code: x1, y1 .. x4, y4. */
    private static int[] outline(String svg) {
        // Matches the first element with class="result" that has a points attribute, taking the
        // digits, signs, commas and spaces inside the quotes.
        Matcher m = Pattern.compile("class=\"result\"[^>]*points=\"([-\\d, ]+)\"").matcher(svg);
        assertTrue(svg, m.find());
        // Eight numbers, x1, y1 .. x4, y4; (p[0] + p[4]) / 2 and (p[1] + p[5]) / 2 are the
        // midpoint of the diagonal from corner 1 to corner 3, the code's centre.
        return Arrays.stream(m.group(1).split("[, ]")).mapToInt(Integer::parseInt).toArray();
    }

    private static byte[] png(BarcodeFormat format, String text) throws Exception {
        BitMatrix m = matrix(format, text);
        // A 20-pixel white border on each side gives the decoder a quiet zone around the code.
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth() + 40, m.getHeight() + 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Modules are shifted by the border offset of 20.
                if (m.get(x, y)) bitmap.setPixel(x + 20, y + 20, 0xFF000000);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, and Android ignores the quality value for it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String last() {
        // Throws if events is empty, so callers first wait for at least one event.
        return events.get(events.size() - 1);
    }

    @Test
    public void fullScreenSendsEveryResultTypeWithTheImageInTheChosenFormat() throws Exception {
        connect(0, 0, null);
        // Result type 31 asks for every result kind, here four events and one image.
        expect("SET SYMBOL.QR ON", "OK", "SET DATA.RESULT-TYPE 31", "OK", "SET IMAGE.FORMAT 0", "OK", "SET IMAGE.SIZE 0", "OK");
        trigger();
        // Passing null as the container in connect put the preview in the full-screen dialog
        // instead of a layout.
        assertTrue(connector.fullScreenScanner.isShowing());
        show(frame(BarcodeFormat.QR_CODE, "full"));
        // Both lists are waited on because the image listener and the text listeners fill separate
        // lists.
        await(() -> events.size() == 4 && images.size() == 1);
        assertTrue(events.get(0), events.get(0).contains("<status>GOOD READ</status>") && events.get(0).contains("ZnVsbA==")
                && events.get(0).contains("<symbology>QR</symbology>"));
        assertTrue(events.get(1), events.get(1).startsWith("stats ") && events.get(1).contains("<good_reads>1</good_reads>"));
        assertEquals("read full", events.get(2));
        // the frame turned upright (480x640) and cut to what the 320x470 screen shows: 436x640, as a BMP
        byte[] bmp = images.get(0);
        ByteBuffer header = ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("BM", new String(bmp, 0, 2));
        // Bytes 18 and 22 of a BMP header hold width and height; the width is 640 * 320 / 470 =
        // 435.7, rounded to 436.
        assertEquals(436, header.getInt(18));
        // abs because a negative BMP height marks rows stored top-down.
        assertEquals(640, Math.abs(header.getInt(22)));
        // the code (frame x 245..395, y 60..210) turned upright and moved into the cut: x 480 - y - 22, y x
        int[] points = outline(events.get(3));
        assertTrue(events.get(3), events.get(3).contains(">full</text>") && events.get(3).contains("width=\"436px\""));
        // The code's centre in the frame is (320, 135), giving x = 480 - 135 - 22 = 323 and y =
        // 320; 22 is half of 480 - 436, the amount cut from each side.
        assertEquals(323, (points[0] + points[4]) / 2, 25);
        assertEquals(320, (points[1] + points[5]) / 2, 25);
        await(() -> !connector.fullScreenScanner.isShowing() && camera() == null);
    }

    @Test
    public void cameraModesPickTheCameraAndTheTorch() throws Exception {
        // Mode 2 is refused: connect returns on the error and leaves connectionError set.
        connect(2, 0, container);
        assertTrue(connectionError instanceof UnsupportedCameraModeException);

        // Cleared so the next connect's wait does not end at once on the old error.
        connectionError = null;
        // mode 1 lights the torch for each scan; with the preview kept (512) the next scan goes on in it
        connect(1, 512, container);
        expect("SET SYMBOL.QR ON", "OK", "GET LIGHT.INTERNAL-ENABLE", "OK ON");
        trigger();
        // Id 0 is the back camera registered in setUp.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera().getParameters().getFlashMode()));
        show(frame(BarcodeFormat.QR_CODE, "lit"));
        // isScanning going false marks the end of this scan while the preview, kept by option 512,
        // goes on.
        await(() -> events.contains("read lit") && !connector.isScanning);
        trigger();
        // The second scan runs in the kept preview and lights the torch again.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        // Waiting for the release makes the next connect open the camera afresh.
        dms.disconnect();
        await(() -> camera() == null);

        // the front camera; the overlay mirrors the outline it shows, the SVG keeps the frame's
        connect(3, 0, container);
        expect("SET SYMBOL.QR ON", "OK", "SET DATA.RESULT-TYPE 16", "OK");
        trigger();
        // Id 1 is the front camera registered in setUp.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        show(frame(BarcodeFormat.QR_CODE, "front"));
        await(() -> events.size() == 2);
        // With result type 16 the SVG is the last of the two events.
        int[] points = outline(last());
        // The same x of 323 as with the back camera: the SVG's outline is not mirrored.
        assertEquals(323, (points[0] + points[4]) / 2, 25);
    }

    @Test
    public void previewOptionsHideButtonsAndShowTheCloseButton() throws Exception {
        connect(0, 1 | 2 | 16 | 256, container);
        expect("SET SYMBOL.QR ON", "OK");
        trigger();
        PartialView view = connector.partialView;
        assertEquals(View.GONE, view.zoomButton.getVisibility());
        assertEquals(View.GONE, view.flashButton.getVisibility());
        assertEquals(View.VISIBLE, view.closeButton.getVisibility());
        // The close button's listener is set after the views appear, so its click must wait for
        // it.
        await(() -> view.closeButton.hasOnClickListeners());
        view.closeButton.performClick();
        // Closing ends the scan with an empty read string and stops the preview.
        await(() -> events.contains("read ") && !shadowOf(camera()).isPreviewing());
    }

    @Test
    public void anAppThatDisconnectsAsItsActivityPausesClosesTheScanner() throws Exception {
        connect(0, 0, container);
        trigger();
        // Called from the test thread, so the disconnect's UI step is posted to the main looper
        // and not run yet.
        dms.disconnect();
        // the disconnect has posted its UI step, and the pause runs on the UI thread before it
        for (int i = 0; i < 500 && dms.getConnectionState() != ConnectionState.Disconnected; i++) {
            Thread.sleep(2);
        }
        // The pause runs before the queued disconnect step, which the idle below then runs; both
        // orders must leave the scanner closed.
        connector.onActivityPaused(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Both the partial view and the camera must be gone after the pause and the late
        // disconnect step.
        assertTrue(connector.partialView == null && camera() == null);
    }

    @Test
    public void softAndHardwareTriggersStartTheScanAndAPausedPreviewStays() throws Exception {
        // Option 512 keeps the preview, so the key-triggered scan below reuses it.
        connect(0, 4 | 8 | 512, container);
        expect("SET SYMBOL.QR ON", "OK");
        trigger();
        // the software trigger: the scan waits for the button
        assertEquals(View.VISIBLE, connector.btnSoftTrigger.getVisibility());
        show(frame(BarcodeFormat.QR_CODE, "early"));
        // Half a second of looper time with the early frame shown; nothing may be read before the
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(events.isEmpty());
        connector.btnSoftTrigger.performClick();
        show(frame(BarcodeFormat.QR_CODE, "soft"));
        await(() -> events.contains("read soft") && !connector.isScanning);
        assertTrue(shadowOf(camera()).isPreviewing());
        // the hardware trigger key (the camera key) scans again in the kept preview
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        // The key press starts the scan at once, before the looper runs.
        assertTrue(connector.isScanning);
        show(frame(BarcodeFormat.QR_CODE, "key"));
        await(() -> events.contains("read key"));
    }

    @Test
    public void theHardwareTriggerKeyWorksInTheFullScreenDialog() throws Exception {
        connect(0, 4, null);
        trigger();
        assertTrue(connector.isScanning);
        // Sent to the dialog, which has the focus while it is showing, rather than to the
        // activity.
        connector.fullScreenScanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        // No code is shown, so the key ends the scan with an empty read and the dialog closes.
        await(() -> events.contains("read ") && !connector.fullScreenScanner.isShowing());
    }

    @Test
    public void zoomFlashAndTimeoutBarDoWhatTheySay() throws Exception {
        connect(0, 0, container);
        expect("SET SYMBOL.QR ON", "OK", "SET DECODER.MAX-SCAN-TIMEOUT 10", "OK");
        trigger();
        PartialView view = connector.partialView;
        assertEquals(View.VISIBLE, view.zoomButton.getVisibility());
        view.zoomButton.performClick();
        // Each click moves one zoom index up, 0 to 1 to 2; index 2 is the highest that setUp
        // allows.
        assertEquals(1, camera().getParameters().getZoom());
        view.zoomButton.performClick();
        assertEquals(2, camera().getParameters().getZoom());
        expect("GET CAMERA.ZOOM", "OK 2");
        view.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        expect("GET LIGHT.INTERNAL-ENABLE", "OK ON");
        // the bar counts the 10 s down
        assertEquals(View.VISIBLE, view.pbProgress.getVisibility());
        // The maximum is the 10 s timeout in milliseconds.
        assertEquals(10000, view.pbProgress.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 s of looper time at most 8000 ms are left: the bar counts down.
        assertTrue(view.pbProgress.getProgress() <= 8000);
        show(frame(BarcodeFormat.QR_CODE, "zoomed"));
        await(() -> events.contains("read zoomed"));
        // the scan ends: zoom back to none, torch off
        assertEquals(0, camera().getParameters().getZoom());
        // Torch and zoom are reset when the scan ends, not only when the preview closes.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void commandsGetAndSetTheSettings() throws Exception {
        // Level 45 on a scale of 50 gives the 90 % that BATTERY.CHARGE reports below.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        connect(0, 0, container);
        // Each SET is followed by a GET of the same setting; DEVICE.NAME is set in quotes and read
        // back without them.
        expect("GET SYMBOL.QR", "OK OFF", "SET SYMBOL.QR ON", "OK", "GET SYMBOL.QR", "OK ON",
                "SET DECODER.EFFORT 4", "OK", "GET DECODER.EFFORT", "OK 4",
                "SET DATA.RESULT-TYPE 7", "OK", "GET DATA.RESULT-TYPE", "OK 7",
                "SET IMAGE.FORMAT 2", "OK", "GET IMAGE.FORMAT", "OK 2",
                "SET IMAGE.SIZE 3", "OK", "GET IMAGE.SIZE", "OK 3",
                "SET IMAGE.QUALITY 80", "OK", "GET IMAGE.QUALITY", "OK 80",
                "SET DECODER.MAX-SCAN-TIMEOUT 30", "OK", "GET DECODER.MAX-SCAN-TIMEOUT", "OK 30",
                "SET TRIGGER.TYPE 5", "OK", "GET TRIGGER.TYPE", "OK 5",
                "SET DEVICE.NAME \"Line3\"", "OK", "GET DEVICE.NAME", "OK Line3",
                "GET BATTERY.CHARGE", "OK 90", "GET DEVICE.TYPE", "OK MX-Mobile", "GET NO.SUCH-THING", "101");
    }

    @Test
    public void badReadsOnTriggerOffTimeoutAndSymbologiesThatAreOff() throws Exception {
        connect(0, 0, container);
        // Only Code 128 is on, and a timeout of 1 s bounds the second scan.
        expect("SET SYMBOL.C128 ON", "OK", "SET DATA.RESULT-TYPE 3", "OK", "SET DECODER.MAX-SCAN-TIMEOUT 1", "OK");
        trigger();
        // Stopping a scan that saw no code yields a bad-read XML and an empty read string, the two
        // events awaited below.
        expect("TRIGGER OFF", "OK");
        await(() -> events.size() == 2);
        assertTrue(events.get(0), events.get(0).contains("<status>BAD READ</status>"));
        assertEquals("read ", events.get(1));
        // QR is off: not read, and the scan ends at the timeout
        trigger();
        show(frame(BarcodeFormat.QR_CODE, "off"));
        // Two more events, again an XML and an empty read, come only from the 1 s timeout, because
        // QR is off.
        await(() -> events.size() == 4);
        assertEquals("read ", last());
        trigger();
        show(frame(BarcodeFormat.CODE_128, "on"));
        await(() -> events.contains("read on"));
    }

    @Test
    public void multiCodeCollectsCodesAcrossFramesAndShowsWhereTheyAre() throws Exception {
        connect(0, 0, container);
        expect("SET SYMBOL.QR ON", "OK", "SET SYMBOL.C128 ON", "OK", "SET MULTICODE.NUM-CODES 2", "OK", "SET DATA.RESULT-TYPE 2", "OK");
        trigger();
        View outline = null;
        // The outline layer is a sibling of the preview view, found among the parent's children by
        // its class's simple name.
        ViewGroup preview = (ViewGroup) surfaceView.getParent();
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i).getClass().getSimpleName().equals("LocationLayer")) outline = preview.getChildAt(i);
        }
        // No animation before a code is found; a missing layer would fail here with a null
        // outline.
        assertNull(outline.getAnimation());
        decoded(frame(BarcodeFormat.QR_CODE, "A"));
        // the outline shows the found code (and fades)
        assertNotNull(outline.getAnimation());
        // one QR is all the QR group takes, so a second one is passed over
        decoded(frame(BarcodeFormat.QR_CODE, "A2"));
        assertTrue(events.isEmpty());
        show(frame(BarcodeFormat.CODE_128, "B"));
        // The QR from the first frame and the Code 128 complete the set of two, so a single result
        // event is sent.
        await(() -> events.size() == 1);
        assertTrue(last(), last().contains("<symbology>QR</symbology>") && last().contains("<symbology>Code 128</symbology>")
                && last().contains(Base64.encodeToString("A\r\nB".getBytes(), Base64.NO_WRAP)));
    }

    @Test
    public void imageLoadDecodesTheImageAndLiveImageSendsTheFrame() throws Exception {
        connect(0, 0, container);
        expect("SET SYMBOL.C39 ON", "OK");
        byte[] png = png(BarcodeFormat.CODE_39, "LOADED");
        // IMAGE.LOAD carries the byte count in the command and the PNG as data; it decodes without
        // a trigger.
        assertEquals(DmccResponseStatusCode.NO_ERROR, send("IMAGE.LOAD " + png.length, png).getStatus());
        await(() -> events.contains("read LOADED"));

        trigger();
        // A blank frame gives the preview a picture for the live image to send.
        show(frame());
        final Bitmap[] live = {null};
        dms.enableLiveImage(ImageFormat.JPEG, ImageSize.HALF, ImageQuality.HIGH, (s, image) -> live[0] = image);
        await(() -> live[0] != null);
        dms.disableLiveImage();
        // the frame upright (480x640), cut to the 320x414 container's shape (480x621) and halved
        assertEquals(240, live[0].getWidth());
        assertEquals(310, live[0].getHeight());
    }

    @Test
    public void licenceRegistrationTakesTheCallersOrTheManifestsKeyAndLogsTheRefusal() throws Exception {
        // The overload with a key string registers that key instead of the one from the manifest.
        connect(DataManSystem.createDataManSystemOverCamera(activity, 0, 0, container, "caller-key"));
        assertTrue(ShadowLog.getLogsForTag("REG_ERROR").isEmpty());
        // The key is refused: the refusal is logged as info, not as an error.
        assertTrue(ShadowLog.getLogsForTag("REG_INFO").get(0).msg.endsWith("Invalid Key"));
        dms.disconnect();

        connect(0, 0, container);
        // ShadowLog keeps entries across connects within a test, so indices count the logs from
        // the start of the test.
        assertTrue(ShadowLog.getLogsForTag("REG_ERROR").get(0).msg.contains("MX_MOBILE_LICENSE"));
        dms.disconnect();

        Bundle metaData = new Bundle();
        metaData.putString("MX_MOBILE_LICENSE", "manifest-key");
        // The key is put into the application's manifest metadata under the name the error log
        // referred to.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        connect(0, 0, container);
        // A second info entry shows the manifest key was tried and refused in the same way.
        assertEquals(2, ShadowLog.getLogsForTag("REG_INFO").size());
        assertTrue(ShadowLog.getLogsForTag("REG_INFO").get(1).msg.endsWith("Invalid Key"));
        // the refusal gates nothing: the reader still answers
        expect("GET DEVICE.TYPE", "OK MX-Mobile");
    }

    private static int subcodes(int code) {
        // Returns a bit mask of the subcodes that are on for the given code bit.
        return BarcodeScanner.MWBgetActiveSubcodes(code);
    }

    /** IMAGE.LOAD of the code's picture; the read string it gives ("" for a bad read). */
    private String load(BarcodeFormat format, String text) throws Exception {
        // Cleared first, so the first event to arrive comes from this load.
        events.clear();
        byte[] png = png(format, text);
        // A load that fails to decode still succeeds as a command; a bad read shows up only as an
        // empty read string.
        assertNull(send("IMAGE.LOAD " + png.length, png).getError());
        await(() -> !events.isEmpty());
        // Strips the "read " prefix, leaving "" for a bad read.
        return last().substring("read ".length());
    }

    @Test
    public void symbologiesSwitchTheirCodeOrTheirSubcodes() throws Exception {
        connect(0, 0, container);
        expect("SET SYMBOL.DATAMATRIX ON", "OK", "SET SYMBOL.C39 ON", "OK", "SET SYMBOL.C39 OFF", "OK",
                "SET SYMBOL.PDF417 ON", "OK", "SET SYMBOL.MICROPDF417 ON", "OK", "SET SYMBOL.PDF417 OFF", "OK",
                "GET SYMBOL.PDF417", "OK OFF", "GET SYMBOL.MICROPDF417", "OK ON",
                "SET SYMBOL.I2O5 ON", "OK", "SET SYMBOL.ITF14 ON", "OK",
                "SET SYMBOL.DATABAR ON", "OK", "SET DATABAR.EXPANDED ON", "OK", "SET DATABAR.LIMITED OFF", "OK",
                "SET SYMBOL.UPC-EAN ON", "OK", "SET UPC-EAN.EAN13 OFF", "OK", "GET UPC-EAN.EAN8", "OK ON");
        // Data Matrix 2, Databar 4, UPC/EAN 16; PDF417 64 and Code 25 256 follow their subcodes
        assertEquals(2 | 4 | 16 | 64 | 256, BarcodeScanner.MWBgetActiveCodes());
        // PDF417 off and MicroPDF417 on leaves only the MicroPDF bit in code 64.
        assertEquals(2, subcodes(64));
        assertEquals(1 | 4, subcodes(256));
        assertEquals(1 | 8, subcodes(4));
        assertEquals(2 | 4 | 8, subcodes(16));
        expect("SET SYMBOL.MICROPDF417 OFF", "OK", "SET SYMBOL.I2O5 OFF", "OK", "SET SYMBOL.ITF14 OFF", "OK");
        // With no subcode left on, codes 64 and 256 drop out of the active set.
        assertEquals(2 | 4 | 16, BarcodeScanner.MWBgetActiveCodes());
        // a subcode that is off is not read, its neighbours are
        assertEquals("", load(BarcodeFormat.EAN_13, "5901234123457"));
        assertEquals("96385074", load(BarcodeFormat.EAN_8, "96385074"));
    }

    @Test
    public void valuesOutOfRangeAreRejectedAndChangeNothing() throws Exception {
        connect(0, 0, container);
        // Replies here are status numbers: 102 for values out of range or unparsable, 104 for the
        // MAX-NUM-CODES pair, 101 for unknown or read-only settings.
        expect("SET DECODER.EFFORT 0", "102", "SET DECODER.EFFORT 6", "102", "SET DECODER.EFFORT x", "102", "GET DECODER.EFFORT 1", "102",
                "SET IMAGE.QUALITY 101", "102", "SET IMAGE.SIZE 4", "102", "SET IMAGE.FORMAT 3", "102",
                "SET DECODER.MAX-SCAN-TIMEOUT 121", "102", "SET TRIGGER.TYPE 3", "102", "SET DATA.RESULT-TYPE 32", "102",
                "SET MULTICODE.NUM-CODES 0", "102", "SET MULTICODE.NUM-CODES 256", "102", "SET MULTICODE.MAX-NUM-CODES 1 2", "104",
                "SET C39.CODESIZE ON 20 4", "102", "SET BEEP.GOOD 4 0", "102", "BEEP 1 3", "102", "SET SYMBOL.QR", "102",
                "SET CAMERA.ZOOM 3", "102", "SET CAMERA.ZOOM-PERCENT 50 300", "102", "SET DECODER.THREADS-USED 0", "102",
                "SET DECODER.CENTERING-WINDOW 50 50 0 10", "102", "SET DEVICE.NAME Line3", "102", "SET DEVICE.NAME \"", "102", "LIVEIMG.SEND 4 0 50", "102",
                "SET CAMERA.ZOOM x", "102", "SET CAMERA.ZOOM-PERCENT x 200", "102", "SET DECODER.THREADS-USED x", "102",
                "BEEP x 1", "102", "LIVEIMG.SEND x 0 50", "102",
                "SET DEVICE.SERIAL-NUMBER 1", "101", "SET DEVICE.TYPE X", "101", "SET DEVICE.FIRMWARE-VER 1", "101", "NO.SUCH", "101",
                "GET DECODER.EFFORT", "OK 2", "GET IMAGE.QUALITY", "OK 50", "GET MULTICODE.NUM-CODES", "OK 1",
                "GET C39.CODESIZE", "OK OFF 4 50", "GET CAMERA.ZOOM", "OK 0", "GET DECODER.CENTERING-WINDOW", "OK 50 50 10 10");
    }

    @Test
    public void defaultsComeBackAndTheMinimumLengthHoldsWhileOn() throws Exception {
        connect(0, 0, container);
        expect("SET SYMBOL.C39 ON", "OK", "SET C39.CODESIZE ON 10 20", "OK");
        // Code size on with a minimum of 10, so a three-character code is dropped and an
        // eleven-character one is read.
        assertEquals("", load(BarcodeFormat.CODE_39, "ABC"));
        assertEquals("ABCDEFGHIJK", load(BarcodeFormat.CODE_39, "ABCDEFGHIJK"));
        // With the check off the same limits are ignored and the short code reads.
        expect("SET C39.CODESIZE OFF 10 20", "OK");
        assertEquals("ABC", load(BarcodeFormat.CODE_39, "ABC"));
        // CONFIG.DEFAULT resets the reader settings, Code 39 included, while the reply format and
        // result types stay until DEVICE.DEFAULT.
        expect("SET C39.CODESIZE ON 10 20", "OK", "SET DECODER.EFFORT 5", "OK", "SET IMAGE.QUALITY 90", "OK", "SET DEVICE.NAME \"X\"", "OK",
                "SET MULTICODE.NUM-CODES 4", "OK", "SET DECODER.REREAD-TIME 3000", "OK", "SET DATA.RESULT-TYPE 3", "OK",
                "CONFIG.DEFAULT", "OK", "GET C39.CODESIZE", "OK OFF 4 50", "GET DECODER.EFFORT", "OK 2", "GET IMAGE.QUALITY", "OK 50",
                "GET MULTICODE.NUM-CODES", "OK 1", "GET DECODER.REREAD-TIME", "OK 1000", "GET SYMBOL.C39", "OK OFF",
                "GET DEVICE.NAME", "OK " + CommonData.DEFAULT_DEVICE_NAME,
                // the reply format and the result types stay until DEVICE.DEFAULT
                "GET COM.DMCC-RESPONSE", "OK 1", "GET DATA.RESULT-TYPE", "OK 3", "DEVICE.DEFAULT", "OK", "GET DATA.RESULT-TYPE", "OK 1");
        // The reset turned Code 39 off, so it is turned back on; the code-size check is now off,
        // so the short code reads.
        expect("SET SYMBOL.C39 ON", "OK");
        assertEquals("ABC", load(BarcodeFormat.CODE_39, "ABC"));
    }

    @Test
    public void multiCodeHoldsBackRereadsAndReportsAPartialSet() throws Exception {
        connect(0, 0, container);
        // Three codes wanted, the last code barred from being read again at once, and a partial
        // set allowed to be reported.
        expect("SET SYMBOL.QR ON", "OK", "SET MULTICODE.NUM-CODES 3", "OK", "SET MULTICODE.MAX-NUM-CODES 2 3", "OK",
                "SET DECODER.REREAD-NOT-LAST-N 1", "OK", "SET DECODER.REREAD-TIME 0", "OK",
                "SET MULTICODE.PARTIAL-RESULTS ON", "OK", "SET DATA.RESULT-TYPE 2", "OK");
        trigger();
        // The second R follows R directly, so it counts as a reread; only R and S are collected,
        // one short of three.
        for (String text : new String[]{"R", "R", "S"}) {
            decoded(frame(BarcodeFormat.QR_CODE, text));
        }
        // No result yet, since the set of three is not complete.
        assertTrue(events.isEmpty());
        // the R right after R was a reread; TRIGGER OFF reports the two codes found
        expect("TRIGGER OFF", "OK");
        await(() -> events.size() == 1);
        assertTrue(last(), last().contains("<status>GOOD READ</status>")
                && last().contains(Base64.encodeToString("R\r\nS".getBytes(), Base64.NO_WRAP)));

        // a loaded image's codes: two DotCode and two QR against one DotCode and three QR allowed
        expect("SET MULTICODE.NUM-CODES 4", "OK", "SET MULTICODE.MAX-NUM-CODES 5 1", "OK");
        ArrayList<BarcodeScanner.MWResult> codes = new ArrayList<>();
        // The type numbers stand as given; the comment above names them.
        for (Object[] code : new Object[][]{{19, "D1"}, {19, "D2"}, {13, "Q1"}, {13, "Q2"}}) {
            BarcodeScanner.MWResult result = new BarcodeScanner.MWResult();
            result.type = (Integer) code[0];
            result.text = (String) code[1];
            result.bytes = result.text.getBytes();
            result.textEncoding = "UTF-8";
            codes.add(result);
        }
        // Found codes are handed straight to the connector's image-result handler, without
        // decoding a picture.
        connector.foundImageBarcode(codes, 0);
        await(() -> events.size() == 2);
        // The '>' anchors the match to the start of an element's text; D2 is left out, which the
        // test takes as the DotCode limit.
        assertTrue(last(), last().contains(">" + Base64.encodeToString("D1\r\nQ1\r\nQ2".getBytes(), Base64.NO_WRAP)));
    }

    @Test
    public void timeoutWithTriggerType5CountsAMissedTriggerAndScansOn() throws Exception {
        connect(0, 0, container);
        // Trigger type 5 with a 1 s timeout; the two events awaited below come from the timeout
        // alone.
        expect("SET SYMBOL.QR ON", "OK", "SET TRIGGER.TYPE 5", "OK", "SET DECODER.MAX-SCAN-TIMEOUT 1", "OK", "SET DATA.RESULT-TYPE 5", "OK");
        trigger();
        await(() -> events.size() == 2);
        // The timeout counts one missed trigger instead of ending the scan.
        assertTrue(events.get(0), events.get(0).contains("<triggers_missed>1</triggers_missed>"));
        assertEquals("read ", events.get(1));
        show(frame(BarcodeFormat.QR_CODE, "still"));
        await(() -> events.contains("read still"));
        // After the read the scan and the preview go on.
        assertTrue(connector.isScanning && shadowOf(camera()).isPreviewing());
    }

    @Test
    public void graphicsFollowAnUpsideDownScreen() throws Exception {
        // The display is turned before connecting, so the reader sees the 180-degree rotation from
        // the start.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        connect(0, 0, container);
        expect("SET SYMBOL.QR ON", "OK", "SET DATA.RESULT-TYPE 16", "OK");
        trigger();
        // the container is resized with the screen still turned the same way: the axes stay
        Point resolution = new Point(connector.cameraResolution);
        // A new layout with the screen still turned the same way must not change the camera
        // resolution picked for the preview.
        container.layout(0, 0, 300, 200);
        assertEquals(resolution, connector.cameraResolution);
        show(frame(BarcodeFormat.QR_CODE, "turned"));
        await(() -> events.size() == 1);
        // the code (frame x 245..395, y 60..210) in the image turned by 270 degrees: x = y, y = 640 - x - 10
        int[] points = outline(last());
        // With the centre (320, 135), x = 135 and y = 640 - 320 - 10 = 310.
        assertEquals(135, (points[0] + points[4]) / 2, 25);
        assertEquals(310, (points[1] + points[5]) / 2, 25);
    }
}
