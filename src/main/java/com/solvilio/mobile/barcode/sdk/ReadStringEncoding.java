package com.solvilio.mobile.barcode.sdk;

/**
 * The charset read strings are decoded with. AUTO takes it from the result (the XML's
 * encoding, an ECI tag or the symbology); US_ASCII_SHOW_NON_PRINTABLE shows bytes outside
 * 32..126 as &lt;0xNN&gt;; every other member forces a charset, and its toString() is that
 * charset's name.
 */
public enum ReadStringEncoding {
    AUTO(null),
    US_ASCII_SHOW_NON_PRINTABLE(null),
    US_ASCII("US-ASCII"),
    ISO_8859_1("ISO-8859-1"),
    UTF_8("UTF-8");

    private final String charsetName;

    ReadStringEncoding(String charsetName) {
        this.charsetName = charsetName;
    }

    @Override
    public String toString() {
        return charsetName != null ? charsetName : name();
    }
}
