package com.solvilio.dataman.sdk.cognamer;

import com.solvilio.dataman.sdk.Logger;
import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Defines the CogNamer Listener entry point where packets can be received from CogNamer enabled cameras.
 *
 */
public class CogNamerListener {
    MulticastSocket mListenerSocket;
    volatile OnCogNamerPacketArrivedListener mOnCogNamerPacketArrivedListener;
    InetAddress mIpAddress;
    Logger mLogger;
    private ExecutorService mListenerExecutor;

    /** Defines the on CognamerPacket arrived event
     *
     */
    public interface OnCogNamerPacketArrivedListener {
        /** Called when a CogNamerPacket is received.
         *
         * @param packet  The received packet
         * @param address The address the packet was sent from
         */
        void onCogNamerPacketArrived(CogNamerPacket packet, InetSocketAddress address);
    }

    /** Creates a new instance based on a specified MulticastSocket.
     *
     * @param listenerSocket Multicast Socket used to intialize this object
     */
    public CogNamerListener(MulticastSocket listenerSocket) {
        mListenerSocket = listenerSocket;
        // The local address is read once here; ListenerTask compares senders against it.
        mIpAddress = listenerSocket.getLocalAddress();
    }

    /** Sets the logger to the specified logger. A null logger (no logging) is valid.
     *
     * @param logger The new logger, or null for no logging.
     */
    public void setLogger(Logger logger) {
        mLogger = logger;
    }

    /** Starts listening for packets from cameras.
     *
     * @param onCogNamerPacketArrivedListener The listener that will be called whenever a new packet arrives from a camera, null if no listener.
     */
    public void start(OnCogNamerPacketArrivedListener onCogNamerPacketArrivedListener) {
        // While an executor is running, a second start does nothing, and the callback passed to it
        // is ignored.
        if (mListenerExecutor == null || mListenerExecutor.isShutdown()) {
            mOnCogNamerPacketArrivedListener = onCogNamerPacketArrivedListener;
            try {
                mListenerExecutor = Executors.newSingleThreadExecutor();
                mListenerExecutor.execute(new ListenerTask(this));
            } catch (Exception e) {
                // If the task cannot be submitted, the callback is cleared so no callback is left
                // registered without a running receive loop.
                mOnCogNamerPacketArrivedListener = null;
            }
        }
    }

    /** Stops listening for packets from cameras.
     *
     */
    public void stop() {
        // shutdown does not interrupt a receive that is already blocked; the loop ends when the
        // socket is closed. Clearing the callback stops deliveries even before that.
        if (mListenerExecutor != null) {
            mListenerExecutor.shutdown();
        }
        mOnCogNamerPacketArrivedListener = null;
    }
}
