package com.solvilio.dataman.sdk.cognamer;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Address helpers shared by the CogNamer records and the discoverers.
 *
 */
public class NetworkUtils {
    /** Reverses the bytes of the array in place (CogNamer stores IPv4 addresses lowest byte first).
     *
     * @param bytes    The bytes to reverse
     */
    public static void swapByteArray(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    /** Converts an IPv4 address held in an int with its first octet in the lowest byte (as WifiInfo reports it).
     *
     * @param address    The address as an int
     * @return The address
     * @throws UnknownHostException Never for four bytes; declared by InetAddress.getByAddress.
     */
    public static InetAddress intToInetAddress(int address) throws UnknownHostException {
        return InetAddress.getByAddress(new byte[] { (byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24) });
    }
}
