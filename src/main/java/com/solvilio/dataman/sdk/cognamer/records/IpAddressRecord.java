package com.solvilio.dataman.sdk.cognamer.records;

import com.solvilio.dataman.sdk.cognamer.NetworkUtils;

import java.net.InetAddress;

/// An IPv4 address, lowest byte first like the addresses in NetworkSettingsRecord
public class IpAddressRecord extends CogNamerRecord
{
	IpAddressRecord()
	{
		mType = RecordType.IPADDRESS;
	}

	/// Constructs a record carrying the IP address
	public IpAddressRecord(InetAddress ipAddress)
	{
		this();
		mData = ipAddress.getAddress();
		NetworkUtils.swapByteArray(mData);
	}

	/// Gets the IP address, null when the record does not hold one
	public InetAddress getAddress()
	{
		byte[] addressBuffer = mData.clone();
		NetworkUtils.swapByteArray(addressBuffer);
		try
		{
			return InetAddress.getByAddress(addressBuffer);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
