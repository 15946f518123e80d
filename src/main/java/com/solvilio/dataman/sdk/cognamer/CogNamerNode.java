package com.solvilio.dataman.sdk.cognamer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/** Represents data that is being sent or received in a specified CogNamer packet.
 *
 */
public abstract class CogNamerNode {
    private static Charset mUtf8Charset = Charset.forName("UTF-8");

    /**
     * The layout is a varint byte count followed by the UTF-8 bytes. For example, "A" becomes
     * {0x01, 0x41}.
     */
    protected static byte[] makeString(String string) {
        byte[] stringData = string.getBytes(mUtf8Charset);
        // The length prefix counts the encoded bytes, as readString expects.
        byte[] stringLength = makeVarInt(stringData.length);
        byte[] result;

        result = new byte[stringLength.length + stringData.length];
        System.arraycopy(stringLength, 0, result, 0, stringLength.length);
        System.arraycopy(stringData, 0, result, stringLength.length, stringData.length);

        return result;
    }

    protected static byte[] makeU16(long value) {
        return ByteArrayConverter.getBytes16(value);
    }

    protected static byte[] makeU32(long value) {
        return ByteArrayConverter.getBytes32(value);
    }

    protected static byte[] makeU8(byte value) {
        byte[] result = new byte[1];
        result[0] = value;
        return result;
    }

    /**
     * Base-128 varint, low 7 bits first, with the high bit set on every byte except the last. For
     * example, 300 needs 9 bits, so ceil(9/7) gives 2 bytes: 300 % 128 = 44, plus 128 gives 0xAC,
     * then 300 / 128 = 2, giving {0xAC, 0x02}. Zero and negative values encode as one zero byte.
     */
    protected static byte[] makeVarInt(int value) {
        byte[] result;
        int totalBits = 0;
        int tempValue;

        if (value < 1) {
            return new byte[1];
        }

        tempValue = value;

        while (tempValue > 0) {
            tempValue = tempValue >>> 1;
            totalBits++;
        }

        result = new byte[(int) Math.ceil(totalBits / 7.0d)];

        int i = 0;

        while (value > 0x7f) {
            result[i] = (byte) (value % 128);
            result[i] += 128;
            value /= 128;
            i++;
        }

        result[i] = (byte) value;

        return result;
    }

    /**
     * A negative length is rejected. If the stream ends early, the bytes read so far are returned
     * instead of an error.
     */
    protected static String readString(InputStream stream, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid string length: " + length);
        }

        // Read in chunks so that the buffer only grows with the data actually present in the stream.
        ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 1024));
        byte[] chunk = new byte[Math.min(length, 1024)];
        int remaining = length;

        while (remaining > 0) {
            int count = stream.read(chunk, 0, Math.min(remaining, chunk.length));

            if (count == -1) {
                break;
            }

            data.write(chunk, 0, count);
            remaining -= count;
        }

        if (data.size() == 0) {
            return "";
        }

        return new String(data.toByteArray(), mUtf8Charset);
    }

    /**
     * A truncated field reads as 0, so callers cannot tell it apart from a real zero.
     */
    protected static long readU16(InputStream stream) throws IOException {
        // If we don't have enough data for a u16 field then this packet is invalid.
        int[] data = new int[2];

        data[0] = stream.read();
        data[1] = stream.read();

        if (data[0] == -1 || data[1] == -1) {
            return 0;
        }

        return ByteArrayConverter.toUInt16(data);
    }

    protected static long readU32(InputStream stream) throws IOException {
        // If we don't have enough data for a u32 field then this packet is invalid.
        int[] data = new int[4];

        data[0] = stream.read();
        data[1] = stream.read();
        data[2] = stream.read();
        data[3] = stream.read();

        if (data[0] == -1 || data[1] == -1 || data[2] == -1 || data[3] == -1) {
            return 0;
        }

        return ByteArrayConverter.toUInt32(data);
    }

    protected static long readU8(InputStream stream) throws IOException {
        // If we don't have enough data for a u8 field then this packet is invalid.
        int data = stream.read();

        if (data == -1) {
            return 0;
        }

        return data;
    }

    /**
     * This is the inverse of makeVarInt: {0xAC, 0x02} gives (0xAC - 128) * 1 + 2 * 128 = 300. If
     * the stream ends partway through, the result is 0 and the partial value is discarded.
     */
    protected static long readVarInt(InputStream stream) throws IOException {
        int tempValue;
        long byteVal;
        long totalValue = 0;
        long zeroBase = 0;

        while (true) {
            tempValue = stream.read();

            if (tempValue == -1) {
                return 0;
            }

            if (tempValue <= 0x7F) {
                byteVal = tempValue;
                totalValue = totalValue + (byteVal * (long) Math.pow(128, zeroBase));
                break;
            }

            tempValue -= 128;

            byteVal = tempValue;

            totalValue = totalValue + (byteVal * (long) Math.pow(128, zeroBase));

            zeroBase++;
        }

        return totalValue;
    }
}
