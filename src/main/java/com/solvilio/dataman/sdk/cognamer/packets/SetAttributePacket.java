package com.solvilio.dataman.sdk.cognamer.packets;

/// Sets an attribute of a device; received only
public class SetAttributePacket extends CogNamerPacket
{
	SetAttributePacket()
	{
		mCommand = CommandType.SET_ATTRIBUTE;
	}
}
