package com.solvilio.dataman.sdk.cognamer.records;

/// A serial number string: varint byte count, then UTF-8
public class SerialNumberRecord extends CogNamerRecord
{
	SerialNumberRecord()
	{
		mType = RecordType.SERIALNUMBER;
	}

	/// Constructs a record carrying the serial number
	public SerialNumberRecord(String serialNumber)
	{
		this();
		mData = makeString(serialNumber);
	}

	/// Gets the serial number
	public String getSerialNumber()
	{
		return getDataString();
	}
}
