package com.solvilio.dataman.sdk.cognamer.records;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/// A username/password combination: the user name as makeString writes it, then the password
/// encoded with Encrypt, prefixed by its varint byte count
public class CredentialsRecord extends CogNamerRecord
{
	CredentialsRecord()
	{
		mType = RecordType.CREDENTIALS;
	}

	/// Constructs a record carrying the credentials
	/// @param userName			The user name
	/// @param password			The password, encoded before it is sent
	public CredentialsRecord(String userName, String password)
	{
		this();
		byte[] secret = Encrypt.encrypt(password);
		LinkedList<Byte> buffer = new LinkedList<Byte>();
		addBytes(buffer, makeString(userName));
		addBytes(buffer, makeVarInt(secret.length));
		addBytes(buffer, secret);
		mData = getBytes(buffer);
	}

	/// Gets the user name (the receiving device's view)
	public String getUserName()
	{
		return read(false);
	}

	/// Gets the password, decoded (the receiving device's view)
	public String getPassword()
	{
		return read(true);
	}

	private String read(boolean password)
	{
		ByteArrayInputStream stream = new ByteArrayInputStream(mData);
		try
		{
			String userName = readString(stream, (int)readVarInt(stream));
			if (!password)
			{
				return userName;
			}
			byte[] secret = new byte[(int)readVarInt(stream)];
			stream.read(secret, 0, secret.length);
			return new String(Encrypt.decrypt(secret), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
