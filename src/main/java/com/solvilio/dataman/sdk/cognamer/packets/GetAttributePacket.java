package com.solvilio.dataman.sdk.cognamer.packets;

/// Gets an attribute of a device; received only
public class GetAttributePacket extends CogNamerPacket
{
	GetAttributePacket()
	{
		mCommand = CommandType.GET_ATTRIBUTE;
	}
}
