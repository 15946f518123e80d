package com.solvilio.dataman.sdk.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.solvilio.dataman.sdk.Logger;
import com.solvilio.dataman.sdk.cognamer.CogNamer;
import com.solvilio.dataman.sdk.cognamer.CogNamerDevice;
import com.solvilio.dataman.sdk.cognamer.CogNamerDeviceType;
import com.solvilio.dataman.sdk.cognamer.CogNamerListener;
import com.solvilio.dataman.sdk.cognamer.NetworkUtils;
import com.solvilio.dataman.sdk.cognamer.packets.BootupPacket;
import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.CommandType;
import com.solvilio.dataman.sdk.cognamer.packets.HelloPacket;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;

/**
 * The EthernetDiscoverer class discovers DataMan devices that are connected via Ethernet.
 */
public class EthernetDiscoverer {

    /**
     * Returns an EthernetDiscoverer using the wifi interface.
     *
     * @param context The Android activity context.
     */
    public static EthernetDiscoverer wifiInterfaceDiscoverer(Context context, OnDataManDeviceDetectedListener listener) {
        // A null handler makes the constructor post events to the main looper.
        return wifiInterfaceDiscoverer(context, null, listener);
    }

    /**
     * Returns an EthernetDiscoverer using the wifi interface.
     *
     * @param context The Android activity context.
     */
    public static EthernetDiscoverer wifiInterfaceDiscoverer(Context context, Handler handler, OnDataManDeviceDetectedListener listener) {
        // Returns null when wifi is off or when finding the interface or building the discoverer
        // throws. That includes an interface with no broadcast address, so callers must check for
        // null.
        WifiManager wm = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
        if (wm.isWifiEnabled()) {
            try {
                // WifiInfo reports the IP as an int, so it is turned into an InetAddress to look
                // up the matching interface.
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(NetworkUtils.intToInetAddress(wm.getConnectionInfo().getIpAddress()));
                return new EthernetDiscoverer(networkInterface, handler, listener);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Request for devices.
     */
    public void sendIdentifier() {
        // Does nothing before startDeviceDiscovery or after stopDeviceDiscovery, because mCognamer
        // is null then.
        if (mIa != null && mCognamer != null) {
            // The request goes to the subnet broadcast address, or to the address the system property
            // cognamer.broadcast names, and carries the filter current at send time.
            String target = System.getProperty("cognamer.broadcast");
            InetAddress broadcastAddress = (target == null) ? mIa.getBroadcast() : new InetSocketAddress(target, 0).getAddress();
            mCognamer.sendIdentifier(broadcastAddress, deviceFilter);
        }
    }

    /**
     * Callback interface for when a DataMan device is detected. The listener is passed to the constructor.
     */
    public interface OnDataManDeviceDetectedListener {
        /**
         * Called when a DataMan device is detected.
         *
         * @param device A DataMan device representation.
         */
        void onDataManDeviceDetected(CogNamerDevice device);
    }

    /**
     * Contructor.
     *
     * @param ni       The network interface for which devices will be detected.
     * @param handler  If valid, the handler will be used to route events to it. If NULL is specified, the main event loop will be used to route events.
     * @param listener The listener to be notified.
     */
    public EthernetDiscoverer(NetworkInterface ni, Handler handler, OnDataManDeviceDetectedListener listener) {
        mHandler = (null == handler) ? new Handler(Looper.getMainLooper()) : handler;
        // Keeps the last non-loopback address that has a broadcast address. IPv6 addresses have
        // none, so only IPv4 ones qualify.
        for (InterfaceAddress rawIa : ni.getInterfaceAddresses()) {
            if (rawIa.getBroadcast() != null && !rawIa.getAddress().isLoopbackAddress()) {
                mIa = rawIa;
            }
        }
        // Fails here rather than later, because sendIdentifier needs a broadcast address.
        if (null == mIa) {
            throw new IllegalArgumentException("No InterfaceAddress is available on the specified NetworkInterface");
        }

        mListener = listener;
    }

    /**
     * The device filter property gets the value previously set.
     *
     * @see #setDeviceFilter(int)
     * @return The device filter value for this instance, a device type or a bitwise or of device types.
     */
    public int getDeviceFilter() {
        return deviceFilter;
    }

    /**
     * The device filter property is set to a device type or a bitwise or of device types.
     * Only devices whose type contains all bits of the filter are reported. The default is 1280.
     *
     * @param deviceFilter Value containing the device filter to be used.
     */
    public void setDeviceFilter(int deviceFilter) {
        this.deviceFilter = deviceFilter;
    }

    /**
     * Sets the logger for this instance.
     *
     * @param logger An implementation of the Logger interface provided by the caller.
     * @see com.solvilio.dataman.sdk.Logger
     */
    public void setLogger(Logger logger) {
        // Only valid while discovery runs, since mCognamer exists only between start and stop.
        mCognamer.setLogger(logger);
    }

    /**
     * Starts the DataMan device discovery. When a DataMan device is detected, the listener passed to the constructor will be invoked on the specified handler
     * or on the main event loop thread. Note: If startDeviceDiscovery() had been called previously, it must be paired with a call to {@link #stopDeviceDiscovery()} before startDeviceDiscovery() can be
     * called again.
     *
     * @throws IllegalArgumentException If the CogNamer could not be created.
     * @see #startDeviceDiscovery(boolean)
     */
    public void startDeviceDiscovery() {
        startDeviceDiscovery(true);
    }

    /**
     * Starts the DataMan device discovery. When a DataMan device is detected, the listener passed to the constructor will be invoked on the specified handler
     * or on the main event loop thread. Note: If startDeviceDiscovery() had been called previously, it must be paired with a call to {@link #stopDeviceDiscovery()} before startDeviceDiscovery() can be
     * called again.
     *
     * @param treatBootupAsHello If TRUE, the discovery events are generated from hello and bootup records. If FALSE, the
     *                           discovery events are generated from the hello records only.
     * @throws IllegalArgumentException If the CogNamer could not be created.
     * @see #stopDeviceDiscovery()
     */
    public void startDeviceDiscovery(boolean treatBootupAsHello) {
        // A second start while running is ignored, and the first call's treatBootupAsHello stays
        // in effect.
        if (null != mCognamer) {
            return;
        }

        try {
            mCognamer = new CogNamer(new CogNamerListener.OnCogNamerPacketArrivedListener() {
                @Override
                public void onCogNamerPacketArrived(final CogNamerPacket packet, InetSocketAddress addr) {

                    if (packet.getCommand() == CommandType.HELLO ||
                            (treatBootupAsHello && packet.getCommand() == CommandType.BOOTUP)) {
                        // Device detected.
                        final CogNamerDevice device;
                        if (packet.getCommand() == CommandType.HELLO) {
                            device = new CogNamerDevice((HelloPacket) packet);
                        } else {
                            device = new CogNamerDevice((BootupPacket) packet);
                        }
                        // Every bit of the filter must be set in the device type. For example,
                        // 1280 (0x500) needs both 0x400 and 0x100. A filter of 0 accepts every
                        // device.
                        if ((device.getDeviceType() & deviceFilter) == deviceFilter) {
                            if (null != mListener) {
                                // The listener is invoked on mHandler's looper thread, not on the
                                // thread that delivers packets.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again because the runnable runs later than the
                                        // packet arrived.
                                        if (null != mListener) {
                                            mListener.onDataManDeviceDetected(device);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only the message is kept. mCognamer stays null, so start can be called again.
            throw new IllegalArgumentException(e.getMessage());
        }

        // The first identifier request goes out right away; later ones need sendIdentifier.
        sendIdentifier();
    }

    /**
     * Stops the DataMan device discovery.
     */
    public void stopDeviceDiscovery() {
        if (null != mCognamer) {
            // Closed and cleared so a later start builds a fresh CogNamer. Calling stop twice is
            // harmless.
            mCognamer.close();
            mCognamer = null;
        }
    }

    /**
     * Default filter: bits 0x400 and 0x100 must both be set.
     */
    int deviceFilter = CogNamerDeviceType.Unknown;
    Handler mHandler;
    private InterfaceAddress mIa;
    OnDataManDeviceDetectedListener mListener;
    private CogNamer mCognamer;

}
