/*
 * Empty class with only a no-argument constructor; it holds no state.
 */
package com.solvilio.dataman.sdk;

public class CameraMode {

    public CameraMode() {
    }
}
