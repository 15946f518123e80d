package com.solvilio.dataman.sdk.cognamer.records;

import com.solvilio.dataman.sdk.cognamer.NetworkUtils;

import java.net.InetAddress;
import java.util.LinkedList;

public class NetworkSettingsRecord extends CogNamerRecord
{
	public NetworkSettingsRecord()
	{
		mType = RecordType.NETWORK_SETTINGS;
	}

	/// Constructs a record to define the network settings
	public NetworkSettingsRecord(NetworkSettings networkSettings)
	{
		this();
		setNetworkSettings(networkSettings);
	}

	/// Gets the network settings associated with the record
	public NetworkSettings getNetworkSettings()
	{
		return NetworkSettings.fromBytes(mData);
	}

	/// Sets the network settings associated with the record
	public void setNetworkSettings(NetworkSettings networkSettings)
	{
		mData = networkSettings.getAsBytes();
	}

	public static class NetworkSettings
	{
		// Member Variables
		private boolean mIsDhcpBased = true;
		private boolean mIsLinkLocalIp = false;
		private InetAddress mDnsServer;
		private InetAddress mGateway;
		private String mDomain = "";
		private InetAddress mSubnetMask;

		/// Constructs a default network setting object
		public NetworkSettings()
		{
			try
			{
				mSubnetMask = InetAddress.getByName("255.255.0.0");
				mGateway = InetAddress.getByName("0.0.0.0");
				mDnsServer = InetAddress.getByName("0.0.0.0");
			}
			catch (Exception e)
			{
			}
		}

		/// Converts a byte buffer to network settings
		static NetworkSettings fromBytes(byte[] buffer)
		{
			NetworkSettings object = new NetworkSettings();
			LinkedList<Byte> byteBuffer = new LinkedList<Byte>();
			for(int k = 0; k < buffer.length; k++)
			{
				byteBuffer.add(buffer[k]);
			}

			byte flags = byteBuffer.pollFirst();
			object.mIsDhcpBased = (flags & 1) == 1;
			object.mIsLinkLocalIp = (flags & 2) == 2;

			if (byteBuffer.size() > 0)
			{
				try
				{
					// Get the subnet
					byte[] addressBuffer = CogNamerRecord.getBytes(byteBuffer, 4);
					NetworkUtils.swapByteArray(addressBuffer);
					object.mSubnetMask = InetAddress.getByAddress(addressBuffer);

					// Get the gateway
					addressBuffer = CogNamerRecord.getBytes(byteBuffer, 4);
					NetworkUtils.swapByteArray(addressBuffer);
					object.mGateway = InetAddress.getByAddress(addressBuffer);

					// Get the DNS server
					addressBuffer = CogNamerRecord.getBytes(byteBuffer, 4);
					NetworkUtils.swapByteArray(addressBuffer);
					object.mDnsServer = InetAddress.getByAddress(addressBuffer);

					// Get the DNS name
					object.mDomain = CogNamerRecord.getString(byteBuffer);
				}
				catch (Exception e)
				{
				}
			}
			return object;
		}

		private byte[] getAddressBytes(InetAddress address)
		{
			if(address == null)
			{
				return new byte[] { 0x00, 0x00, 0x00, 0x00 };
			}
			byte[] addressBytes = address.getAddress();
			return new byte[] { addressBytes[3], addressBytes[2], addressBytes[1], addressBytes[0]};
		}

		/// Converts the network settings to a byte buffer
		byte[] getAsBytes()
		{
			// Get the flags
			LinkedList<Byte> buffer = new LinkedList<Byte>();
			byte flags;
			flags = (mIsDhcpBased) ? (byte)0x01 : 0;
			flags = (mIsLinkLocalIp) ? (byte)(flags | 0x02) : flags;
			CogNamerRecord.addByte(buffer, flags);

			// Get the subnet, gateway, and DNS server
			CogNamerRecord.addBytes(buffer, getAddressBytes(mSubnetMask));
			CogNamerRecord.addBytes(buffer, getAddressBytes(mGateway));
			CogNamerRecord.addBytes(buffer, getAddressBytes(mDnsServer));

			// Get the DNS domain
			CogNamerRecord.addByte(buffer, (byte)mDomain.length());
			try
			{
				CogNamerRecord.addBytes(buffer, mDomain.getBytes("US-ASCII"));
			}
			catch (Exception e)
			{
			}
			return CogNamerRecord.getBytes(buffer);
		}

		/// Gets the DNS server address
		public InetAddress getDnsServer()
		{
			return mDnsServer;
		}

		/// Gets the DNS domain to apply to the IP address
		public String getDomain()
		{
			return mDomain;
		}

		/// Gets the IP address of the gateway
		public InetAddress getGateway()
		{
			return mGateway;
		}

		/// Gets the subnet mask to apply to the IP address
		public InetAddress getSubnetMask()
		{
			return mSubnetMask;
		}

		/// Determines if the network settings should be acquired via a DHCP server
		public boolean isDhcpBased()
		{
			return mIsDhcpBased;
		}

		/// Determines if the network settings should be self assigned
		public boolean isLinkLocalIp()
		{
			return mIsLinkLocalIp;
		}

		/// Specifies if the network settings should be acquired via a DHCP server
		public void setDhcpBased(boolean isDhcpBased)
		{
			mIsDhcpBased = isDhcpBased;
		}

		/// Specifies the DNS server address
		public void setDnsServer(InetAddress dnsServer)
		{
			mDnsServer = dnsServer;
		}

		/// Sets the DNS domain to apply to the IP address
		public void setDomain(String domain)
		{
			mDomain = domain;
		}

		/// Specifies the IP address of the gateway
		public void setGateway(InetAddress gateway)
		{
			mGateway = gateway;
		}

		/// Specifies if the network settings should be self assigned
		public void setLinkLocalIp(boolean isLinkLocalIp)
		{
			mIsLinkLocalIp = isLinkLocalIp;
		}

		/// Sets the subnet mask to apply to the IP address
		public void setSubnetMask(InetAddress subnetMask)
		{
			mSubnetMask = subnetMask;
		}
	}
}
