/*
 * Decodes read-string bytes into text. readStringFromBytes picks the decoding by precedence and
 * falls back to escaped US-ASCII when a charset name is rejected. decodeByteByByteWithNonPrintable
 * sets a flag that decodeNonPrintable reads, and readStringFromBytes clears it after each call.
 * Subclasses can replace the charset choice through retrieveCharsetName and post-process text
 * through onDecoded.
 */
package com.solvilio.mobile.barcode.sdk;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class ReadStringDecoder {
    private static final Charset DEFAULT_CHARSET_FROM_SYMBOLOGY = StandardCharsets.UTF_8;

    /**
     * Set when any byte falls outside 32 to 126; cleared at the end of each readStringFromBytes
     * call so it never carries into the next one.
     */
    protected boolean nonPrintableFound = false;

    /**
     * Returns the escaped form only when a non-printable byte exists: 0x41 0x0A gives "A<0xA>",
     * while 0x41 0x42 gives plain "AB".
     */
    private String decodeNonPrintable(byte [] readStringBytes) {
        String ret = decodeByteByByteWithNonPrintable(readStringBytes);
        if (nonPrintableFound) {
            return ret;
        } else {
            return new String(readStringBytes, StandardCharsets.US_ASCII);
        }
    }

    /**
     * Aztec code gets ISO-8859-1; every other symbology, and null, gets UTF-8.
     */
    private String retrieveCharsetNameFromSymbology(Symbology symbology) {
        Charset charset;
        if (symbology != null) {
            switch (symbology) {
                case AZTECCODE:
                    charset = StandardCharsets.ISO_8859_1;
                    break;

                default:
                    charset = DEFAULT_CHARSET_FROM_SYMBOLOGY;
                    break;
            }
        } else {
            charset = DEFAULT_CHARSET_FROM_SYMBOLOGY;
        }
        return charset.toString();
    }

    protected String decodeByteByByteWithNonPrintable(byte [] readStringBytes) {
        StringBuilder sb = new StringBuilder();

        for (byte b : readStringBytes) {
            String s;
            int val = b & 0xFF;
            if (val >= 32 && val < 127) {
                s = String.format("%c", val);
            } else {
                nonPrintableFound = true;
                // Uppercase hex without padding, so 0x0A becomes <0xA> and 0xFF becomes <0xFF>.
                s = String.format("<0x%X>",  val);
            }

            sb.append(s);
        }
        return sb.toString();
    }

    protected String onDecoded(byte [] readStringBytes, String decoded) {
        return decoded;
    }

    String readStringFromBytes(byte[] readStringBytes, ReadStringEncoding stringEncoding, String symbologyEncoding, Symbology symbology) {
        // Null or empty input returns early, without running onDecoded.
        if (readStringBytes == null || readStringBytes.length == 0) {
            return "";
        }

        String res = null;

        try {
            // the hierarchy is as follows:
            // 1. the read string encoding forced by the caller
            // 2. the encoding given in the XML
            // 3. the charset derived from the symbology

            boolean isReadCharEncodingForced = stringEncoding != null && stringEncoding != ReadStringEncoding.AUTO;
            boolean force_US_ASCII_and_show_non_printable = isReadCharEncodingForced && stringEncoding == ReadStringEncoding.US_ASCII_SHOW_NON_PRINTABLE;

            String encodingName = null;
            if (force_US_ASCII_and_show_non_printable) {
                res = decodeNonPrintable(readStringBytes);
            } else if (isReadCharEncodingForced){
                encodingName = stringEncoding.toString();
            } else if (symbologyEncoding == null) {
                encodingName = retrieveCharsetName(readStringBytes, symbology);
            } else {
                encodingName = symbologyEncoding;
            }

            if (res == null) {
                // An unknown or malformed name makes Charset.forName throw a subclass of
                // IllegalArgumentException, which is caught below.
                Charset currentCharset = Charset.forName(encodingName);
                res = new String(readStringBytes, currentCharset);
            }
        } catch (UnsupportedOperationException|IllegalArgumentException e) {
            // Decodes as US-ASCII, escaping bytes only when non-printable ones exist.
            res = decodeNonPrintable(readStringBytes);
        } finally {
            nonPrintableFound = false;
        }

        // Runs on every decoded result, after the flag has been cleared.
        res = onDecoded(readStringBytes, res);

        return res;
    }

    /**
     * Override point; the base version ignores the bytes and uses only the symbology.
     */
    protected String retrieveCharsetName(byte [] readStringBytes, Symbology symbology) {
        return retrieveCharsetNameFromSymbology(symbology);
    }
}
