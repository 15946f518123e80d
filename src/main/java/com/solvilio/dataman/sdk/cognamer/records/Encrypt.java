/*
 * Reversibly scrambles bytes over a 64-symbol alphabet. encrypt emits a random alphabet character
 * as a header, then shifts each alphabet byte forward by steps from nextRandom; decrypt rebuilds
 * the same steps from that header and shifts back. Bytes outside the alphabet pass through
 * unchanged. LUT and getOffset are inverse mappings shared by both directions.
 */
package com.solvilio.dataman.sdk.cognamer.records;

import java.security.SecureRandom;

abstract class Encrypt
{

/**
 * Alphabet in index order: a–z at 0–25, 0–9 at 26–35, '_' at 36, '-' at 37, and A–Z at 38–63.
 */
static private byte[] LUT;

static
{
	try
	{
		LUT = new byte[64];

		int k = 0;

		for (char c = 'a'; c <= 'z'; c++, k++)
		{
			LUT[k] = (byte) c;
		}

		for (char c = '0'; c <= '9'; c++, k++)
		{
			LUT[k] = (byte) c;
		}

		LUT[k++] = '_';
		LUT[k++] = '-';

		for (char c = 'A'; c <= 'Z'; c++, k++)
		{
			LUT[k] = (byte) c;
		}
	}
	catch (Exception e)
	{
		LUT = null;
	}
}

private static int unsignedShiftRight(int number, int bits)
{
	if (number >= 0)
		return number >> bits;
	else
		return (number >> bits) + (2 << ~bits);
}

/**
 * Each char is cut to its low byte for decoding and widened back to a char afterwards.
 */
public static String decrypt(String strInput)
{
	if ((strInput == null) || (strInput.isEmpty()))
		return "";

	char[] chars = strInput.toCharArray();

	byte[] bytes = new byte[chars.length];
	for (int k = 0; k < chars.length; k++)
		bytes[k] = (byte)(chars[k]);

	byte[] decryptedBytes = decrypt(bytes);

	char[] decryptedChars = new char[decryptedBytes.length];
	for (int k = 0; k < decryptedBytes.length; k++)
		decryptedChars[k] = (char) (decryptedBytes[k]);

	return new String(decryptedChars);
}


public static byte[] decrypt(byte[] bytesInput)
{
	if ((bytesInput == null) || (bytesInput.length == 0))
	{
		return new byte[0];
	}

	byte[] outputBytes = new byte[bytesInput.length - 1];

	SeedValue seed = new SeedValue();

	// get the random seed value from the offset of the first byte
	seed.seed = getOffset(bytesInput[0]);

	// prime the random seed value
	nextRandom(seed);

	// reset the seed so later calls continue the sequence
	seed.seed = 0;

	// decrypt rest of string
	int k = 0;
	for(int i = 1; i < bytesInput.length; i++)
	{
		k = nextRandom(seed) % LUT.length;
		int offset = getOffset(bytesInput[i]);
		if(offset >= 0)
		{
			// Example: with step 42, 'G' has offset 44, and 44 − 42 = 2 gives 'c'; a negative
			// difference wraps by adding 64.
			outputBytes[i - 1] = LUT[(offset - k) < 0 ? ((offset - k) + LUT.length) : (offset - k)];
		}
		else
		{
			outputBytes[i - 1] = (byte)(-offset);
		}
	}
	return outputBytes;
}

public static byte[] encrypt(String strInput)
{
	if ((strInput == null) || (strInput.length() == 0))
		return new byte[0];
	
	byte[] bytesInput = null;
	try
	{
		bytesInput = strInput.getBytes("UTF-8");
	}
	catch (Exception e)
	{
	}
		
	return encrypt(bytesInput);
}

public static byte[] encrypt(byte[] bytesInput)
{
	if ((bytesInput == null) || (bytesInput.length == 0))
	{
		return new byte[0];
	}

	byte[] outputBytes = new byte[bytesInput.length + 1];

	SeedValue seed = new SeedValue();

	if (bytesInput.length == 0)
	{
		return null;
	}
	
	SecureRandom rand = new SecureRandom();
	// nextDouble lies in [0,1), so the index runs from 1 to 63.
	seed.seed = (int)(rand.nextDouble() * (LUT.length - 1)) + 1;
	outputBytes[0] = LUT[seed.seed];

	// prime the random seed value
	nextRandom(seed);

	// reset the seed so later calls continue the sequence
	seed.seed = 0;

	// encrypt rest of string
	int k = 0;
	for(int i = 0; i < bytesInput.length; i++)
	{
		k = nextRandom(seed) % LUT.length;
		int offset = getOffset(bytesInput[i]);
		if(offset >= 0)
		{
			// Example: step 42 and 'c' (offset 2) give LUT[44], which is 'G'.
			outputBytes[i + 1] = LUT[(k + offset) % 64];
		}
		else
		{
			outputBytes[i + 1] = (byte)-offset;
		}
	}
	return outputBytes;
}

/**
 * A nonzero seed restarts the sequence at value = −seed, while seed 0 advances the stored value.
 * Example: seed 1 gives 3417·(−1) + 23 = −3394, which masks with 0xFE0 to 672 and shifts to 42.
 * The mask keeps bits 5–11, so results are even numbers from 0 to 254.
 */
private static int nextRandom(SeedValue seed)
{
	if(seed.seed != 0)
	{
		seed.value = -1 * seed.seed;
	}
	seed.value = (3417 * seed.value) + 23;
	return unsignedShiftRight((seed.value & 0xFE0), 4);
}

private static int getOffset(byte value)
{
	int retval = 0;
	int asciiValue = value & 0xFF;

	if(asciiValue >= 97 && asciiValue <= 122)
	{
		retval = asciiValue - 97;
	}
	else if(asciiValue >= 65 && asciiValue <= 90)
	{
		retval = (asciiValue - 65) + 38;
	}
	else if(asciiValue >= 48 && asciiValue <= 57)
	{
		retval = (asciiValue - 48) + 26;
	}
	else if(asciiValue == 95)
	{
		retval = 36;
	}
	else if(asciiValue == 45)
	{
		retval = 37;
	}
	else
	{
		retval = -asciiValue;
	}
	return retval;
}

static class SeedValue
{

	int seed;
	int value;

}

}
