package com.solvilio.dataman.sdk.cognamer.records;

import java.io.ByteArrayInputStream;

/// A systems device type (see CogNamerDeviceType): an unsigned 32-bit value, lowest byte first
public class DeviceTypeRecord extends CogNamerRecord
{
	DeviceTypeRecord()
	{
		mType = RecordType.DEVICE_TYPE;
	}

	/// Constructs a record carrying the device type
	public DeviceTypeRecord(int deviceType)
	{
		this();
		mData = makeU32(deviceType);
	}

	/// Gets the device type, 0 when the record is too short
	public int getDeviceType()
	{
		try
		{
			return (int)readU32(new ByteArrayInputStream(mData));
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
