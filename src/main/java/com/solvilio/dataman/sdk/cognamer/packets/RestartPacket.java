package com.solvilio.dataman.sdk.cognamer.packets;

import com.solvilio.dataman.sdk.cognamer.records.CredentialsRecord;
import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;

/// Asks the device with the given MAC address to restart, with its administrative credentials
public class RestartPacket extends CogNamerPacket
{
	RestartPacket()
	{
		mCommand = CommandType.RESTART;
	}

	/// Constructs a restart packet
	/// @param macAddress		The MAC address of the device to restart
	/// @param userName			The administrative username
	/// @param password			The administrative password
	public RestartPacket(byte[] macAddress, String userName, String password)
	{
		this();

		mRecordsInternal.add(new MacAddressRecord(macAddress));
		mRecordsInternal.add(new CredentialsRecord(userName, password));
	}
}
