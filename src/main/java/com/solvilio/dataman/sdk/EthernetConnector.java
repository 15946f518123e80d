package com.solvilio.dataman.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * This SystemConnector is used to communicate with the device using an ethernet connection
 * over TCP.
 */

class EthernetConnector extends AbstractSystemConnector {
    private InetAddress mAddress;
    private int mPort;
    private Socket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;

    /**
     * Creates a new instance of connector to a TCP server with the specific address
     * using port 23.
     *
     * @param address The TCP server address.
     */
    EthernetConnector(InetAddress address) {
        // The default is port 23, the standard Telnet port.
        this(address,23);
    }

    /**
     * Creates a new instance of connector to a TCP server with the specific address and port.
     *
     * @param address The TCP server address.
     * @param port The TCP server port number.
     */
    EthernetConnector(InetAddress address, int port) {
        mAddress = address;
        mPort = port;
    }

    @Override
    protected int connectImpl(int connectionTimeout) throws IOException {
        long connectionStartTime = System.currentTimeMillis();

        mSocket = new Socket();
        // The timeout is in milliseconds, and 0 waits indefinitely. If connect fails, mSocket
        // stays assigned, so disconnectImpl still closes it.
        mSocket.connect(new InetSocketAddress(mAddress, mPort), connectionTimeout);
        mInputStream = mSocket.getInputStream();
        mOutputStream = mSocket.getOutputStream();

        long connectionEndTime = System.currentTimeMillis();
        // Wall-clock time covering the connect and stream setup, in milliseconds. The int cast
        // holds for spans under about 24 days.
        int measuredTime = (int) (connectionEndTime - connectionStartTime);

        log( "EthernetConnector.connectImpl", String.format("TCP connection opened to %s:%d", mAddress.toString(), mPort));

        return measuredTime;
    }

    @Override
    protected void disconnectImpl() throws IOException {
        if (mInputStream != null) {
            mInputStream.close();
            mInputStream = null;
        }

        if (mOutputStream != null) {
            mOutputStream.close();
            mOutputStream = null;
        }

        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    @Override
    protected int readImpl(byte[] buffer, int offset, int length, int timeout) {
        log("EthernetConnector.readImpl","Reading with timeout" + timeout + "...");
        try {
            // The timeout is in milliseconds. A value of 0 blocks until data, end of stream or
            // close.
            mSocket.setSoTimeout(timeout);

            // May return fewer bytes than requested, and returns -1 at end of stream.
            return mInputStream.read(buffer, offset, length);
        } catch (InterruptedIOException ex) {
            if (connectionState != SystemConnectorState.Closed) {
                //Timed out
                log("EthernetConnector.readImpl", "Operation timed out.");
                return 0;
            }
        } catch (Exception ex) {

            // A failure after Closed comes from the socket being shut by disconnect, so it is not
            // logged.
            if (connectionState != SystemConnectorState.Closed) {
                log("EthernetConnector.readImpl", "Exception occured: " + ex.getMessage());
            }

        } finally {
            try {
                // Restores blocking reads for later callers. Errors are ignored because the socket
                // may already be closed or null.
                mSocket.setSoTimeout(0);
            } catch (Exception ex) {
            }
        }

        return -1;
    }

    @Override
    protected void writeImpl(byte[] buffer, int offset, int count) throws IOException {

        mOutputStream.write(buffer, offset, count);

    }
}
