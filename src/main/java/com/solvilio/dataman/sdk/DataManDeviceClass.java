package com.solvilio.dataman.sdk;

/**
 * The kind of device a DataManSystem talks to, given by its connector.
 */
public enum DataManDeviceClass {
    MX,
    PhoneCamera,
    Network
}
