/*
 * Checks the byte-level helpers CogNamer builds on: base-128 varints written low seven-bit group
 * first with the top bit set on every byte but the last, unsigned little-endian 16- and 32-bit
 * integers, and NetworkUtils' int-to-address conversion. Input that ends before a value is
 * complete reads as 0 rather than throwing.
 */
package com.solvilio.dataman.sdk.cognamer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.junit.Test;

public class CogNamerNodeTest {
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Narrowing keeps the low eight bits, so 0xAC is stored as the byte -84 with the same
            // bit pattern.
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static ByteArrayInputStream in(int... values) {
        return new ByteArrayInputStream(bytes(values));
    }

    @Test
    public void varIntIsBase128LowGroupFirst() throws IOException {
        assertArrayEquals(bytes(0x00), CogNamerNode.makeVarInt(0));
        assertArrayEquals(bytes(0x7F), CogNamerNode.makeVarInt(127));
        assertArrayEquals(bytes(0x80, 0x01), CogNamerNode.makeVarInt(128));
        // 300 is binary 1_0010_1100: its low seven bits are 0x2C, plus the continuation bit gives
        // 0xAC; 300 >> 7 = 2 gives the final 0x02.
        assertArrayEquals(bytes(0xAC, 0x02), CogNamerNode.makeVarInt(300));
        assertEquals(300, CogNamerNode.readVarInt(in(0xAC, 0x02)));
        // Three full groups: 0x7F + (0x7F << 7) + (0x7F << 14) = 2^21 - 1 = 2097151.
        assertEquals(2097151, CogNamerNode.readVarInt(in(0xFF, 0xFF, 0x7F)));
        assertEquals(0, CogNamerNode.readVarInt(in(0xAC))); // the stream ends inside the value
    }

    @Test
    public void integersAreLittleEndianAndUnsigned() throws IOException {
        // 1280 is 0x0500, so its low byte 0x00 comes first.
        assertArrayEquals(bytes(0x00, 0x05), CogNamerNode.makeU16(1280));
        assertArrayEquals(bytes(0x04, 0x03, 0x02, 0x01), CogNamerNode.makeU32(0x01020304L));
        assertEquals(0xFFFE, CogNamerNode.readU16(in(0xFE, 0xFF)));
        assertEquals(0xFFFFFFFEL, CogNamerNode.readU32(in(0xFE, 0xFF, 0xFF, 0xFF)));
        assertEquals(0, CogNamerNode.readU32(in(0x01, 0x02, 0x03))); // truncated
        // WifiInfo's int holds the first octet in its lowest byte
        assertEquals(InetAddress.getByName("192.168.1.20"), NetworkUtils.intToInetAddress(0x1401A8C0));
    }
}
