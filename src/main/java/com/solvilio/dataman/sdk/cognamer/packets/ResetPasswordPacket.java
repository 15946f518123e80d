package com.solvilio.dataman.sdk.cognamer.packets;

/// Resets the password of a device; received only
public class ResetPasswordPacket extends CogNamerPacket
{
	ResetPasswordPacket()
	{
		mCommand = CommandType.RESET_PASSWORD;
	}
}
