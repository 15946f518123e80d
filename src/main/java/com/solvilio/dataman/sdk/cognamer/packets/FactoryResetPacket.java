package com.solvilio.dataman.sdk.cognamer.packets;

/// Asks a device to return to its factory settings; received only
public class FactoryResetPacket extends CogNamerPacket
{
	FactoryResetPacket()
	{
		mCommand = CommandType.FACTORY_RESET;
	}
}
