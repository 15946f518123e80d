package com.solvilio.mobile.barcode.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.solvilio.dataman.sdk.ConnectionState;
import com.solvilio.mxconnect.service.MXConnectService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ReaderDevice.getMXDevice over the MX Connect service stand-in (an MX-1502 behind it), each job from its public
 * start. Robolectric makes the app look installed and binds its service component to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MXReaderDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<ReadResults> reads = Collections.synchronizedList(new ArrayList<ReadResults>());
    private MXConnectService service;
    private ReaderDevice device;

    private final ReaderDevice.ReaderDeviceListener listener = new ReaderDevice.ReaderDeviceListener() {
        public void onAvailabilityChanged(ReaderDevice d) { events.add("availability " + d.getAvailability()); }
        public void onConnectionStateChanged(ReaderDevice d) { events.add("state " + d.getConnectionState()); }
        public void onReadResultReceived(ReaderDevice d, ReadResults results) { reads.add(results); }
    };

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Connects an MX device through the stand-in service, whose reader reads readString on each trigger. */
    private void connect(String readString) throws InterruptedException {
        service = new MXConnectService(readString, Map.of("DEVICE.TYPE", "MX-1502", "BATTERY.CHARGE", "77",
                "SYMBOL.QR", "OFF", "LIGHT.DIRECT", "OFF OFF OFF OFF"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.solvilio.mxconnect";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(info.packageName, "com.solvilio.mxconnect.service.MXConnectService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(null));
        device = ReaderDevice.getMXDevice(app);
        device.setReaderDeviceListener(listener);
        device.connect((d, error) -> events.add("completed " + error));
        await(() -> events.contains("completed null"));
    }

    private ReadResult scan() throws InterruptedException {
        int before = reads.size();
        device.startScanning();
        await(() -> reads.size() > before);
        device.stopScanning();
        assertEquals(1, reads.get(before).getCount());
        return reads.get(before).getResultAt(0);
    }

    @Test
    public void availabilityComesFromUsbAndTheAppsBroadcasts() throws Exception {
        device = ReaderDevice.getMXDevice(app);
        device.setReaderDeviceListener(listener);
        assertEquals(ReaderDevice.Availability.UNAVAILABLE, device.getAvailability());
        UsbDevice mx = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1447, 0x8060, 0, 0, 0, "maker", "MX", "1.0",
                new UsbConfiguration[0], "S1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(mx, true);
        assertEquals(ReaderDevice.Availability.AVAILABLE, device.getAvailability());

        assertTrue(device.startAvailabilityListening());
        app.sendBroadcast(new Intent("com.solvilio.mxconnect.action.MX_ATTACHED"));
        app.sendBroadcast(new Intent("com.solvilio.mxconnect.status.READER_AVAILABLE"));
        shadowOf(Looper.getMainLooper()).idle();
        device.stopAvailabilityListening();
        app.sendBroadcast(new Intent("com.solvilio.mxconnect.action.MX_DETACHED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("availability AVAILABLE", "availability AVAILABLE"), events);
    }

    @Test
    public void connectsReportsItsStatesAndDisconnects() throws Exception {
        connect("MX-READ");
        assertEquals(Arrays.asList("state Connecting", "completed null", "state Connected"), events);
        assertEquals(ConnectionState.Connected, device.getConnectionState());
        assertEquals(com.solvilio.dataman.sdk.DataManDeviceClass.MX, device.getDeviceClass());
        device.disconnect();
        await(() -> events.contains("state Disconnected"));
        assertEquals(Arrays.asList("state Connecting", "completed null", "state Connected", "state Disconnecting",
                "state Disconnected"), events);
    }

    @Test
    public void scansReadResultsAndWithImagesTheImageAndGraphics() throws Exception {
        connect("MX-READ");
        ReadResult read = scan();
        assertEquals("MX-READ", read.getReadString());
        assertTrue(read.isGoodRead());
        assertEquals(Symbology.UNKNOWN, read.getSymbology());
        assertTrue(read.getXml(), read.getXml().startsWith("<result id=\"" + read.getID() + "\""));
        assertNull(read.getImageData());
        assertNull(read.getImageGraphics());
        assertNull(read.getParsedJSON());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        service.device().setImage(png.toByteArray());
        device.enableImage(true);
        device.enableImageGraphics(true);
        read = scan();
        assertEquals("MX-READ", read.getReadString());
        assertArrayEquals(png.toByteArray(), read.getImageData());
        assertNotNull(read.getImage());
        assertTrue(read.getImageGraphics(), read.getImageGraphics().contains("<text>MX-READ</text>"));

        device.enableImage(false);
        device.enableImageGraphics(false);
        read = scan();
        assertNull(read.getImageData());
        assertNull(read.getImageGraphics());
    }

    @Test
    public void commandsReachTheReader() throws Exception {
        connect("MX-READ");
        device.setSymbologyEnabled(Symbology.QR, true, (d, s, on, e) -> events.add("set " + s.name() + " " + on + " " + e));
        device.isSymbologyEnabled(Symbology.QR, (d, s, on, e) -> events.add("get " + s.name() + " " + on + " " + e));
        device.setLightsOn(true, (d, on, e) -> events.add("set lights " + on + " " + e));
        device.isLightsOn((d, on, e) -> events.add("get lights " + on + " " + e));
        device.getDeviceBatteryLevel((d, level, e) -> events.add("battery " + level + " " + e));
        await(() -> events.size() == 8);
        assertEquals(Arrays.asList("set QR true null", "get QR true null", "set lights true null",
                "get lights true null", "battery 77 null"), events.subList(3, 8));
        // the MX-1500/1502 drive their four lights through LIGHT.DIRECT
        assertEquals("ON ON ON ON", service.device().get("LIGHT.DIRECT"));

        device.beep();
        device.resetConfig((d, e) -> events.add("reset " + e));
        await(() -> events.contains("reset null"));
        assertEquals(1, service.device().beeps());
        assertEquals("OFF", service.device().get("SYMBOL.QR"));
        assertEquals("OFF OFF OFF OFF", service.device().get("LIGHT.DIRECT"));
    }

    @Test
    public void aParserOtherThanNoneGivesTheFailureJson() throws Exception {
        connect("]C10112345678901231");
        device.setParser(ReaderDevice.ResultParser.GS1);
        ReadResult read = scan();
        assertEquals("]C10112345678901231", read.getReadString());
        assertTrue(read.getParsedJSON(), read.getParsedJSON().contains("\"ErrorMessage\":    \"Unsupported barcode parser.\""));
        assertNull(read.getParsedText());
    }

    @Test
    public void readStringsDecodeByTheirEciPrefixOrTheForcedEncoding() throws Exception {
        // ECI 25 names UTF-16: the data after the 7-byte tag is UTF-16 ("OK")
        connect("\\000025\u0000O\u0000K");
        assertEquals(ReadStringEncoding.AUTO, device.getReadStringEncoding());
        assertEquals("OK", scan().getReadString());
        device.setReadStringEncoding(ReadStringEncoding.US_ASCII_SHOW_NON_PRINTABLE);
        assertEquals("<0x0>O<0x0>K", scan().getReadString());
        device.setReadStringEncoding(ReadStringEncoding.ISO_8859_1);
        assertEquals("\u0000O\u0000K", scan().getReadString());
    }
}
