package com.solvilio.dataman.sdk;

/**
 * Direction of a binary data transfer reported to OnBinaryDataTransferProgressListener.
 */
public enum TransferDirection {
    Incoming
}
