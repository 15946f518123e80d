/*
 * Represents a reader attached over USB, built on a DataMan system created for that kind of
 * device. Availability is judged by asking UsbDiscoverer for attached devices and accessories.
 * Changes are pushed to the listener by one broadcast receiver registered for attach, detach and
 * reader-available actions. Light control is overridden for the MX-1500 and MX-1502 types, and
 * every other type keeps the base class command.
 */
package com.solvilio.mobile.barcode.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;

import com.solvilio.dataman.sdk.DataManSystem;
import com.solvilio.dataman.sdk.DmccResponse;
import com.solvilio.dataman.sdk.discovery.UsbDiscoverer;

import java.util.HashMap;

class MXReaderDevice extends ReaderDevice {
    /**
     * Holds the application context, which outlives any activity; the receiver is registered and
     * unregistered against it.
     */
    private Context ctx;

    private BroadcastReceiver attachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener may be unset, so a broadcast is dropped unless one is present. The
            // receiver does not look at which action arrived.
            if (readerDeviceListener != null) {
                readerDeviceListener.onAvailabilityChanged(MXReaderDevice.this);
            }
        }
    };

    private boolean isMX1500() {
        return "MX-1500".equals(deviceType) || "MX-1502".equals(deviceType);
    }

    MXReaderDevice(Context ctx) {
        this.ctx = ctx.getApplicationContext();
        initDMS(DataManSystem.createDataManSystemForMXDevice(ctx));
    }

    @Override
    protected void connectImpl() {
        dms.connect();
    }

    @Override
    public ReaderDevice.Availability getAvailability() {
        HashMap usbDevices = UsbDiscoverer.getDataManDevices(ctx);
        UsbAccessory[] usbAccessories = UsbDiscoverer.getDataManAccessories(ctx);

        // Either lookup returning null yields UNKNOWN rather than UNAVAILABLE, which keeps a
        // failed query apart from an empty one.
        if (usbDevices == null || usbAccessories == null) {
            return ReaderDevice.Availability.UNKNOWN;
        }

        return usbDevices.size() > 0 || usbAccessories.length > 0 ? ReaderDevice.Availability.AVAILABLE : ReaderDevice.Availability.UNAVAILABLE;
    }

    @Override
    protected LightCommand getLightCommand() {
        if (isMX1500()) {
            return new LightCommand() {
                @Override
                public String get() {
                    return "GET LIGHT.DIRECT";
                }

                @Override
                public boolean isOn(DmccResponse res) {
                    // Only all four lights on counts as on; a payload such as "ON OFF ON ON" reads
                    // as off.
                    return "ON ON ON ON".equals(res.getPayLoad());
                }

                @Override
                public String set(boolean[] lightsOn) {
                    // Returns null for any array, so only setAll produces a command for this
                    // device type.
                    return null;
                }

                @Override
                public String setAll(boolean on) {
                    return "SET LIGHT.DIRECT " + (on ? "ON ON ON ON" : "OFF OFF OFF OFF");
                }
            };
        } else {
            return super.getLightCommand();
        }
    }

    @Override
    public boolean startAvailabilityListening() {
        boolean attachAttached;
        boolean detachedAttached;

        try {
            // The same receiver is registered once per action, each time with its own filter.
            ctx.registerReceiver(attachReceiver, new IntentFilter("com.solvilio.mxconnect.action.MX_ATTACHED"));
            attachAttached = true;

            ctx.registerReceiver(attachReceiver, new IntentFilter("com.solvilio.mxconnect.action.MX_DETACHED"));
            detachedAttached = true;

            ctx.registerReceiver(attachReceiver, new IntentFilter("com.solvilio.mxconnect.status.READER_AVAILABLE"));
        } catch (Exception ex) {
            // If any of the three registrations throws, the method returns false.
            return false;
        }
        // Both flags are always set when this line is reached, so the result is true whenever no
        // registration threw.
        return attachAttached && detachedAttached;
    }

    @Override
    public void stopAvailabilityListening() {
        try {
            // One unregister call removes the receiver from all three filters. The exception
            // thrown when it was never registered is swallowed, so stopping twice does not throw.
            ctx.unregisterReceiver(attachReceiver);
        } catch (Exception ignored) {
        }
    }
}
