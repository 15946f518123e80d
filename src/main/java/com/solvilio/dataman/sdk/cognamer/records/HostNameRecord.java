package com.solvilio.dataman.sdk.cognamer.records;

/// A host name string: varint byte count, then UTF-8
public class HostNameRecord extends CogNamerRecord
{
	HostNameRecord()
	{
		mType = RecordType.HOSTNAME;
	}

	/// Constructs a record carrying the host name
	public HostNameRecord(String hostName)
	{
		this();
		mData = makeString(hostName);
	}

	/// Gets the host name
	public String getHostName()
	{
		return getDataString();
	}
}
