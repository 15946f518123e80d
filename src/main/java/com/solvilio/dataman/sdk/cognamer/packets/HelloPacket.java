package com.solvilio.dataman.sdk.cognamer.packets;

import com.solvilio.dataman.sdk.cognamer.records.CommentsRecord;
import com.solvilio.dataman.sdk.cognamer.records.DescriptionRecord;
import com.solvilio.dataman.sdk.cognamer.records.DeviceTypeRecord;
import com.solvilio.dataman.sdk.cognamer.records.FirmwareVersionRecord;
import com.solvilio.dataman.sdk.cognamer.records.HostNameRecord;
import com.solvilio.dataman.sdk.cognamer.records.IpAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.ModelNumberRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord.NetworkSettings;
import com.solvilio.dataman.sdk.cognamer.records.SerialNumberRecord;
import com.solvilio.dataman.sdk.cognamer.records.ServicesRecord;

import java.net.InetAddress;
import java.util.HashMap;

public class HelloPacket extends CogNamerPacket
{
	HelloPacket()
	{
		mCommand = CommandType.HELLO;
	}

	/// Constructs a hello packet
	/// @param deviceType		The device type to broadcast
	/// @param modelNumber		The models number of the device
	/// @param description		The description of the device
	/// @param firmwareVersion	The version of the firmware running on the device
	/// @param serialNumber		The serial number of the device to broadcast
	/// @param ipAddress		The IP address assigned to the device
	/// @param macAddress		The MAC address assigned to the device
	/// @param networkSettings	The network settings assigned to the device
	/// @param telnetPort		The telnet port assigned to the device
	/// @param httpPort			The http port assigned to the device
	public HelloPacket(int deviceType, String modelNumber, String description, String firmwareVersion,
		 String serialNumber, String hostName, InetAddress ipAddress, byte[] macAddress,
		 NetworkSettings networkSettings, long telnetPort, long httpPort)
	{
		this();

		mRecordsInternal.add(new DeviceTypeRecord(deviceType));
		mRecordsInternal.add(new ModelNumberRecord(modelNumber));
		mRecordsInternal.add(new DescriptionRecord(description));
		mRecordsInternal.add(new FirmwareVersionRecord(firmwareVersion));
		mRecordsInternal.add(new SerialNumberRecord(serialNumber));
		mRecordsInternal.add(new HostNameRecord(hostName));
		mRecordsInternal.add(new IpAddressRecord(ipAddress));
		mRecordsInternal.add(new MacAddressRecord(macAddress));
		mRecordsInternal.add(new NetworkSettingsRecord(networkSettings));
		HashMap<String, Long> services = new HashMap<String, Long>();
		services.put("cognamer-udp", 1069L);
		if(telnetPort != -1)
		{
			services.put("telnet", telnetPort);
		}
		if(httpPort != -1)
		{
			services.put("http", httpPort);
		}
		mRecordsInternal.add(new ServicesRecord(services));
	}

	/// Sets an optional comment to be sent with the packet
	/// @param comment			The comment string
	public void setComment(String comment)
	{
		mRecordsInternal.add(new CommentsRecord(comment));
	}
}
