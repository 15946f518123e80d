package com.solvilio.dataman.sdk.cognamer.packets;

/// A packet that asks for nothing
public class NoopPacket extends CogNamerPacket
{
	NoopPacket()
	{
		mCommand = CommandType.NOOP;
	}
}
