package com.solvilio.dataman.sdk.cognamer;

import com.solvilio.dataman.sdk.Logger;
import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.FlashPacket;
import com.solvilio.dataman.sdk.cognamer.packets.IdentifyPacket;
import com.solvilio.dataman.sdk.cognamer.packets.IpAssignPacket;
import com.solvilio.dataman.sdk.cognamer.packets.RestartPacket;
import com.solvilio.dataman.sdk.cognamer.records.DeviceTypeRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Represents the entry point of the CogNamer library where the socket gets opened,
 * allowing for sending of all CogNamer packets.
 *
 */
public class CogNamer {
    private final ExecutorService mSendPacketExecutor;
    Logger mLogger;
    MulticastSocket mCognamerSocket;
    private CogNamerListener mListener;

    /** Creates a CogNamer object.  The specified listener will be called when a new packet is received from a camera.
     *
     * @param onCogNamerPacketArrivedListener The listener that will be called whenever a new packet arrives from a camera, null if no listener.
     * @throws IOException If an I/O error occurs.
     */
    public CogNamer(CogNamerListener.OnCogNamerPacketArrivedListener onCogNamerPacketArrivedListener) throws IOException {
        // A single thread sends packets one at a time in the order they were queued, and it keeps
        // socket I/O off the caller's thread.
        mSendPacketExecutor = Executors.newSingleThreadExecutor();
        // The socket must exist before the listener is built, because the listener reads its local
        // address and receives on this same socket.
        mCognamerSocket = openCognamerSocket();
        mListener = new CogNamerListener(mCognamerSocket);
        // The callback is handed to the listener at construction, so packets can be delivered as
        // soon as this constructor returns.
        mListener.start(onCogNamerPacketArrivedListener);
    }

    // Opens a Multicast Socket on the CogNamer port.
    private MulticastSocket openCognamerSocket() throws IOException {
        // Port 1069 is also the destination port in SendPacketTask, so the two values must stay
        // equal.
        return new MulticastSocket(1069);
    }

    /** Releases all resources used by the CogNamer object.
     *
     */
    public void close() {
        // The listener is stopped before the socket is closed. Closing the socket makes the
        // pending receive throw SocketException, which ends the listener loop.
        if (mListener != null) {
            mListener.stop();
            mListener = null;
        }

        if (mCognamerSocket != null) {
            mCognamerSocket.close();
            mCognamerSocket = null;
        }
        mSendPacketExecutor.shutdown();
    }

    /** Returns the current logger.
     *
     * @return    Current logger if it exists, null if no logger currently exists.
     */
    public Logger getLogger() {
        return mLogger;
    }

    /** Sends flash packet to the broadcast address.
     *
     * @param macAddress    MAC address of the device to flash
     */
    public void sendFlash(byte[] macAddress) {
        try {
            // Only resolving the address and building the packet can fail here, and such failures
            // are dropped silently. Send errors happen later on the executor thread and go to the
            // logger.
            InetAddress broadcastAddress = InetAddress.getByName(System.getProperty("cognamer.broadcast", "255.255.255.255"));
            FlashPacket activateFlashPacket = new FlashPacket(macAddress);
            sendPacket(activateFlashPacket, broadcastAddress);
        } catch (Exception ignored) { }
    }

    /** Sends an identify packet to the provided IP address.
     *
     * @param ipAddress    IP address of the destination camera
     */
    public void sendIdentifier(InetAddress ipAddress) {
        // Unknown is 1280, not 0, so this overload always attaches a device type record.
        sendIdentifier(ipAddress, CogNamerDeviceType.Unknown);
    }

    /** Sends an identify packet to the provided IP address, with a device type record unless the device type is 0.
     *
     * @param ipAddress      IP address of the destination camera
     * @param deviceType     Device type
     */
    public void sendIdentifier(InetAddress ipAddress, int deviceType) {
        // With a null address nothing is sent and no error is raised.
        if (ipAddress != null) {
            CogNamerPacket packet = new IdentifyPacket();

            // A device type of 0 means the record is left out.
            if (deviceType != 0) {
                packet.getRecords().add(new DeviceTypeRecord(deviceType));
            }

            sendPacket(packet, ipAddress);
        }
    }

    /** Sends an IP assign packet to the broadcast address.
     *
     * @param macAddress       MAC address
     * @param ipAddress        IP address
     * @param networkSettings  Network settings
     * @param hostName         Host name to assign
     * @param userName         Administrative user name ("admin" if null or empty)
     * @param password         Administrative password
     */
    public void sendIpAssign(byte[] macAddress, InetAddress ipAddress, NetworkSettingsRecord.NetworkSettings networkSettings,
                             String hostName, String userName, String password) {
        try {
            InetAddress broadcastAddress = InetAddress.getByName(System.getProperty("cognamer.broadcast", "255.255.255.255"));
            IpAssignPacket packet = new IpAssignPacket(macAddress, ipAddress, networkSettings,
                                                       hostName, userName, password);

            sendPacket(packet, broadcastAddress);
        } catch (Exception ignored) { }
    }

    /** Sends a packet to the provided IP address.
     *
     * @param packet     Packet to send
     * @param ipAddress  Destination address
     */
    public void sendPacket(CogNamerPacket packet, InetAddress ipAddress) {
        // This returns at once. The packet is turned into bytes only when the task runs, so
        // changes made to it before then are sent.
        mSendPacketExecutor.execute(new SendPacketTask(this, packet, ipAddress));
    }

    /** Sends a reboot packet for the specified MAC address to the broadcast address.
     *
     * @param macAddress MAC address
     * @param username   Login ID
     * @param password   Login password
     */
    public void sendReboot(byte [] macAddress, String username, String password) {
        try {
            InetAddress broadcastAddress = InetAddress.getByName(System.getProperty("cognamer.broadcast", "255.255.255.255"));
            RestartPacket packet = new RestartPacket(macAddress, username, password);
            sendPacket(packet, broadcastAddress);
        } catch (Exception ignored) { }
    }

    /** Sets the logger to the specified logger.  A null logger (no logging) is valid.
     *
     * @param logger    The new logger, or null for no logging.
     */
    public void setLogger(Logger logger) {
        // The listener gets the same logger, so receive errors are reported in the same place as
        // send errors.
        mLogger = logger;

        if (mListener != null) {
            mListener.setLogger(logger);
        }
    }
}
