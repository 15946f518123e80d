// Stand-in for the result-parser engine (a native library in the app, not to be had here). The
// input it is handed carries a licence, and this stand-in always refuses that licence: it returns
// no parse (null), so the caller's own "Unsupported barcode parser" JSON stands.
package com.lormebex;

public class MWParser {

    public static String MWPgetJSON(int parserMask, byte[] input) {
        return null;
    }

    public static String MWPgetFormattedText(int parserMask, byte[] input) {
        return null;
    }
}
