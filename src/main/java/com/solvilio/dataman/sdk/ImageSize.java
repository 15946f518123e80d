package com.solvilio.dataman.sdk;

/**
 * Size of the images a reader sends: the image is scaled down by 2 to the power of the value,
 * as IMAGE.SIZE takes it.
 */
public enum ImageSize {
    FULL(0),
    HALF(1),
    QUARTER(2),
    EIGHTH(3);

    private final int value;

    ImageSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
