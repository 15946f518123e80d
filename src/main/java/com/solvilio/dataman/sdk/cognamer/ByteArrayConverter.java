package com.solvilio.dataman.sdk.cognamer;

/** Converts between unsigned integers and their little-endian bytes, as the CogNamer wire format stores them.
 *
 */
class ByteArrayConverter {
    static byte[] getBytes16(long value) {
        return new byte[] { (byte) value, (byte) (value >> 8) };
    }

    static byte[] getBytes32(long value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    // Each element is one byte as InputStream.read returns it (0 to 255), lowest byte first.
    static long toUInt16(int[] bytes) {
        return bytes[0] | (bytes[1] << 8);
    }

    static long toUInt32(int[] bytes) {
        return (bytes[0] | (bytes[1] << 8) | (bytes[2] << 16) | ((long) bytes[3] << 24));
    }
}
