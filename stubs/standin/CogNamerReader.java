/*
 * Stand-in for a network reader's naming-protocol side (CogNamer, UDP port 1069), on loopback only. It binds a
 * loopback address such as 127.0.0.2 on port 1069 (beside CogNamer's wildcard socket on the same port; both set
 * SO_REUSEADDR and Linux hands a datagram to the socket bound to its exact address), keeps every packet it
 * receives for the caller to take, and answers each identify request with a hello packet built by the project's
 * own HelloPacket from the values it was started with.
 */
package standin;

import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.CommandType;
import com.solvilio.dataman.sdk.cognamer.packets.HelloPacket;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord.NetworkSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CogNamerReader implements AutoCloseable {
    private final DatagramSocket socket;
    private final BlockingQueue<CogNamerPacket> received = new LinkedBlockingQueue<>();
    private final int type;
    private final String name, model, serial, firmware, description;
    private final InetAddress ip;
    private final byte[] mac;
    private final long telnetPort, httpPort;

    /** Binds loopbackAddress:1069 and starts answering; the other values go into every hello (ports -1: left out). */
    public CogNamerReader(InetAddress loopbackAddress, String name, byte[] mac, InetAddress ip, int type, String model,
                          String serial, String firmware, String description, long telnetPort, long httpPort)
            throws IOException {
        if (!loopbackAddress.isLoopbackAddress()) {
            throw new IllegalArgumentException("loopback only: " + loopbackAddress);
        }
        this.name = name;
        this.mac = mac;
        this.ip = ip;
        this.type = type;
        this.model = model;
        this.serial = serial;
        this.firmware = firmware;
        this.description = description;
        this.telnetPort = telnetPort;
        this.httpPort = httpPort;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(loopbackAddress, 1069));
        Thread thread = new Thread(this::serve, "CogNamerReader");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
        try {
            while (true) {
                datagram.setLength(buffer.length);
                socket.receive(datagram);
                CogNamerPacket packet = CogNamerPacket.fromBytes(datagram.getData(), datagram.getLength());
                if (packet == null) {
                    continue;
                }
                received.add(packet);
                if (packet.getCommand() == CommandType.IDENTIFY && datagram.getAddress().isLoopbackAddress()) {
                    byte[] hello = new HelloPacket(type, model, description, firmware, serial, name, ip, mac,
                            new NetworkSettings(), telnetPort, httpPort).createPacketBuffer();
                    socket.send(new DatagramPacket(hello, hello.length, datagram.getSocketAddress()));
                }
            }
        } catch (IOException closed) {
            // close() ends the loop
        }
    }

    /** The next packet received (in arrival order), or null after timeoutMillis. */
    public CogNamerPacket next(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        socket.close();
    }
}
