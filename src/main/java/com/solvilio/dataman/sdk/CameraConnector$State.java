package com.solvilio.dataman.sdk;

/**
 * Connector state: stopped, preview only, or decoding.
 */
public enum CameraConnector$State {
    STOPPED,
    PREVIEW,
    DECODING;

    private CameraConnector$State() {
    }
}
