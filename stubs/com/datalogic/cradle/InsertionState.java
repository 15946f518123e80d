/*
 * Stand-in for a device vendor's SDK type (not on this machine), as the app's peers use it.
 */
package com.datalogic.cradle;

public class InsertionState {
}
