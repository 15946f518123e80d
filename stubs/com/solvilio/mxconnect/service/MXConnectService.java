/*
 * Stand-in for the MX Connect app's service (another app, not to be had here), which
 * DataManSystem.createDataManSystemForMXDevice reaches through MXConnectServiceConnector. Its Messenger answers
 * 100 register (replyTo, "package_name") with 1001 connected; hands 102 data ("data") to the shared DMCC
 * answering (com.solvilio.dataman.sdk.DmccDeviceStandIn, the MX reader behind the app), whose replies and pushed
 * frames go back as 102 data; answers 101 disconnect with 1002 disconnected; keeps the level of the last
 * 103 battery ("battery_percentage"). The host makes it (with the reader's read string and settings) and binds
 * its component to onBind's binder, as a test does with Robolectric's application and package manager.
 */
package com.solvilio.mxconnect.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solvilio.dataman.sdk.DmccDeviceStandIn;

import java.io.IOException;
import java.util.Map;

public class MXConnectService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handle));
    private final DmccDeviceStandIn device;
    private volatile Messenger client;
    private volatile int batteryLevel = -1;

    public MXConnectService(String readString, Map<String, String> settings) {
        device = new DmccDeviceStandIn(readString, settings, bytes -> send(102, "data", bytes));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** The MX reader's DMCC side. */
    public DmccDeviceStandIn device() {
        return device;
    }

    /** The level of the last battery message, -1 before any. */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    private boolean handle(Message msg) {
        try {
            switch (msg.what) {
                case 100: // register
                    client = msg.replyTo;
                    send(1001, null, null);
                    break;
                case 101: // disconnect
                    send(1002, null, null);
                    client = null;
                    break;
                case 102: // data
                    byte[] data = msg.getData().getByteArray("data");
                    device.receive(data, 0, data.length);
                    break;
                case 103: // battery
                    batteryLevel = msg.getData().getInt("battery_percentage");
                    break;
                default:
                    return false;
            }
        } catch (IOException e) {
            client = null; // the client is gone
        }
        return true;
    }

    private void send(int what, String key, byte[] data) throws IOException {
        Messenger to = client;
        if (to == null) {
            return;
        }
        Message msg = Message.obtain(null, what);
        if (key != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray(key, data);
            msg.setData(bundle);
        }
        try {
            to.send(msg);
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }
}
