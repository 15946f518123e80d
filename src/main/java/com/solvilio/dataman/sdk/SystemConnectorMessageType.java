package com.solvilio.dataman.sdk;

/**
 * Represents a set of possible event messages that might be propagated via System Connector
 */
public enum SystemConnectorMessageType {
    /**
     * System connector is successfully connected to peer
     */
    CONNECTED(1),

    /**
     * System connector is successfully read data from device
     */
    READ(2),

    /**
     * System connector is disconnected in a normal way
     */
    DISCONNECTED(3),

    /**
     * System connector is disconnected in a unexpected way
     */
    DISCONNECTED_WITH_ERROR(4),

    /**
     * Data send over system connector not successful
     */
    WRITE_ERROR(5),

    /**
     * MX Connect Device not supported exception occurred
     */
    SECURITY_ERROR(6),

    NO_ACCESSORY_ERROR(7);


    /**
     * Codes are fixed for each constant and differ from ordinal(). For example, CONNECTED has
     * ordinal 0 but code 1.
     */
    private final int code;

    SystemConnectorMessageType(int code) {
        this.code = code;
    }

    /**
     * Codes 1 to 7 map back to their constants, and any other code gives null, so callers must
     * check for it. Example: 4 gives DISCONNECTED_WITH_ERROR, and 0 gives null.
     */
    public static SystemConnectorMessageType messageTypeFromCode(int code) {
        if (code == CONNECTED.code) {
            return CONNECTED;
        }
        if (code == READ.code) {
            return READ;
        }
        if (code == DISCONNECTED.code) {
            return DISCONNECTED;
        }
        if (code == DISCONNECTED_WITH_ERROR.code) {
            return DISCONNECTED_WITH_ERROR;
        }
        if (code == WRITE_ERROR.code) {
            return WRITE_ERROR;
        }
        if (code == SECURITY_ERROR.code) {
            return SECURITY_ERROR;
        }
        if (code == NO_ACCESSORY_ERROR.code) {
            return NO_ACCESSORY_ERROR;
        }
        return null;
    }

    public int getCode() {
        return code;
    }
}
