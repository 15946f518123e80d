package com.solvilio.dataman.sdk.discovery;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The UsbDiscoverer class discovers DataMan devices that are connected via USB.
 */
public class UsbDiscoverer {
    /**
     * Holds every declared product id. EnumSet.contains(null) is false, so unknown ids never
     * match.
     */
    private static final EnumSet DataManProductIds = EnumSet.allOf(UsbProductId.class);
    private static String ACCESSORY_MANUFACTURER = "Solvilio";

    /**
     * Returns the USB accessories for the DataMan devices.
     *
     * @param context The Android activity context.
     * @return The list of DataMan accessories matching the accessory manufacturer filter.
     */
    public static UsbAccessory[] getDataManAccessories(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory[] accessories = manager.getAccessoryList();
        ArrayList<UsbAccessory> result = new ArrayList<UsbAccessory>();
        // getAccessoryList returns null when no accessory is attached.
        if (null != accessories) {
            for (UsbAccessory accessory : accessories) {
                // Exact, case-sensitive match. An accessory reporting a null manufacturer is
                // skipped.
                if (ACCESSORY_MANUFACTURER.equals(accessory.getManufacturer())) {
                    result.add(accessory);
                }
            }
        }
        // Never null; empty when nothing matches.
        return result.toArray(new UsbAccessory[result.size()]);
    }

    /**
     * Returns the USB devices for the DataMan devices.
     *
     * @param context The Android activity context.
     * @return The list of DataMan devices.
     */
    public static HashMap getDataManDevices(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> rawDevices = manager.getDeviceList();
        HashMap<String, UsbDevice> dataManDevices = new HashMap<String, UsbDevice>();
        // Needs both the vendor id and a known product id. Keys are the device names from
        // getDeviceList.
        for (Map.Entry<String, UsbDevice> rawDevice : rawDevices.entrySet()) {
            // 0x1447 is the DataMan USB vendor id
            if (rawDevice.getValue().getVendorId() == 0x1447 &&
                    DataManProductIds.contains(UsbProductId.fromValue(rawDevice.getValue().getProductId()))) {
                dataManDevices.put(rawDevice.getKey(), rawDevice.getValue());
            }
        }
        // Never null; empty when no device matches.
        return dataManDevices;
    }
}
