/*
 * Translates the SDK's own enum values into plain integer codes: one method turns a result parser
 * choice into a mask, and the other turns a symbology into a type number. Both are stateless
 * static lookups, so they can be called in any order, and each falls back to 0 for a constant it
 * does not list.
 */
package com.solvilio.mobile.barcode.sdk;

/**
 * Declared abstract and holding only static members, so it is never instantiated and serves only
 * as a holder for the two lookups.
 */
abstract class MWUtils {

    static int mwParserMaskForParser(ReaderDevice.ResultParser resultParser) {
        int parserMask;

        // Switching on a null parser throws NullPointerException before any case is tried, so
        // callers must pass a value.
        switch (resultParser) {
            // Each named parser gets its own power of two (1, 2, 4, 8, 16, 32), one bit apiece.
            // AUTO's 255 has the lower eight bits all set, so it covers all six.
            case AAMVA:
                parserMask = 8;
                break;

            case GS1:
                parserMask = 1;
                break;

            case IUID:
                parserMask = 2;
                break;

            case ISBT128:
                parserMask = 4;
                break;

            case HIBC:
                parserMask = 16;
                break;

            case SCM:
                parserMask = 32;
                break;

            case AUTO:
                parserMask = 255;
                break;

            default:
                parserMask = 0;
        }

        return parserMask;
    }

    static int mwTypeFromSymbology(Symbology symbology) {
        int mwType;

        // A null symbology throws NullPointerException here, as in the parser lookup.
        switch (symbology) {
            case C39:
            // C39 and C39_CONVERT_TO_C32 fall through to the same type 2, so the conversion choice
            // is not carried by the returned number.
            case C39_CONVERT_TO_C32:
                mwType = 2;
                break;

            case DATAMATRIX:
                mwType = 1;
                break;
            case DATABAR:
                mwType = 3;
                break;

            case C11:
                mwType = 22;
                break;
            case C93:
                mwType = 17;
                break;
            case C25:
                mwType = 16;
                break;
            case MSI:
                mwType = 23;
                break;
            case TELEPEN:
                mwType = 37;
                break;
            case CODABAR:
                mwType = 18;
                break;

            case C128:
                mwType = 11;
                break;
            case UPC_EAN:
                mwType = 10;
                break;

            case PDF417:
                mwType = 12;
                break;
            case MICROPDF417:
                mwType = 34;
                break;

            case DOTCODE:
                mwType = 19;
                break;
            case QR:
                mwType = 13;
                break;
            case AZTECCODE:
                mwType = 14;
                break;
            case MAXICODE:
                mwType = 29;
                break;

            case I2O5:
                mwType = 15;
                break;

            case POSTNET:
                mwType = 30;
                break;
            case PLANET:
                mwType = 31;
                break;
            case FOUR_STATE_AUS:
                mwType = 36;
                break;
            case FOUR_STATE_IMB:
                mwType = 32;
                break;
            case FOUR_STATE_RMC:
                mwType = 33;
                break;

            // Any symbology not listed above maps to 0, the same fallback value the parser lookup
            // uses.
            default:
                mwType = 0;
                break;
        }

        return mwType;
    }
}
