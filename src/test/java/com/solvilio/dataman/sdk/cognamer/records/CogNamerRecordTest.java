/*
 * Round-trips each CogNamer record type through createPacketBuffer and CogNamerRecord.fromStream,
 * and checks the exact bytes for several encodings. Records whose payload is too short or
 * malformed still parse into their record class, with 0 or null in place of the value, and an
 * unknown type keeps its raw payload. The wire helper writes a record and parses the bytes
 * straight back.
 */
package com.solvilio.dataman.sdk.cognamer.records;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CogNamerRecordTest {
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static CogNamerRecord parse(byte[] wire) {
        return CogNamerRecord.fromStream(new ByteArrayInputStream(wire));
    }

    private static CogNamerRecord wire(CogNamerRecord record) {
        return parse(record.createPacketBuffer());
    }

    @Test
    public void eachEncodingSurvivesTheWire() throws Exception {
        // string: type, length, then the string's byte count and UTF-8
        assertArrayEquals(bytes(34, 4, 3, 'Z', 0xC3, 0xBC), new HostNameRecord("Zü").createPacketBuffer());
        assertEquals("Zü", ((HostNameRecord) wire(new HostNameRecord("Zü"))).getHostName());
        // integer: unsigned 32 bits, lowest byte first
        assertArrayEquals(bytes(32, 4, 0x03, 0x05, 0, 0), new DeviceTypeRecord(1283).createPacketBuffer());
        assertEquals(1283, ((DeviceTypeRecord) wire(new DeviceTypeRecord(1283))).getDeviceType());
        // IPv4 address: reversed
        InetAddress ip = InetAddress.getByName("192.0.2.7");
        assertArrayEquals(bytes(35, 4, 7, 2, 0, 192), new IpAddressRecord(ip).createPacketBuffer());
        assertEquals(ip, ((IpAddressRecord) wire(new IpAddressRecord(ip))).getAddress());
        // MAC address: raw bytes
        byte[] mac = bytes(0x00, 0xD0, 0x24, 1, 2, 3);
        assertArrayEquals(mac, ((MacAddressRecord) wire(new MacAddressRecord(mac))).getMacAddress());
        // services: name and 16-bit port per entry
        Map<String, Long> services = new HashMap<>();
        services.put("telnet", 23L);
        services.put("http", 8080L);
        assertEquals(services, ((ServicesRecord) wire(new ServicesRecord(services))).getServices());
        // credentials: user name as a string, the password encoded
        CredentialsRecord credentials = (CredentialsRecord) wire(new CredentialsRecord("admin", "s3cret"));
        assertEquals("admin", credentials.getUserName());
        assertEquals("s3cret", credentials.getPassword());
        // The first 6 matches the user name written as a string: one count byte plus the five
        // bytes of "admin".
        assertEquals(6 + 1 + 7, credentials.getLength());
        // ISO-8859-1 maps every byte to one character, so this search covers all the payload
        // bytes.
        assertFalse(new String(credentials.getData(), StandardCharsets.ISO_8859_1).contains("s3cret"));
        // A null password reads back as the empty string.
        assertEquals("", ((CredentialsRecord) wire(new CredentialsRecord("admin", null))).getPassword());
    }

    @Test
    public void malformedRecordsDegrade() {
        // The record declares only two bytes, too few for a 32-bit value, so the device type reads
        // as 0.
        assertEquals(0, ((DeviceTypeRecord) parse(bytes(32, 2, 0x03, 0x05))).getDeviceType()); // too short
        // Three bytes cannot form an IPv4 address, so the address is null.
        assertNull(((IpAddressRecord) parse(bytes(35, 3, 7, 2, 0))).getAddress());
        // The varint FF FF FF FF 0F sets 4 × 7 + 4 = 32 low bits, which as an int is -1, and the
        // services map is left null.
        assertNull(((ServicesRecord) parse(bytes(43, 5, 0xFF, 0xFF, 0xFF, 0xFF, 0x0F))).getServices()); // length -1
        // Type 99 is not a known record type, so a plain record keeps the type and its one payload
        // byte.
        CogNamerRecord unknown = parse(bytes(99, 1, 0x2A));
        assertEquals(99, unknown.getType());
        assertArrayEquals(bytes(0x2A), unknown.getData());
        assertEquals(RecordType.NONE, parse(bytes()).getType()); // the end of the stream reads as an empty record
    }
}
