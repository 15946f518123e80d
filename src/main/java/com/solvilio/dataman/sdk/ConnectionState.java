package com.solvilio.dataman.sdk;

/**
 * The connection state of a DataManSystem.
 */
public enum ConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting
}
