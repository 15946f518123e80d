package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lormebex.cameramanager.AutoFitTextureView;
import com.lormebex.cameramanager.CameraManager;
import com.solvilio.dataman.sdk.exceptions.UnsupportedCameraModeException;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

/** The phone camera as a DMCC reader: DataManSystem over the camera, fed frames of ZXing-drawn codes. */
@RunWith(RobolectricTestRunner.class)
public class CameraReaderTest {
    private Activity activity;
    private RelativeLayout container;
    private DataManSystem dms;
    private CameraConnector connector;
    private final List<String> events = new ArrayList<>();
    private final List<byte[]> images = new ArrayList<>();
    private Exception connectionError;
    private AutoFitTextureView surfaceView;

    @Before
    public void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // the back camera can zoom (100, 150, 300 %) and has a torch
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,150,300");
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.release();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Runs the main looper, its clock going on 10 ms a turn, until done holds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean());
    }

    private void connect(int mode, int options, ViewGroup into) throws Exception {
        connect(DataManSystem.createDataManSystemOverCamera(activity, mode, options, into));
    }

    private void connect(DataManSystem system) throws Exception {
        dms = system;
        connector = (CameraConnector) dms.mConnector;
        final boolean[] connected = {false};
        dms.setOnConnectedListener(s -> connected[0] = true);
        dms.setOnConnectionErrorListener((s, e) -> connectionError = e);
        dms.setOnReadStringArrivedListener((s, id, text) -> events.add("read " + text));
        dms.setOnXmlResultArrivedListener((s, id, xml) -> events.add("xml " + xml));
        dms.setOnXmlStatisticsArrivedListener((s, xml) -> events.add("stats " + xml));
        dms.setOnImageDataArrivedListener((s, id, data) -> images.add(data));
        dms.setOnImageGraphicsArrivedListener((s, id, svg) -> events.add("svg " + svg));
        dms.connect();
        await(() -> connected[0] || connectionError != null);
    }

    private DmccResponse send(String command) throws Exception {
        return send(command, null);
    }

    private DmccResponse send(String command, byte[] data) throws Exception {
        final DmccResponse[] response = {null};
        dms.sendCommand(command, data, 5000, false, (s, r) -> response[0] = r);
        await(() -> response[0] != null);
        return response[0];
    }

    /** Sends the commands and asserts each one's reply: "OK", "OK <payload>" or the status number. */
    private void expect(String... commandsAndReplies) throws Exception {
        for (int i = 0; i < commandsAndReplies.length; i += 2) {
            DmccResponse response = send(commandsAndReplies[i]);
            String reply = response.getStatus() == DmccResponseStatusCode.NO_ERROR
                    ? ("OK " + response.getPayLoad()).trim() : String.valueOf(response.getStatus().getValue());
            assertEquals(commandsAndReplies[i], commandsAndReplies[i + 1], reply);
        }
    }

    /** A 640x480 NV21 frame, white, with the codes drawn by ZXing side by side across it. */
    private static byte[] frame(Object... formatsAndTexts) throws Exception {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        int codes = formatsAndTexts.length / 2;
        for (int c = 0; c < codes; c++) {
            BitMatrix m = matrix((BarcodeFormat) formatsAndTexts[2 * c], (String) formatsAndTexts[2 * c + 1]);
            int left = (640 / codes - m.getWidth()) / 2 + c * 640 / codes, top = (480 - m.getHeight()) / 2;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) frame[(top + y) * 640 + left + x] = 0;
                }
            }
        }
        return frame;
    }

    private static BitMatrix matrix(BarcodeFormat format, String text) throws Exception {
        boolean twoD = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX;
        return new MultiFormatWriter().encode(text, format, twoD ? 150 : 260, twoD ? 150 : 80);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** TRIGGER ON; a new preview view then gets its surface, as Android reports it, and the preview runs. */
    private void trigger() throws Exception {
        expect("TRIGGER ON", "OK");
        shadowOf(Looper.getMainLooper()).idle();
        AutoFitTextureView view = connector.previewContainer == null ? null : find(connector.previewContainer, AutoFitTextureView.class);
        if (view != null && view != surfaceView) {
            surfaceView = view;
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 640);
        }
        await(() -> camera() != null && shadowOf(camera()).isPreviewing());
    }

    private Camera camera() {
        return ((CameraManager) connector.solvilioCameraManager).camera;
    }

    private void show(byte[] frame) {
        shadowOf(camera()).invokePreviewCallback(frame);
    }

    @Test
    public void triggerInAContainerReadsAndReadsAgainAfterAGoodRead() throws Exception {
        connect(0, 0, container);
        expect("SET SYMBOL.QR ON", "OK");
        trigger();
        show(frame(BarcodeFormat.QR_CODE, "first"));
        await(() -> events.contains("read first") && !shadowOf(camera()).isPreviewing());
        trigger();
        show(frame(BarcodeFormat.QR_CODE, "second"));
        await(() -> events.contains("read second"));
    }
}
