package com.solvilio.dataman.sdk;

/**
 * The status code in the brackets of a DMCC response, "||0:<id>[<status>]...". Replies to
 * commands carry NO_ERROR or an error code; unsolicited responses carry the kind of data they
 * bring, whose code is the DATA.RESULT-TYPE bit that asks for it (status events, which no result
 * type asks for, take the next bit). INVALID_STATUS_CODE stands for a code matching none of
 * these; being negative it never comes over the wire.
 */
enum DmccResponseStatusCode {
    NO_ERROR(0),
    INVALID_COMMAND(101),
    INVALID_PARAM_OR_MISSING_FEATURE(102),
    INCORRECT_CHECKSUM(103),
    PARAMETER_REJECTED(104),
    READER_OFFLINE(105),

    READ_STRING(1),
    XML_RESULT(2),
    XML_STATISTICS(4),
    IMAGE(8),
    IMAGE_GRAPHICS(16),
    TRAINIG_RESULT(32),
    CODE_QUALITY_DATA(64),
    STATUS_EVENT(256),

    INVALID_STATUS_CODE(-1);

    private final int value;

    DmccResponseStatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
