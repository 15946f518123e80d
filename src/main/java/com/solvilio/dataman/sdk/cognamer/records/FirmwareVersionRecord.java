package com.solvilio.dataman.sdk.cognamer.records;

/// A firmware version string: varint byte count, then UTF-8
public class FirmwareVersionRecord extends CogNamerRecord
{
	FirmwareVersionRecord()
	{
		mType = RecordType.FIRMWARE_VERSION;
	}

	/// Constructs a record carrying the firmware version
	public FirmwareVersionRecord(String firmwareVersion)
	{
		this();
		mData = makeString(firmwareVersion);
	}

	/// Gets the firmware version
	public String getFirmwareVersion()
	{
		return getDataString();
	}
}
