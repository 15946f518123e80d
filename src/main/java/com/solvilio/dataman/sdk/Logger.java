package com.solvilio.dataman.sdk;

/**
 * The Logger interface: the SDK's classes report what they do, and the traffic of a connection, to the
 * logger that the caller sets on them. Callers check {@link #isEnabled()} first.
 */
public interface Logger {
    boolean isEnabled();

    void log(String tag, String message);

    void log(String tag, String message, Exception e);

    void logTraffic(int sessionId, boolean inbound, byte[] data, int offset, int length);

    int getNextUniqueSessionId();
}
