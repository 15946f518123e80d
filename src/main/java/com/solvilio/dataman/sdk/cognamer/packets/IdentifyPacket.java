package com.solvilio.dataman.sdk.cognamer.packets;

/// Asks devices to answer with a hello packet; an optional DeviceTypeRecord narrows the request
public class IdentifyPacket extends CogNamerPacket
{
	/// Constructs an identify packet with no records
	public IdentifyPacket()
	{
		mCommand = CommandType.IDENTIFY;
	}
}
