package com.solvilio.dataman.sdk.cognamer;

import com.solvilio.dataman.sdk.cognamer.packets.BootupPacket;
import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.HelloPacket;
import com.solvilio.dataman.sdk.cognamer.records.CogNamerRecord;
import com.solvilio.dataman.sdk.cognamer.records.DescriptionRecord;
import com.solvilio.dataman.sdk.cognamer.records.DeviceTypeRecord;
import com.solvilio.dataman.sdk.cognamer.records.FirmwareVersionRecord;
import com.solvilio.dataman.sdk.cognamer.records.HostNameRecord;
import com.solvilio.dataman.sdk.cognamer.records.IpAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.ModelNumberRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;
import com.solvilio.dataman.sdk.cognamer.records.RecordType;
import com.solvilio.dataman.sdk.cognamer.records.SerialNumberRecord;
import com.solvilio.dataman.sdk.cognamer.records.ServicesRecord;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;

/** Represents a CogNamerDevice object.
 *
 */
public class CogNamerDevice implements Serializable {
    /**
     * Fields whose record is absent from the packet keep their defaults: null, 0 or false.
     */
    private int mDeviceType;
    private String mName;
    private String mSerialNumber;
    private String mModelNumber;
    private String mFirmwareVersion;
    private String mSystemDescription;
    private InetAddress mDefaultGateway;
    private InetAddress mDnsServer;
    private boolean mDhcpEnabled;
    private boolean mLinkLocalIP;
    private String mDomain;
    private InetAddress mIpAddress;
    private InetAddress mSubnetMask;
    private byte[] mMacAddress;
    private String mMacAddressFormatted;
    private int mPort;

    /**
     * Records are applied in list order, so a repeated record type overwrites the earlier value.
     * Unlisted record types are ignored.
     */
    private CogNamerDevice(CogNamerPacket packet) {
        ArrayList<CogNamerRecord> records = packet.getRecords();

        for (CogNamerRecord record : records) {
            // Each case casts to the record class for its type code. If a code and its class
            // disagree, ClassCastException leaves the constructor, except in the SERVICES case.
            switch(record.getType()) {
                case RecordType.IPADDRESS:
                    mIpAddress = ((IpAddressRecord)record).getAddress();
                    break;

                case RecordType.DEVICE_TYPE:
                    mDeviceType = ((DeviceTypeRecord)record).getDeviceType();
                    break;

                case RecordType.MACADDRESS:
                    MacAddressRecord macAddressRecord = (MacAddressRecord)record;
                    mMacAddress = macAddressRecord.getMacAddress();
                    mMacAddressFormatted = macAddressRecord.getFormattedMacAddress();
                    break;

                case RecordType.HOSTNAME:
                    mName = ((HostNameRecord)record).getHostName();
                    break;

                case RecordType.SERVICES:
                    try {
                        ServicesRecord servicesRecord = (ServicesRecord)record;
                        // The telnet entry is expected as a Long. If the entry is missing or has
                        // another type, the exception is swallowed and mPort stays 0.
                        mPort = servicesRecord.getServices().get("telnet").intValue();
                    } catch (Exception ignored) { }
                    break;

                case RecordType.NETWORK_SETTINGS:
                    // All network fields come from this one record, so they are set together or
                    // not at all.
                    NetworkSettingsRecord networkSettingsRecord = (NetworkSettingsRecord)record;
                    mDomain = networkSettingsRecord.getNetworkSettings().getDomain();
                    mDefaultGateway = networkSettingsRecord.getNetworkSettings().getGateway();
                    mSubnetMask = networkSettingsRecord.getNetworkSettings().getSubnetMask();
                    mDhcpEnabled = networkSettingsRecord.getNetworkSettings().isDhcpBased();
                    mDnsServer = networkSettingsRecord.getNetworkSettings().getDnsServer();
                    mLinkLocalIP = networkSettingsRecord.getNetworkSettings().isLinkLocalIp();
                    break;

                case RecordType.MODELNUMBER:
                    mModelNumber = ((ModelNumberRecord)record).getModelNumber();
                    break;

                case RecordType.SERIALNUMBER:
                    mSerialNumber = ((SerialNumberRecord)record).getSerialNumber();
                    break;

                case RecordType.FIRMWARE_VERSION:
                    mFirmwareVersion = ((FirmwareVersionRecord)record).getFirmwareVersion();
                    break;

                case RecordType.DESCRIPTION:
                    mSystemDescription = ((DescriptionRecord)record).getDescription();
                    break;
            }
        }
    }

    /** Creates a new instance based on the specified BootupPacket.
     *
     * @param bootupPacket    Packet used to initialize this object
     */
    public CogNamerDevice(BootupPacket bootupPacket) {
        // The cast selects the private CogNamerPacket constructor; without it the call would
        // resolve to this same constructor.
        this((CogNamerPacket)bootupPacket);
    }

    /** Creates a new instance based on the specified HelloPacket.
     *
     * @param helloPacket    Packet used to initialize this object
     */
    public CogNamerDevice(HelloPacket helloPacket) {
        // The cast selects the private CogNamerPacket constructor; without it the call would
        // resolve to this same constructor.
        this((CogNamerPacket)helloPacket);
    }

    /** Retrieves the telnet port as defined in the services record.
     *
     * @return The telnet port of this device.
     */
    public int getPort() {
        // Returns 0 when there was no services record or it had no usable telnet entry.
        return mPort;
    }

    /** Retrieves the subnet mask as defined in the network settings record.
     *
     * @return The subnet mask of this device.
     */
    public InetAddress getSubnetMask() {
        return mSubnetMask;
    }

    /** Retrieves the device type (e.g. CogNamerDeviceType.DM8100).
     *
     * @return The device type.
     */
    public int getDeviceType() {
        return mDeviceType;
    }

    /** Retrieves the firmware version as defined in the FirmwareVersion record.
     *
     * @return The firmware version of this device.
     */
    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /** Retrieves the IP address of this device.
     *
     * @return The IP address of this device.
     */
    public InetAddress getIpAddress() {
        return mIpAddress;
    }

    /** Retrieves the MAC address of this device.
     *
     * @return The MAC address of this device as bytes.
     */
    public byte[] getMacAddress() {
        // This returns the field's array itself, so a caller that changes it changes this device.
        return mMacAddress;
    }

    /** Retrieves the formatted MAC address of this device.
     *
     * @return The MAC address of this device as String.
     */
    public String getMacAddressFormatted() {
        return mMacAddressFormatted;
    }

    /** Retrieves the model number of this device.
     *
     * @return The model number of this device as String.
     */
    public String getModelNumber() {
        return mModelNumber;
    }

    /** Retrieves the host name of this device.
     *
     * @return The name of this device.
     */
    public String getName() {
        return mName;
    }

    /** Retrieves the serial number of this device.
     *
     * @return The serial number of this device.
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /** Retrieves the system description of this device.
     *
     * @return The system description of this device.
     */
    public String getSystemDescription() {
        return mSystemDescription;
    }

    /** Returns whether this device is DHCP enabled.
     *
     * @return True if DHCP enabled, false otherwise.
     */
    public boolean isDhcpEnabled() {
        return mDhcpEnabled;
    }

    /** Returns whether the specified device is using a link local IP.
     *
     * @return Returns whether the specified device is using a link local IP.
     */
    public boolean isLinkLocalIP() {
        return mLinkLocalIP;
    }

    /** Retrives the DNS Server.
     *
     * @return The DNS server.
     */
    public InetAddress getDnsServer() {
        return mDnsServer;
    }

    /** Gets the default gateway IP address.
     *
     * @return Default gateway IP address.
     */
    public InetAddress getDefaultGateway() {
        return mDefaultGateway;
    }

    /** Returns the domain name of the device.
     *
     * @return Gets the domain name of the device.
     */
    public String getDomain() {
        return mDomain;
    }

    /** Returns the type string (e.g. DM8500)
     *
     * @return Returns the type string of the device.
     */
    public String getType() {
        // When no device type record arrived, mDeviceType is 0, which maps to "Unknown".
        return CogNamerDeviceType.toString(mDeviceType);
    }

    @Override
    public String toString() {
        // Only the name and IP address are included.
        return "CogNamerDevice [mName=" + mName + ", mIpAddress=" + mIpAddress + "]";
    }
}
