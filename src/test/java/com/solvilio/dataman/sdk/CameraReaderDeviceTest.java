/*
 * Drives a phone-camera ReaderDevice end to end under Robolectric. A back camera at orientation 90
 * is registered, and the device connects inside a RelativeLayout. Results come in either as
 * preview frames holding a QR code drawn with ZXing, or as decoder results handed straight to the
 * connector. Listener and completion callbacks append to the events list, and read results go to
 * reads. await polls the main looper until a condition on them holds, so every test connects first
 * and then checks the recorded order.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lormebex.BarcodeScanner;
import com.lormebex.cameramanager.AutoFitTextureView;
import com.lormebex.cameramanager.CameraManager;
import com.solvilio.mobile.barcode.sdk.ReadResult;
import com.solvilio.mobile.barcode.sdk.ReadResults;
import com.solvilio.mobile.barcode.sdk.ReadStringEncoding;
import com.solvilio.mobile.barcode.sdk.ReaderDevice;
import com.solvilio.mobile.barcode.sdk.Symbology;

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
import org.robolectric.shadows.ShadowToneGenerator;

/** ReaderDevice.getPhoneCameraDevice: the camera reader under Robolectric, fed frames of ZXing-drawn codes. */
@RunWith(RobolectricTestRunner.class)
public class CameraReaderDeviceTest {
    private Activity activity;
    private RelativeLayout container;
    private ReaderDevice device;
    /**
     * Holds connection states, availability changes and command completions as strings, in arrival
     * order; await prints it when a wait fails.
     */
    private final List<String> events = new ArrayList<>();
    private final List<ReadResults> reads = new ArrayList<>();
    private AutoFitTextureView surfaceView;

    @Before
    public void setUp() {
        CameraReaderTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Tries at most 1000 times; each pass advances the main looper's clock 10 ms and sleeps 2 ms
     * so work on other threads can finish. After that it fails with the events seen so far.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // The events list is the failure message, showing how far the device got.
        assertTrue(events.toString(), done.getAsBoolean());
    }

    private void connect() throws Exception {
        device = ReaderDevice.getPhoneCameraDevice(activity, 0, 0, container);
        device.setReaderDeviceListener(new ReaderDevice.ReaderDeviceListener() {
            public void onAvailabilityChanged(ReaderDevice d) { events.add("availability"); }
            public void onConnectionStateChanged(ReaderDevice d) { events.add("state " + d.getConnectionState()); }
            public void onReadResultReceived(ReaderDevice d, ReadResults results) { reads.add(results); }
        });
        // Completion is logged as completed followed by the error, so completed null marks a
        // successful connect.
        device.connect((d, error) -> events.add("completed " + error));
        await(() -> events.contains("completed null"));
    }

    private CameraConnector connector() {
        return (CameraConnector) device.getDataManSystem().mConnector;
    }

    /** startScanning; the preview gets its surface, as Android reports it; a frame with the QR code comes into view. */
    private ReadResult scan(String text) throws Exception {
        int before = reads.size();
        // Remembered so the wait below takes only a preview view made by this startScanning, not
        // the one left from an earlier scan.
        AutoFitTextureView old = surfaceView;
        device.startScanning();
        await(() -> connector().previewContainer != null
                && (surfaceView = CameraReaderTest.find(connector().previewContainer, AutoFitTextureView.class)) != null && surfaceView != old);
        // Reports the surface as Android would, portrait 480 by 640, after which the test waits
        // for the camera to preview.
        surfaceView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 640);
        Camera camera = ((CameraManager) connector().solvilioCameraManager).camera;
        await(() -> shadowOf(camera).isPreviewing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Sets the luma plane white and leaves the chroma bytes at 0. The 150x150 code goes at x
        // 245..394, y 60..209, centred across the 640 width since (640 − 150) / 2 = 245.
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) frame[(60 + y) * 640 + 245 + x] = 0;
            }
        }
        // Hands the frame to the preview callback the camera was given, as a camera delivering it
        // would.
        shadowOf(camera).invokePreviewCallback(frame);
        await(() -> reads.size() > before);
        device.stopScanning();
        assertEquals(1, reads.get(before).getCount());
        return reads.get(before).getResultAt(0);
    }

    /** A code as the decoder engine gives it for a loaded image, for codes its ZXing stand-in can't draw. */
    private ReadResult load(int type, String encoding, byte... bytes) throws Exception {
        BarcodeScanner.MWResult result = new BarcodeScanner.MWResult();
        result.type = type;
        result.bytes = bytes;
        result.textEncoding = encoding;
        // The text is the bytes decoded with the given encoding, so text and bytes agree.
        result.text = new String(bytes, encoding);
        int before = reads.size();
        connector().foundImageBarcode(new ArrayList<>(List.of(result)), 0);
        await(() -> reads.size() > before);
        return reads.get(before).getResultAt(0);
    }

    @Test
    public void isAlwaysAvailableConnectsAndDisconnects() throws Exception {
        connect();
        assertEquals(ReaderDevice.Availability.AVAILABLE, device.getAvailability());
        assertFalse(device.startAvailabilityListening());
        assertEquals(DataManDeviceClass.PhoneCamera, device.getDeviceClass());
        // The completion callback runs before the Connected state change is reported.
        assertEquals(Arrays.asList("state Connecting", "completed null", "state Connected"), events);
        device.disconnect();
        await(() -> events.contains("state Disconnected"));
        assertEquals(Arrays.asList("state Connecting", "completed null", "state Connected", "state Disconnecting",
                "state Disconnected"), events);
    }

    @Test
    public void scansQrCodesAndWithImagesTheImageAndGraphics() throws Exception {
        connect();
        device.setSymbologyEnabled(Symbology.QR, true, null);
        ReadResult read = scan("CAMERA-1");
        assertEquals("CAMERA-1", read.getReadString());
        assertEquals(Symbology.QR, read.getSymbology());
        assertTrue(read.isGoodRead());
        assertTrue(read.getXml(), read.getXml().contains("<symbology>QR</symbology>"));
        // Before enableImage the read carries no image data, and with no parser set it carries no
        // JSON.
        assertNull(read.getImageData());
        assertNull(read.getParsedJSON());

        device.enableImage(true);
        device.enableImageGraphics(true);
        read = scan("CAMERA-2");
        assertEquals("CAMERA-2", read.getReadString());
        assertNotNull(read.getImage());
        assertTrue(read.getImageGraphics(), read.getImageGraphics().contains(">CAMERA-2</text>"));
    }

    @Test
    public void commandsReachTheCamera() throws Exception {
        // A sticky battery broadcast with level 45 of scale 50, which the device reports below as
        // 90, that is 45 / 50 × 100.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        connect();
        // Drops the connection events so only command completions are counted.
        events.clear();
        device.setSymbologyEnabled(Symbology.QR, true, (d, s, on, e) -> events.add("set " + s.name() + " " + on + " " + e));
        device.isSymbologyEnabled(Symbology.QR, (d, s, on, e) -> events.add("get " + s.name() + " " + on + " " + e));
        device.setLightsOn(true, (d, on, e) -> events.add("set lights " + on + " " + e));
        device.isLightsOn((d, on, e) -> events.add("get lights " + on + " " + e));
        device.getDeviceBatteryLevel((d, level, e) -> events.add("battery " + level + " " + e));
        device.beep();
        device.resetConfig((d, e) -> events.add("reset " + e));
        device.isSymbologyEnabled(Symbology.QR, (d, s, on, e) -> events.add("get " + s.name() + " " + on + " " + e));
        // Seven completions, one for each call but beep, which takes no callback.
        await(() -> events.size() == 7);
        // The last check reads QR as off because resetConfig undid the earlier enable.
        assertEquals(Arrays.asList("set QR true null", "get QR true null", "set lights true null", "get lights true null",
                "battery 90 null", "reset null", "get QR false null"), events);
        // The beep played one tone.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void fourStateCodesAreNamedAndTheXmlsEncodingOrTheForcedOneDecodes() throws Exception {
        connect();
        // Engine types 32 and 33 map to the two four-state symbologies.
        assertEquals(Symbology.FOUR_STATE_IMB, load(32, "UTF-8", (byte) '1').getSymbology());
        assertEquals(Symbology.FOUR_STATE_RMC, load(33, "UTF-8", (byte) '2').getSymbology());
        // Under AUTO the result's own ISO-8859-1 decodes 0xFC as ü; forced UTF-8 turns that lone
        // byte into the replacement character U+FFFD.
        assertEquals("Gü", load(13, "ISO-8859-1", (byte) 'G', (byte) 0xFC).getReadString());
        device.setReadStringEncoding(ReadStringEncoding.UTF_8);
        assertEquals("G\uFFFD", load(13, "ISO-8859-1", (byte) 'G', (byte) 0xFC).getReadString());
        device.setReadStringEncoding(ReadStringEncoding.AUTO);
        // the camera is no MX: an ECI tag stays
        assertEquals("\\000026A", load(13, "UTF-8", "\\000026A".getBytes()).getReadString());
    }

    @Test
    public void aParserOtherThanNoneGivesTheFailureJson() throws Exception {
        connect();
        // AUTO is a parser other than none; the loaded result's JSON then holds the
        // unsupported-parser error.
        device.setParser(ReaderDevice.ResultParser.AUTO);
        ReadResult read = load(13, "UTF-8", "]Q3011234567890123".getBytes());
        assertTrue(read.getParsedJSON(), read.getParsedJSON().contains("\"ErrorMessage\":    \"Unsupported barcode parser.\""));
    }
}
