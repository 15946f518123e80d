/*
 * Strips an optional seven-character ECI tag from the front of read-string bytes and uses it to
 * pick the charset for the rest. The tag is found by decoding the bytes as US-ASCII and matching
 * the first seven characters against a fixed table from tag to charset name. readStringFromBytes
 * then hands the remaining bytes to the base decoder, and retrieveCharsetName lets the tag's
 * charset take precedence over the base class's own choice.
 */
package com.solvilio.mobile.barcode.sdk;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Decoder of read strings that may start with an ECI header.
 */
class MXReadStringDecoder extends ReadStringDecoder {

    /**
     * US-ASCII decodes one byte to one character, so character index 7 in the decoded string lines
     * up with byte index 7 in the array.
     */
    private static final Charset ECI_INFO_CHARSET = StandardCharsets.US_ASCII;
    /**
     * Keys are a backslash followed by six digits, seven characters in all. Several keys share a
     * charset, as "\\000000" and "\\000002" both give IBM437. Values are passed on as plain
     * charset-name strings.
     */
    private static final Map eciCharsetMap = new HashMap() {{

        put("\\000000", "IBM437");
        put("\\000002", "IBM437");
        put("\\000001", StandardCharsets.ISO_8859_1.name());
        put("\\000003", StandardCharsets.ISO_8859_1.name());
        put("\\000004", "ISO-8859-2");
        put("\\000005", "ISO-8859-3");
        put("\\000006", "ISO-8859-4");
        put("\\000007", "ISO-8859-5");
        put("\\000008", "ISO-8859-6");
        put("\\000009", "ISO-8859-7");
        put("\\000010", "ISO-8859-8");
        put("\\000011", "ISO-8859-9");
        put("\\000012", "ISO-8859-10");
        put("\\000013", "ISO-8859-11");
        put("\\000015", "ISO-8859-13");
        put("\\000016", "ISO-8859-14");
        put("\\000017", "ISO-8859-15");
        put("\\000018", "ISO-8859-16");
        put("\\000020", "Shift_JIS");
        put("\\000021", "Windows-1250");
        put("\\000022", "Windows-1251");
        put("\\000023", "Windows-1252");
        put("\\000024", "Windows-1256");
        put("\\000025", StandardCharsets.UTF_16.name());
        put("\\000026", StandardCharsets.UTF_8.name());
        put("\\000027", StandardCharsets.US_ASCII.name());
        put("\\000028", "Big-5");
        put("\\000029", "GB18030");
        put("\\000030", "EUC-KR");
    }};

    private boolean isEciInfoPresent(byte[] readStringData) {
        String readStringContainingEciTag = new String(readStringData, ECI_INFO_CHARSET);

        // More than seven characters are required, so input that is only a tag with nothing after
        // it is not treated as tagged and goes to the base decoder whole.
        if (readStringContainingEciTag.length() > 7) {
            String possibleEciTag = readStringContainingEciTag.substring(0, 7);
            return eciCharsetMap.containsKey(possibleEciTag);
        }
        return false;
    }

    private String retrieveCharsetNameFromResultBytes(byte[] readStringData) {
        String charsetName = null;
        String resultString = new String(readStringData, ECI_INFO_CHARSET);

        // Returns null for input of seven bytes or fewer, or whose first seven characters are not
        // a known tag. retrieveCharsetName takes that null as the cue to ask the base class.
        if (resultString.length() > 7) {
            String possibleEciTag = resultString.substring(0, 7);
            charsetName = (String) eciCharsetMap.get(possibleEciTag);
        }

        return charsetName;
    }

    /**
     * The tag is 7 ASCII bytes whatever charset it names, so it is cut from the bytes before the
     * rest is decoded; the charset it names comes after a forced one and the XML's.
     */
    @Override
    String readStringFromBytes(byte[] resultData, ReadStringEncoding stringEncoding, String symbologyEncoding, Symbology symbology) {
        if (isEciInfoPresent(resultData)) {
            // The tag's length, 7, is the cut point. For ten bytes "\\000026" followed by "ABC",
            // only "ABC" is decoded, using the caller's symbologyEncoding if it is non-null and
            // otherwise the tag's charset, here UTF-8.
            return super.readStringFromBytes(Arrays.copyOfRange(resultData, "\\000000".length(), resultData.length), stringEncoding,
                    symbologyEncoding != null ? symbologyEncoding : retrieveCharsetNameFromResultBytes(resultData), symbology);
        } else {
            return super.readStringFromBytes(resultData, stringEncoding, symbologyEncoding, symbology);
        }
    }

    @Override
    protected String retrieveCharsetName(byte[] readStringData, Symbology symbology) {
        // The tag is checked first even when the base class could find a charset, so a tagged read
        // gets its tag's charset from this method.
        String charsetName = retrieveCharsetNameFromResultBytes(readStringData);
        if (charsetName == null) {
            charsetName = super.retrieveCharsetName(readStringData, symbology);
        }
        return charsetName;
    }
}
