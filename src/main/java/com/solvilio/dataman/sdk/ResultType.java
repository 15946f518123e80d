package com.solvilio.dataman.sdk;

/**
 * Result types a reader is asked to send. Each value is one bit; the set is sent as their sum in
 * SET DATA.RESULT-TYPE.
 */
public enum ResultType {
    NONE(0),
    READ_STRING(1),
    READ_XML(2),
    XML_STATISTICS(4),
    IMAGE(8),
    IMAGE_GRAPHICS(16),
    TRAINING_RESULTS(32),
    CODE_QUALITY_DATA(64),
    XML_CONTENT(128);

    private final int value;

    ResultType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
