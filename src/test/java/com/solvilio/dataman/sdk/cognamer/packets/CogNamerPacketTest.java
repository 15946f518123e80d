/*
 * Builds CogNamer packets both from classes and byte by byte, and parses them with fromBytes. A
 * packet is a nine-byte header of magic "CGNM", version, flags, command, error and record length,
 * followed by records of type, length and payload. Known commands parse to their own packet class,
 * an unknown command parses to a plain CogNamerPacket, and a wrong magic or version yields null. A
 * Hello packet is read into a CogNamerDevice to check each field it carries.
 */
package com.solvilio.dataman.sdk.cognamer.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvilio.dataman.sdk.cognamer.CogNamerDevice;
import com.solvilio.dataman.sdk.cognamer.records.DeviceTypeRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord.NetworkSettings;

import java.net.InetAddress;

import org.junit.Test;

public class CogNamerPacketTest {
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void handWrittenHelloBecomesADevice() throws Exception {
        byte[] wire = bytes('C', 'G', 'N', 'M', 4, 0, 1, 0, 63,    // magic, version, flags, HELLO, error, length
                32, 4, 0x03, 0x05, 0, 0,                           // device type 1283
                34, 3, 2, 'd', 'm',                                // host name
                35, 4, 7, 2, 0, 192,                               // IP address 192.0.2.7
                33, 6, 0x00, 0xD0, 0x24, 1, 2, 3,                  // MAC address
                37, 7, 6, 'D', 'M', '8', '1', '0', '0',            // model number
                43, 9, 6, 't', 'e', 'l', 'n', 'e', 't', 23, 0,     // services: telnet 23
                36, 16, 0, 0, 255, 255, 255, 1, 2, 0, 192, 0, 0, 0, 0, 2, 'l', 'n'); // static; mask, gateway, DNS, domain

        CogNamerPacket packet = CogNamerPacket.fromBytes(wire, wire.length);
        // The header's length counts the record bytes only: 6 + 5 + 6 + 8 + 9 + 11 + 18 = 63.
        assertEquals(63, packet.getLength());
        CogNamerDevice device = new CogNamerDevice((HelloPacket) packet);
        // The device type bytes 0x03, 0x05, 0, 0 read little-endian as 0x0503 = 1283.
        assertEquals(1283, device.getDeviceType());
        assertEquals("dm", device.getName());
        assertEquals(InetAddress.getByName("192.0.2.7"), device.getIpAddress());
        assertEquals("00:D0:24:01:02:03", device.getMacAddressFormatted());
        assertEquals("DM8100", device.getModelNumber());
        // The port comes from the services record's telnet entry, 23 stored as 23, 0.
        assertEquals(23, device.getPort());
        assertFalse(device.isDhcpEnabled());
        assertEquals(InetAddress.getByName("255.255.255.0"), device.getSubnetMask());
        assertEquals(InetAddress.getByName("192.0.2.1"), device.getDefaultGateway());
        assertEquals("ln", device.getDomain());
    }

    @Test
    public void headerIsWrittenAndChecked() {
        CogNamerPacket identify = new IdentifyPacket();
        identify.getRecords().add(new DeviceTypeRecord(1280));
        byte[] wire = identify.createPacketBuffer();
        // Command 2 with a record length of 6, which is one device-type record: type 32, length 4
        // and 1280 = 0x0500 lowest byte first.
        assertArrayEquals(bytes('C', 'G', 'N', 'M', 4, 0, 2, 0, 6, 32, 4, 0x00, 0x05, 0, 0), wire);
        assertTrue(CogNamerPacket.fromBytes(wire, wire.length) instanceof IdentifyPacket);

        // Byte 6 is the command byte; record parsing does not depend on the command being known.
        wire[6] = 77; // unknown command: a plain packet that keeps its command and records
        CogNamerPacket unknown = CogNamerPacket.fromBytes(wire, wire.length);
        assertEquals(CogNamerPacket.class, unknown.getClass());
        assertEquals(77, unknown.getCommand());
        assertEquals(1, unknown.getRecords().size());
        // Byte 4 is the version; 3 is refused, and the next line restores 4 so that only the magic
        // is wrong in the last check.
        wire[4] = 3; // version
        assertNull(CogNamerPacket.fromBytes(wire, wire.length));
        wire[4] = 4;
        wire[0] = 'X'; // magic
        assertNull(CogNamerPacket.fromBytes(wire, wire.length));
    }

    @Test
    public void helloWithALongDescriptionIsBuilt() throws Exception {
        // 32 characters repeated 20 times, more than a single byte can count, so the round trip
        // checks that a long record length is written and read back.
        String description = "Line 3 reader, packing station, ".repeat(20); // 640 bytes
        byte[] wire = new HelloPacket(1283, "DM8100", description, "5.7.1", "1A2B3C", "dm", InetAddress.getByName("192.0.2.7"),
                bytes(0x00, 0xD0, 0x24, 1, 2, 3), new NetworkSettings(), 23, 80).createPacketBuffer();
        assertEquals(description, new CogNamerDevice((HelloPacket) CogNamerPacket.fromBytes(wire, wire.length)).getSystemDescription());
    }
}
