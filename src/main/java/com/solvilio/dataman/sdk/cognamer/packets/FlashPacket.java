package com.solvilio.dataman.sdk.cognamer.packets;

import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;

/// Asks the device with the given MAC address to flash its lights so that it can be located
public class FlashPacket extends CogNamerPacket
{
	FlashPacket()
	{
		mCommand = CommandType.FLASH;
	}

	/// Constructs a flash packet
	/// @param macAddress		The MAC address of the device to flash
	public FlashPacket(byte[] macAddress)
	{
		this();

		mRecordsInternal.add(new MacAddressRecord(macAddress));
	}
}
