/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvilio.dataman.sdk;

public class PreviewOption {
}
