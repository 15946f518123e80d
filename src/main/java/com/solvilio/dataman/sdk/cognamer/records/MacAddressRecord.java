package com.solvilio.dataman.sdk.cognamer.records;

/// A MAC address: its bytes in network order
public class MacAddressRecord extends CogNamerRecord
{
	MacAddressRecord()
	{
		mType = RecordType.MACADDRESS;
	}

	/// Constructs a record carrying the MAC address
	public MacAddressRecord(byte[] macAddress)
	{
		this();
		mData = macAddress;
	}

	/// Gets the MAC address bytes
	public byte[] getMacAddress()
	{
		return mData;
	}

	/// Gets the MAC address as hex pairs separated by colons, e.g. "00:D0:24:01:02:03"
	public String getFormattedMacAddress()
	{
		StringBuilder builder = new StringBuilder();
		for (int k = 0; k < mData.length; k++)
		{
			builder.append(k == 0 ? "" : ":").append(String.format("%02X", mData[k] & 0xFF));
		}
		return builder.toString();
	}
}
