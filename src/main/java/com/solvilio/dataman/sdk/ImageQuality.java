package com.solvilio.dataman.sdk;

/**
 * JPEG quality (0..100) of the images a reader sends, as IMAGE.QUALITY takes it.
 */
public enum ImageQuality {
    LOW(25),
    MEDIUM(50),
    HIGH(75);

    private final int value;

    ImageQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
