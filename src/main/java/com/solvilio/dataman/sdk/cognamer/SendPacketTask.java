/*
 * Sends one CogNamer packet on the shared CogNamer socket to UDP port 1069 of the given address.
 * Tasks run on CogNamer's single-thread send executor, so packets go out one at a time in the
 * order they were queued.
 */
package com.solvilio.dataman.sdk.cognamer;

import android.os.Build;

import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Represents the task for sending a packet to a particular IP address.
 *
 */
class SendPacketTask implements Runnable {
    private CogNamerPacket mPacket;
    private InetAddress mAddress;
    final CogNamer cogNamer;

    public SendPacketTask(CogNamer cogNamer, CogNamerPacket packet, InetAddress address) {
        this.cogNamer = cogNamer;
        mPacket = packet;
        mAddress = address;
    }

    // Treats the address as broadcast when any of its bytes is 0xff.
    private boolean isBroadcastAddress(InetAddress addr) {
        for (byte b : mAddress.getAddress()) {
            if (b == (byte)0xff) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        try {
            byte[] sendBuffer = mPacket.createPacketBuffer();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                cogNamer.mCognamerSocket.setBroadcast(isBroadcastAddress(mAddress));
            }
            cogNamer.mCognamerSocket.send(new DatagramPacket(sendBuffer, sendBuffer.length, new InetSocketAddress(mAddress, 1069)));
        } catch (Exception e) {
            // Failures are logged when a logger is set and otherwise discarded; nothing is
            // reported to the caller.
            if (cogNamer.mLogger != null) {
                cogNamer.mLogger.log("SendPacketTask.run()", "Error sending datagram packet", e);
            }
        }
    }
}
