/*
 * Stand-in for a device vendor's SDK type (not on this machine), as the app's peers use it.
 */
package com.datalogic.decode;

public interface PresentationStateListener {
    void onPresentationStateChange(PresentationState state);
}
