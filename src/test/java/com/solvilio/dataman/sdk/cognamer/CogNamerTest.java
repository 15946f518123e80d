/*
 * Exercises CogNamer's send methods against a CogNamerReader bound to 127.0.0.2. Each test sends
 * one command, takes the packet the reader received within 5 s, and checks its command and its
 * records in order; the identify test also checks the Hello answer that reaches CogNamer's
 * callback. setUp sets the cognamer.broadcast property before either side is built, so broadcasts
 * reach the reader's address, and tearDown closes CogNamer and the reader after each test.
 */
package com.solvilio.dataman.sdk.cognamer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.CommandType;
import com.solvilio.dataman.sdk.cognamer.packets.HelloPacket;
import com.solvilio.dataman.sdk.cognamer.records.CredentialsRecord;
import com.solvilio.dataman.sdk.cognamer.records.DeviceTypeRecord;
import com.solvilio.dataman.sdk.cognamer.records.HostNameRecord;
import com.solvilio.dataman.sdk.cognamer.records.IpAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord.NetworkSettings;

import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CogNamerReader;

/** The CogNamer jobs against the stand-in reader on 127.0.0.2; the broadcasts are pointed there too. */
@RunWith(RobolectricTestRunner.class)
public class CogNamerTest {
    /**
     * The MAC the reader reports and that the addressed commands carry; compared byte for byte in
     * the records.
     */
    static final byte[] MAC = {0x00, (byte) 0xD0, 0x24, 0x01, 0x02, 0x03};
    /**
     * Filled by CogNamer's callback; a blocking queue lets the test wait for an answer with a
     * timeout instead of sleeping.
     */
    private final BlockingQueue<CogNamerPacket> arrived = new LinkedBlockingQueue<>();
    private CogNamerReader reader;
    private CogNamer cogNamer;
    private InetAddress readerAddress;

    @Before
    public void setUp() throws Exception {
        // The property must be set before CogNamer is constructed, since the test relies on it
        // when CogNamer sends.
        System.setProperty("cognamer.broadcast", "127.0.0.2");
        readerAddress = InetAddress.getByName("127.0.0.2");
        // Name, MAC, address, device type, model, serial, firmware, description and ports for the
        // reader to announce in its Hello.
        reader = new CogNamerReader(readerAddress, "line-3", MAC, readerAddress, CogNamerDeviceType.DM8100,
                "DM8100", "1A2B3C", "5.7.1", "Line 3 reader", 23, 80);
        // The callback receives the packet and its sender address; only the packet is kept.
        cogNamer = new CogNamer((packet, address) -> arrived.add(packet));
    }

    @After
    public void tearDown() {
        cogNamer.close();
        reader.close();
    }

    /**
     * Waits up to 5000 ms for the reader's next packet and fails unless its command is the
     * expected one.
     */
    private CogNamerPacket receivedByReader(int command) throws InterruptedException {
        CogNamerPacket packet = reader.next(5000);
        assertEquals(command, packet.getCommand());
        return packet;
    }

    @Test
    public void identifyOneAddressIsAnsweredWithHello() throws Exception {
        cogNamer.sendIdentifier(readerAddress);

        CogNamerPacket request = receivedByReader(CommandType.IDENTIFY);
        // Sending to one address still puts a device-type record first, set to Unknown.
        assertEquals(CogNamerDeviceType.Unknown, ((DeviceTypeRecord) request.getRecords().get(0)).getDeviceType());
        // Waits up to 5 s for the reader's Hello and reads it as a device; the name and address
        // come from the reader's constructor arguments.
        CogNamerDevice device = new CogNamerDevice((HelloPacket) arrived.poll(5, TimeUnit.SECONDS));
        assertEquals("line-3", device.getName());
        assertEquals(readerAddress, device.getIpAddress());
    }

    @Test
    public void ipAssignCarriesAddressSettingsNameAndCredentials() throws Exception {
        NetworkSettings settings = new NetworkSettings();
        settings.setDhcpBased(false);
        settings.setSubnetMask(InetAddress.getByName("255.255.255.0"));
        settings.setGateway(InetAddress.getByName("192.0.2.1"));
        settings.setDomain("plant.example");
        // The user name is passed as null and the password as "s3cret".
        cogNamer.sendIpAssign(MAC, InetAddress.getByName("192.0.2.50"), settings, "line-4", null, "s3cret");

        // Records go out in a fixed order: MAC, IP address, network settings, host name,
        // credentials.
        CogNamerPacket packet = receivedByReader(CommandType.IP_ASSIGN);
        assertArrayEquals(MAC, ((MacAddressRecord) packet.getRecords().get(0)).getMacAddress());
        assertEquals(InetAddress.getByName("192.0.2.50"), ((IpAddressRecord) packet.getRecords().get(1)).getAddress());
        NetworkSettings sent = ((NetworkSettingsRecord) packet.getRecords().get(2)).getNetworkSettings();
        assertFalse(sent.isDhcpBased());
        assertEquals(InetAddress.getByName("255.255.255.0"), sent.getSubnetMask());
        assertEquals(InetAddress.getByName("192.0.2.1"), sent.getGateway());
        assertEquals("plant.example", sent.getDomain());
        assertEquals("line-4", ((HostNameRecord) packet.getRecords().get(3)).getHostName());
        CredentialsRecord credentials = (CredentialsRecord) packet.getRecords().get(4);
        // The null user name was sent as "admin".
        assertEquals("admin", credentials.getUserName());
        assertEquals("s3cret", credentials.getPassword());
    }

    @Test
    public void restartCarriesMacAndCredentials() throws Exception {
        cogNamer.sendReboot(MAC, "operator", "pw-1");

        // A restart carries the MAC first, then the credentials with the given user name and
        // password.
        CogNamerPacket packet = receivedByReader(CommandType.RESTART);
        assertArrayEquals(MAC, ((MacAddressRecord) packet.getRecords().get(0)).getMacAddress());
        assertEquals("operator", ((CredentialsRecord) packet.getRecords().get(1)).getUserName());
        assertEquals("pw-1", ((CredentialsRecord) packet.getRecords().get(1)).getPassword());
    }

    @Test
    public void flashCarriesMac() throws Exception {
        cogNamer.sendFlash(MAC);

        CogNamerPacket packet = receivedByReader(CommandType.FLASH);
        assertArrayEquals(MAC, ((MacAddressRecord) packet.getRecords().get(0)).getMacAddress());
    }

    @Test
    public void listenerStoppedBeforeStartingDoesNotThrow() throws Exception {
        // Port 0 binds an ephemeral port; try-with-resources closes the socket after stop() has
        // been called on a listener that never started.
        try (MulticastSocket socket = new MulticastSocket(0)) {
            new CogNamerListener(socket).stop();
        }
    }
}
