/*
 * Checks UsbDiscoverer's static lookups against Robolectric's ShadowUsbManager. Devices are
 * matched on vendor and product id and returned in a map keyed by device name: vendor 0x1447 with
 * product 0x8060 is found, while the same vendor with product 0x8050, or another vendor with
 * 0x8060, is not. Accessories are matched on the manufacturer string, case-sensitively. With
 * nothing attached, both lookups return an empty result rather than null.
 */
package com.solvilio.dataman.sdk.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbManager;

@RunWith(RobolectricTestRunner.class)
public class UsbDiscovererTest {
    private static UsbDevice device(String name, int vendorId, int productId) {
        // Only the name, vendor id and product id vary between devices; the rest are fixed filler
        // values.
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", "product", "1.0",
                new UsbConfiguration[0], "S1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    private static UsbAccessory accessory(String manufacturer) {
        // Only the manufacturer varies, so the accessory tests turn on that string alone.
        return new UsbAccessory(manufacturer, "MX-1000", "reader", "1.0", null, "S1");
    }

    @Test
    public void findsOnlyReadersAmongUsbDevicesAndAccessories() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowUsbManager usb = shadowOf(context.getSystemService(UsbManager.class));
        // An empty map and a zero-length array when nothing is attached.
        assertTrue(UsbDiscoverer.getDataManDevices(context).isEmpty());
        assertEquals(0, UsbDiscoverer.getDataManAccessories(context).length);

        // The true argument also grants permission for the device, so the other two devices are
        // left out because of their ids alone.
        usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x1447, 0x8060), true);
        usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 0x1447, 0x8050), true); // unknown product
        usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/004", 0x1234, 0x8060), true); // other vendor
        UsbAccessory reader = accessory("Solvilio");
        usb.setAttachedUsbAccessory(reader);

        // Only the device with vendor 0x1447 and product 0x8060 is reported, keyed by its device
        // name.
        assertEquals(Collections.singleton("/dev/bus/usb/001/002"), UsbDiscoverer.getDataManDevices(context).keySet());
        assertArrayEquals(new UsbAccessory[] {reader}, UsbDiscoverer.getDataManAccessories(context));
        // Setting a new accessory replaces the previous one; the lowercase manufacturer no longer
        // matches, so the lookup is empty.
        usb.setAttachedUsbAccessory(accessory("solvilio"));
        assertEquals(0, UsbDiscoverer.getDataManAccessories(context).length);
    }
}
