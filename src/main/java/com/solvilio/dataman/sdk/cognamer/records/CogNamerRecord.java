/*
 * Base record for CogNamer packets, framed on the wire as a varint type, a varint payload length
 * and the payload bytes. fromStream parses one frame and picks a subclass by type, keeping the raw
 * payload in mData. createPacketBuffer writes the same frame back, so a subclass only needs to set
 * mType and mData. The static LinkedList helpers let subclasses such as NetworkSettings build
 * payloads byte by byte and consume them from the front.
 */
package com.solvilio.dataman.sdk.cognamer.records;

import com.solvilio.dataman.sdk.cognamer.CogNamerNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedList;

public class CogNamerRecord extends CogNamerNode
{
	/**
	 * Raw payload; getLength and createPacketBuffer treat null as empty.
	 */
	protected byte[] mData;
	protected int mType;

	/// Default constructor
	protected CogNamerRecord()
	{

	}
	
	protected static void addByte(LinkedList<Byte> buffer, byte value)
	{
		buffer.add(value);
	}
	
	protected static void addBytes(LinkedList<Byte> buffer, byte[] bytes)
	{
		for(int k = 0; k < bytes.length; k++)
		{
			buffer.add(bytes[k]);
		}
	}

	/// Converts a data stream to a cognamer record
	public static CogNamerRecord fromStream(InputStream stream)
	{
		int recordTypeId;
		int recordLength;
		CogNamerRecord recordObj;
		
		// Get the record type
		try
		{
			// A truncated or malformed header returns null, and CogNamerPacket.fromBytes skips
			// null records instead of adding them.
			recordTypeId = (int)readVarInt(stream);
			recordLength = (int)readVarInt(stream);
		}
		catch (Exception e)
		{
			return null;
		}
		byte[] buffer = new byte[recordLength];
		try
		{
			// Reads up to recordLength bytes so that the next fromStream call starts after this
			// payload.
			stream.read(buffer, 0, recordLength);
		}
		catch (Exception e)
		{
			return null;
		}

		// Find the right record object
		switch (recordTypeId)
		{
			case RecordType.COMMENTS:
				recordObj = new CommentsRecord();
				break;
			case RecordType.CREDENTIALS:
				recordObj = new CredentialsRecord();
				break;
			case RecordType.DESCRIPTION:
				recordObj = new DescriptionRecord();
				break;
			case RecordType.DEVICE_TYPE:
				recordObj = new DeviceTypeRecord();
				break;
			case RecordType.FIRMWARE_VERSION:
				recordObj = new FirmwareVersionRecord();
				break;
			case RecordType.GROUPNAME:
				recordObj = new GroupNameRecord();
				break;
			case RecordType.HOSTNAME:
				recordObj = new HostNameRecord();
				break;
			case RecordType.IPADDRESS:
				recordObj = new IpAddressRecord();
				break;
			case RecordType.KNOWN_SYSTEMS:
				recordObj = new KnownSystemsRecord();
				break;
			case RecordType.LANGUAGEID:
				recordObj = new LanguageIDRecord();
				break;
			case RecordType.MACADDRESS:
				recordObj = new MacAddressRecord();
				break;
			case RecordType.MODELNUMBER:
				recordObj = new ModelNumberRecord();
				break;
			case RecordType.NETWORK_SETTINGS:
				recordObj = new NetworkSettingsRecord();
				break;
			case RecordType.NONE:
				recordObj = new NoneRecord();
				break;
			case RecordType.ORDERING_NUMBER:
				recordObj = new OrderingNumberRecord();
				break;
			case RecordType.SERIALNUMBER:
				recordObj = new SerialNumberRecord();
				break;
			case RecordType.SERVICES:
				recordObj = new ServicesRecord();
				break;
			// An unknown type id still yields a record that keeps the id, so re-serializing it
			// reproduces the same frame.
			default:
				recordObj = new CogNamerRecord();
				recordObj.mType = recordTypeId;
				break;
		}
		recordObj.setData(buffer);
		return recordObj;
	}
	
	/**
	 * Copies the whole list without removing anything, unlike the counted overload below.
	 */
	protected static byte[] getBytes(LinkedList<Byte> buffer)
	{
		byte[] bytes = new byte[buffer.size()];
		for(int k = 0; k < buffer.size(); k++)
		{
			bytes[k] = buffer.get(k);
		}
		return bytes;
	}

	/// Pulls byte array from the buffer
	protected static byte[] getBytes(LinkedList<Byte> buffer, int count)
	{
		// Removes count bytes from the front. If fewer remain, pollFirst yields null and unboxing
		// throws NullPointerException, which NetworkSettings.fromBytes catches.
		byte[] bytes = new byte[count];
		for(int k = 0; k < count; k++)
		{
			bytes[k] = buffer.pollFirst();
		}
		return bytes;
	}

	/// Pulls a length-prefixed string from the buffer
	protected static String getString(LinkedList<Byte> buffer)
	{
		// The prefix is one unsigned byte, so strings hold 0 to 255 bytes; for example, 03 'a' 'b'
		// 'c' yields "abc" and consumes four bytes.
		int strLength = buffer.pollFirst() & 0xFF;
		byte[] rawBytes = getBytes(buffer, strLength);
		String returnValue;
		try
		{
			returnValue = new String(rawBytes, "US-ASCII");
		}
		catch (Exception e)
		{
			returnValue = "";
		}
		return returnValue;
	}

	/// Reads the record contents as one length-prefixed string (the layout of makeString)
	protected String getDataString()
	{
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(mData);
			// Unlike getString, this length prefix is a varint, and any read failure returns null
			// rather than an empty string.
			return readString(stream, (int)readVarInt(stream));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/// Builds the raw bytes of the record
	public byte[] createPacketBuffer()
	{
		// Create the line to send
		byte[] typeBytes = makeVarInt(mType);
		// The length varint comes from getLength, so it always matches the number of payload bytes
		// copied after it.
		byte[] lengthBytes = makeVarInt(getLength());
		byte[] packetData = (mData != null) ? mData : new byte[0];
		byte[] packetBuffer = new byte[typeBytes.length + lengthBytes.length + packetData.length];
		System.arraycopy(typeBytes, 0, packetBuffer, 0, typeBytes.length);
		System.arraycopy(lengthBytes, 0, packetBuffer, typeBytes.length, lengthBytes.length);
		System.arraycopy(packetData, 0, packetBuffer, typeBytes.length + lengthBytes.length, packetData.length);
		return packetBuffer;
	}

	/// Gets the raw record contents
	public byte[] getData()
	{
		return mData;
	}

	/// Gets the length of the record contents
	public int getLength()
	{
		return (mData != null) ? mData.length : 0;
	}

	/// Gets the record type
	/// @see RecordType
	public int getType()
	{
		return mType;
	}

	/// Sets the raw record contents
	public void setData(byte[] bytes)
	{
		mData = bytes;
	}
}
