package com.solvilio.dataman.sdk.cognamer.packets;

import com.solvilio.dataman.sdk.cognamer.records.CredentialsRecord;
import com.solvilio.dataman.sdk.cognamer.records.HostNameRecord;
import com.solvilio.dataman.sdk.cognamer.records.IpAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord.NetworkSettings;

import java.net.InetAddress;

public class IpAssignPacket extends CogNamerPacket
{
	IpAssignPacket()
	{
		mCommand = CommandType.IP_ASSIGN;
	}

	/// Constructs a IP assign packet
	/// @param macAddress		The MAC address assigned to the device
	/// @param ipAddress		The IP address to assign
	/// @param networkSettings	The network settings to assign
	/// @param hostName			The hostname to assign
	/// @param userName			The new administrative username
	/// @param password			The new administrative password
	public IpAssignPacket(byte[] macAddress, InetAddress ipAddress, NetworkSettings networkSettings,
		 String hostName, String userName, String password)
	{
		this();

		mRecordsInternal.add(new MacAddressRecord(macAddress));
		mRecordsInternal.add(new IpAddressRecord(ipAddress));
		mRecordsInternal.add(new NetworkSettingsRecord(networkSettings));
		mRecordsInternal.add(new HostNameRecord(hostName));
		userName = (userName != null && !userName.isEmpty()) ? userName : "admin";
		password = (password != null) ? password : "";
		mRecordsInternal.add(new CredentialsRecord(userName, password));
	}
}
