package com.solvilio.dataman.sdk;

/**
 * Format of the images a reader sends: its value is the one IMAGE.FORMAT takes.
 */
public enum ImageFormat {
    BITMAP(0),
    JPEG(1),
    PNG(2);

    private final int value;

    ImageFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
