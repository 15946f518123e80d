package com.solvilio.mobile.barcode.sdk;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The charset each decoder picks: forced, then the XML's, then (MX) the ECI tag, then the symbology's. */
public class ReadStringDecoderTest {
    private static final byte[] G_UE = {'G', (byte) 0xFC}; // "Gü" in ISO-8859-1, not UTF-8

    private static byte[] bytes(String ascii, byte... rest) {
        byte[] head = ascii.getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[head.length + rest.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(rest, 0, all, head.length, rest.length);
        return all;
    }

    @Test
    public void theForcedEncodingThenTheXmlsThenTheSymbologysIsUsed() {
        ReadStringDecoder decoder = new ReadStringDecoder();
        assertEquals("", decoder.readStringFromBytes(new byte[0], ReadStringEncoding.AUTO, null, Symbology.QR));
        assertEquals("Gü", decoder.readStringFromBytes(G_UE, ReadStringEncoding.AUTO, null, Symbology.AZTECCODE));
        assertEquals("G\uFFFD", decoder.readStringFromBytes(G_UE, ReadStringEncoding.AUTO, null, Symbology.QR));
        assertEquals("G\uFFFD", decoder.readStringFromBytes(G_UE, null, null, null));
        assertEquals("Gü", decoder.readStringFromBytes(G_UE, ReadStringEncoding.AUTO, "ISO-8859-1", Symbology.QR));
        assertEquals("G\uFFFD", decoder.readStringFromBytes(G_UE, ReadStringEncoding.UTF_8, "ISO-8859-1", Symbology.AZTECCODE));
        assertEquals("Gü", decoder.readStringFromBytes(G_UE, ReadStringEncoding.ISO_8859_1, "UTF-8", Symbology.QR));
        assertEquals("G\uFFFD", decoder.readStringFromBytes(G_UE, ReadStringEncoding.US_ASCII, null, Symbology.AZTECCODE));
        // bytes outside 32..126 shown as <0xNN>; an unknown charset name falls back to that
        assertEquals("G<0xFC><0xA>", decoder.readStringFromBytes(bytes("G", (byte) 0xFC, (byte) 10),
                ReadStringEncoding.US_ASCII_SHOW_NON_PRINTABLE, null, Symbology.QR));
        assertEquals("G<0xFC>", decoder.readStringFromBytes(G_UE, ReadStringEncoding.AUTO, "no-such-charset", Symbology.QR));
        assertEquals("Gx", decoder.readStringFromBytes(bytes("Gx"), ReadStringEncoding.AUTO, "no-such-charset", Symbology.QR));
        // only the MX decoder reads an ECI tag
        assertEquals("\\000003Gü", decoder.readStringFromBytes(bytes("\\000003", G_UE), ReadStringEncoding.AUTO, null, Symbology.AZTECCODE));
    }

    @Test
    public void theMxDecoderTakesTheEciTagsCharsetAfterTheForcedAndTheXmls() {
        ReadStringDecoder decoder = new MXReadStringDecoder();
        assertEquals("Gü", decoder.readStringFromBytes(bytes("\\000003", G_UE), ReadStringEncoding.AUTO, null, Symbology.QR));
        assertEquals("Grüße", decoder.readStringFromBytes(bytes("\\000026", "Grüße".getBytes(StandardCharsets.UTF_8)),
                ReadStringEncoding.AUTO, null, Symbology.AZTECCODE));
        assertEquals("OK", decoder.readStringFromBytes(bytes("\\000025", (byte) 0, (byte) 'O', (byte) 0, (byte) 'K'),
                ReadStringEncoding.AUTO, null, Symbology.QR));
        // the XML's or a forced encoding comes first; the tag is cut all the same
        assertEquals("G\uFFFD", decoder.readStringFromBytes(bytes("\\000003", G_UE), ReadStringEncoding.AUTO, "UTF-8", Symbology.QR));
        assertEquals("G<0xFC>", decoder.readStringFromBytes(bytes("\\000003", G_UE),
                ReadStringEncoding.US_ASCII_SHOW_NON_PRINTABLE, null, Symbology.QR));
        // an unlisted code is no tag, and a tag with nothing after it is left as it is
        assertEquals("\\000014Gü", decoder.readStringFromBytes(bytes("\\000014", G_UE), ReadStringEncoding.AUTO, null, Symbology.AZTECCODE));
        assertEquals("\\000026", decoder.readStringFromBytes(bytes("\\000026"), ReadStringEncoding.AUTO, null, Symbology.QR));
        assertEquals("Gü", decoder.readStringFromBytes(G_UE, ReadStringEncoding.AUTO, null, Symbology.AZTECCODE));
    }
}
