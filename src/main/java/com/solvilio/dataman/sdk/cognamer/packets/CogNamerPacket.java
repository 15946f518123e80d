package com.solvilio.dataman.sdk.cognamer.packets;

import com.solvilio.dataman.sdk.cognamer.CogNamerNode;
import com.solvilio.dataman.sdk.cognamer.records.CogNamerRecord;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class CogNamerPacket extends CogNamerNode
{
	protected int mCommand;
	protected int mError;
	protected int mFlags;
	protected int mLength;

	// Member Variables
	ArrayList mRecordsInternal = new ArrayList<CogNamerRecord>();

	/// Constructs an empty packet
	CogNamerPacket()
	{
		mCommand = 0;
		mFlags = 0;
		mError = 0;
	}

	/// Converts a byte buffer to a cognamer packet
	/// @param buffer			The byte buffer
	/// @param length			Max length of the byte buffer
	public static CogNamerPacket fromBytes(byte[] buffer, int length)
	{
		ByteArrayInputStream stream = new ByteArrayInputStream(buffer, 0, length);
		CogNamerPacket packetObj;
		int flags;
		int command;

		// Get the cognamer header
		try
		{
			if (readU32(stream) != 0x4D4E4743) return null;
			if (readU8(stream) != 0x04) return null;
			flags = (int)readU8(stream);
			command = (int)readVarInt(stream);
		}
		catch (Exception e)
		{
			return null;
		}

		// Find the right packet object
		switch (command)
		{
			case CommandType.BOOTUP:
				packetObj = new BootupPacket();
				break;
			case CommandType.FACTORY_RESET:
				packetObj = new FactoryResetPacket();
				break;
			case CommandType.FLASH:
				packetObj = new FlashPacket();
				break;
			case CommandType.HELLO:
				packetObj = new HelloPacket();
				break;
			case CommandType.IDENTIFY:
				packetObj = new IdentifyPacket();
				break;
			case CommandType.IP_ASSIGN:
				packetObj = new IpAssignPacket();
				break;
			case CommandType.GET_ATTRIBUTE:
				packetObj = new GetAttributePacket();
				break;
			case CommandType.NOOP:
				packetObj = new NoopPacket();
				break;
			case CommandType.QUERY_CACHE:
				packetObj = new QueryCachePacket();
				break;
			case CommandType.RESET_PASSWORD:
				packetObj = new ResetPasswordPacket();
				break;
			case CommandType.RESTART:
				packetObj = new RestartPacket();
				break;
			case CommandType.SET_ATTRIBUTE:
				packetObj = new SetAttributePacket();
				break;
			default:
				packetObj = new CogNamerPacket();
				packetObj.mCommand = command;
				break;
		}
		packetObj.mFlags = flags;

		// Read the error number
		try
		{
			packetObj.mError = (int)readVarInt(stream);
		}
		catch (Exception e)
		{
			return null;
		}

		// Get the packet length
		try
		{
			packetObj.mLength = (int)readVarInt(stream);
		}
		catch (Exception e)
		{
			return null;
		}

		// Read records from the data
		try
		{
			while (stream.available() > 0)
			{
				CogNamerRecord recordObj = CogNamerRecord.fromStream(stream);
				if (recordObj != null)
				{
					packetObj.mRecordsInternal.add(recordObj);
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return packetObj;
	}

	/// Builds the raw bytes of the packet
	public byte[] createPacketBuffer()
	{
		// Build the header and collect the records
		byte[] headerBuffer = new byte[] { (byte)'C', (byte)'G', (byte)'N', (byte)'M', (byte)0x04, (byte)mFlags, (byte)mCommand, (byte)mError };
		byte[] recordBuffer = new byte[512];
		int recordLength = 0;
		for(Iterator i = mRecordsInternal.iterator(); i.hasNext();)
		{
			CogNamerRecord obj = (CogNamerRecord)i.next();
			byte[] objBuffer = obj.createPacketBuffer();
			if (recordLength + objBuffer.length > recordBuffer.length) recordBuffer = Arrays.copyOf(recordBuffer, recordLength + objBuffer.length);
			System.arraycopy(objBuffer, 0, recordBuffer, recordLength, objBuffer.length);
			recordLength += objBuffer.length;
		}
		byte[] buffer = new byte[recordLength];
		System.arraycopy(recordBuffer, 0, buffer, 0, recordLength);
		
		// Construct the final packet
		byte[] packetBuffer;
		byte[] lengthBuffer = makeVarInt(recordLength);
		packetBuffer = new byte[headerBuffer.length + lengthBuffer.length + recordLength];
		System.arraycopy(headerBuffer, 0, packetBuffer, 0, headerBuffer.length);
		System.arraycopy(lengthBuffer, 0, packetBuffer, headerBuffer.length, lengthBuffer.length);
		System.arraycopy(buffer, 0, packetBuffer, headerBuffer.length + lengthBuffer.length, buffer.length);
		return packetBuffer;
	}

	/// Gets the command code for the packet
	/// @see CommandType
	public int getCommand()
	{
		return mCommand;
	}

	/// Gets the error code for the packet
	/// @see ErrorCode
	public int getError()
	{
		return mError;
	}

	/// Gets the flags for the packet
	/// @see FlagType
	public int getFlags()
	{
		return mFlags;
	}

	/// Gets the length of the record data section
	public int getLength()
	{
		return mLength;
	}

	/// The records associated with the packet
	/// @see CogNamerRecord
	public ArrayList getRecords()
	{
		return mRecordsInternal;
	}

	/// Specifies the error number for the packet
	/// @see ErrorCode
	public void setError(int error)
	{
		mError = error;
	}

	/// Specifies the flag associated with the packet
	/// @see FlagType
	public void setFlags(int flags)
	{
		mFlags = flags;
	}
}
