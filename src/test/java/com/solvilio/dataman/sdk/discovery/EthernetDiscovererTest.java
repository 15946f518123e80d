package com.solvilio.dataman.sdk.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvilio.dataman.sdk.cognamer.CogNamerDevice;
import com.solvilio.dataman.sdk.cognamer.CogNamerDeviceType;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CogNamerReader;

/** Discovery against the stand-in reader on 127.0.0.2; cognamer.broadcast points the interface broadcast there. */
@RunWith(RobolectricTestRunner.class)
public class EthernetDiscovererTest {
    /**
     * A MAC distinct from the one in CogNamerTest, compared both raw and in its colon-separated
     * form.
     */
    static final byte[] MAC = {0x00, (byte) 0xD0, 0x24, 0x0A, 0x0B, 0x0C};
    private final List<CogNamerDevice> found = new ArrayList<>();
    private InetAddress readerAddress;

    @Before
    public void setUp() throws Exception {
        System.setProperty("cognamer.broadcast", "127.0.0.2");
        readerAddress = InetAddress.getByName("127.0.0.2");
    }

    // The machine's first interface with a broadcast address (the constructor needs one; nothing is sent to it).
    private static NetworkInterface broadcastInterface() throws Exception {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                if (ia.getBroadcast() != null && !ia.getAddress().isLoopbackAddress()) {
                    return ni;
                }
            }
        }
        throw new AssertionError("no interface with a broadcast address");
    }

    private void awaitDevices(int count) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s, stopping as soon as enough devices are found.
        for (int i = 0; i < 250 && found.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private CogNamerReader reader(int type) throws Exception {
        // The reader announces port 1023; the last argument, -1, is not checked by these tests.
        return new CogNamerReader(readerAddress, "line-5", MAC, readerAddress, type, "DM8500", "9Z8Y7X",
                "6.1.0", "Dock reader", 1023, -1);
    }

    @Test
    public void discoveryReportsTheReader() throws Exception {
        try (CogNamerReader reader = reader(CogNamerDeviceType.DM8500)) {
            // The null second argument is passed as is in every test here.
            EthernetDiscoverer discoverer = new EthernetDiscoverer(broadcastInterface(), null, found::add);
            discoverer.startDeviceDiscovery();
            awaitDevices(1);
            discoverer.stopDeviceDiscovery();
        }

        // Reached after the reader is closed by try-with-resources; if discovery found nothing,
        // get(0) fails the test.
        CogNamerDevice device = found.get(0);
        assertEquals("line-5", device.getName());
        assertEquals(readerAddress, device.getIpAddress());
        assertArrayEquals(MAC, device.getMacAddress());
        assertEquals("00:D0:24:0A:0B:0C", device.getMacAddressFormatted());
        assertEquals(CogNamerDeviceType.DM8500, device.getDeviceType());
        assertEquals("DM8500", device.getModelNumber());
        assertEquals("9Z8Y7X", device.getSerialNumber());
        assertEquals("6.1.0", device.getFirmwareVersion());
        assertEquals("Dock reader", device.getSystemDescription());
        assertEquals(1023, device.getPort());
    }

    @Test
    public void filterNeedsEveryBitOfTheDeviceType() throws Exception {
        try (CogNamerReader reader = reader(CogNamerDeviceType.DM8500)) {
            EthernetDiscoverer discoverer = new EthernetDiscoverer(broadcastInterface(), null, found::add);
            // The filter passes a device only when type & filter == filter: 0x505 & 0x503 = 0x501,
            // which is not 0x503, so the DM8500 is held back.
            discoverer.setDeviceFilter(CogNamerDeviceType.DM8100); // 0x503 is not within 0x505
            discoverer.startDeviceDiscovery();
            // Waits until the reader has received the identify, then gives any answer 300 ms to
            // arrive and be processed.
            reader.next(5000);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(found.isEmpty());

            // 0x505 & 0x501 = 0x501, so the same reader now passes the filter.
            discoverer.setDeviceFilter(CogNamerDeviceType.DM200); // 0x501 is
            // A new identify makes the reader answer again, this time under the new filter.
            discoverer.sendIdentifier();
            awaitDevices(1);
            discoverer.stopDeviceDiscovery();
        }
        // Exactly one device: the answer to the first identify stayed filtered out.
        assertEquals(1, found.size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void interfaceWithoutBroadcastAddressIsRefused() throws Exception {
        // The loopback interface has no broadcast address, so the constructor throws
        // IllegalArgumentException.
        new EthernetDiscoverer(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()), null, found::add);
    }
}
