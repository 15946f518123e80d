package com.solvilio.dataman.sdk;

/**
 * The state of a system connector; open() and close() move it through Closed, Opening, Open and
 * Closing in that order.
 */
public enum SystemConnectorState {
    Closed,
    Opening,
    Open,
    Closing
}
