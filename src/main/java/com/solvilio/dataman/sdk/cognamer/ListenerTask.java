/*
 * Runs the receive loop for a CogNamerListener on its executor thread: each datagram is parsed
 * into a CogNamerPacket, filtered, and passed to the listener's current callback together with the
 * sender's address and port. The task reads the listener's socket, local address, logger and
 * volatile callback field directly rather than copying them. The loop ends only when receive
 * throws, which happens when the socket is closed; shutting down the executor alone does not
 * interrupt a running task.
 */
package com.solvilio.dataman.sdk.cognamer;

import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.CommandType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/** Represents the task for listening for incoming packets.
 *
 */
class ListenerTask implements Runnable {
    final CogNamerListener listener;

    ListenerTask(CogNamerListener listener) {
        this.listener = listener;
    }

    private void processIncomingData(DatagramPacket datagramPacket) {
        // getLength limits parsing to the bytes actually received rather than the whole buffer; a
        // null result means the bytes did not form a packet, and it is dropped.
        CogNamerPacket packet = CogNamerPacket.fromBytes(datagramPacket.getData(), datagramPacket.getLength());

        if (packet == null) {
            return;
        }

        // Packets of other commands are ignored when they come from the local address.
        if (packet.getCommand() != CommandType.IDENTIFY &&
            packet.getCommand() != CommandType.FLASH &&
            packet.getCommand() != CommandType.RESTART &&
            packet.getCommand() != CommandType.IP_ASSIGN) {
            if (listener.mIpAddress.equals(datagramPacket.getAddress())) {
                return;
            }
        }

        try {
            // The callback is read once at delivery time, so it may already be null after stop.
            CogNamerListener.OnCogNamerPacketArrivedListener callback = listener.mOnCogNamerPacketArrivedListener;
            if (callback != null) {
                callback.onCogNamerPacketArrived(packet, new InetSocketAddress(datagramPacket.getAddress(), datagramPacket.getPort()));
            }
        } catch (Exception e) {
            // A callback that throws is only logged, so one faulty handler does not end the
            // receive loop.
            if (listener.mLogger != null) {
                listener.mLogger.log("processIncomingData", "Exception occurred in CogNamerPacketArrived event.", e);
            }
        }
    }

    @Override
    public void run() {
        // Datagrams longer than 1024 bytes are truncated to this size by receive before parsing.
        byte[] buffer = new byte[1024];
        DatagramPacket receivedPacket = new DatagramPacket(buffer, buffer.length);

        while (true) {
            try {
                listener.mListenerSocket.receive(receivedPacket);
            } catch (SocketException ignored) {
                break;
            } catch (IOException e) {
                if (listener.mLogger != null) {
                    listener.mLogger.log("ListenerTask.run()", "Packet receive has failed", e);
                }
                break;
            }

            if (receivedPacket.getAddress().isAnyLocalAddress()) {
                continue;
            }

            try {
                processIncomingData(receivedPacket);
            } catch (Exception e) {
                if (listener.mLogger != null) {
                    listener.mLogger.log("ListenerTask.run()", "Invalid packet received", e);
                }
            }
        }
    }
}
