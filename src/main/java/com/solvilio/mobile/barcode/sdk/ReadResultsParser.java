/*
 * Converts a ComplexResult from a reader into ReadResults. parse uses the first READ_XML simple
 * result and streams it through parseReadXml; without one, it wraps the first READ_STRING text as
 * a single result. parseReadXml creates one ReadResult per result tag and fills it from the tags
 * inside general. It attaches image data and graphics found by image_id among the simple results,
 * and decodes the base64 full string with a ReadStringDecoder. When a result parser other than
 * NONE is chosen, each read string is packed, AES-encrypted, hex-encoded and passed to MWParser
 * for JSON and formatted text. The private helpers read fields that parse sets first, so parse is
 * the entry call.
 */
package com.solvilio.mobile.barcode.sdk;

import android.util.Base64;

import com.solvilio.dataman.sdk.DataManDeviceClass;
import com.solvilio.dataman.sdk.ResultType;
import com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult;
import com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult;
import com.lormebex.MWParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for {@link ReadResults}.
 */
final class ReadResultsParser {
    /**
     * A default read string encoding
     */
    public static final ReadStringEncoding DEFAULT_READ_STRING_ENCODING = ReadStringEncoding.AUTO;

    /**
     * Every ReadResult created while parsing, in start-tag order; parse creates a new list on each
     * call and passes it to the returned ReadResults.
     */
    private ArrayList results;
    /**
     * Stays AUTO unless parse receives a non-null default encoding.
     */
    private ReadStringEncoding readerReadStringEncoding = DEFAULT_READ_STRING_ENCODING;
    private ComplexResult complexResult;
    private ReaderDevice.ResultParser parser;
    /**
     * Chosen in parse by device class; parseReadXml uses it to turn full_string bytes into text.
     */
    private ReadStringDecoder readStringDecoder;


    /**
     * Called from parseReadXml only when a parser other than NONE is set and full_string bytes
     * exist. The JSON is always set on the result, but the parsed text is set only when encryption
     * produced output.
     */
    private void applyParserToReadResult(ReadResult readResult, byte[] encKey, byte[] ivKey,  byte[] readStringArray, boolean readStringIsGS1) {
        String jsonParsed = "";
        String encrypted;

        // The numeric type is written into the meta data as two hex digits by encryptForParser.
        int type = MWUtils.mwTypeFromSymbology(readResult.getSymbology());

        // The whole array is encrypted, so its length doubles as the size argument.
        encrypted = encryptForParser(readStringArray, readStringArray.length, type, readStringIsGS1, "LICENSE_KEY_PLACEHOLDER", "MWP002", "|", encKey, ivKey);

        // An empty string means encryptForParser failed before producing hex. Both MWParser calls
        // are then skipped, and the fallback JSON below is stored.
        if (!encrypted.equals("")) {
            jsonParsed = MWParser.MWPgetJSON(MWUtils.mwParserMaskForParser(parser), encrypted.getBytes());
            String formattedParsed = MWParser.MWPgetFormattedText(MWUtils.mwParserMaskForParser(parser), encrypted.getBytes());
            readResult.setParsedText(formattedParsed);
        }

        // A null or empty reply is replaced by a fixed failure JSON with error code -1, so the
        // parsed JSON on a result is never null or empty after this method.
        if ((jsonParsed == null) || ("".equals(jsonParsed))) {
            jsonParsed = "{\n" +
                    "    \"Parser\":    \"Unknown\",\n" +
                    "    \"Version\":   \"Unkown\",\n" +
                    "    \"Status\":    \"Failed\",\n" +
                    "    \"Error\":    {\n" +
                    "        \"ErrorMessage\":    \"Unsupported barcode parser.\",\n" +
                    "        \"ErrorCode\":    -1\n" +
                    "    }\n" +
                    "}";
        }

        readResult.setParsedJSON(jsonParsed);
    }

    /**
     * Builds a buffer from a 4-byte length, a one-byte 0x08 field, the license plus meta data, and
     * the read string. It encrypts the buffer with AES in CBC mode and returns the ciphertext as
     * uppercase hex with two digits per byte, or an empty string if any step throws.
     */
    private String encryptForParser(byte[] readStringBuffer,
                           int readStringBufferSize,
                           int codeTypeEnc,
                           boolean isGS1Encoded,
                           String license,
                           String parserMetaData,
                           String delimiter,
                           byte[] encKey,
                           byte[] ivKey
    ) {
        String strReadString = "";

        byte[] keyPartOne = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
        // The key is encKey followed by 14 bytes; with the 2-byte part from parse that makes 16
        // bytes, an AES-128 key length.
        byte[] key = new byte[encKey.length + keyPartOne.length];
        System.arraycopy(encKey,0,key,0, encKey.length);
        System.arraycopy(keyPartOne,0,key,encKey.length, keyPartOne.length);

        byte[] iPartOne = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
        // Built like the key, so the 2-byte part from parse becomes the 16 bytes CBC needs for its
        // IV.
        byte[] ivSpec = new byte[ivKey.length + iPartOne.length];
        System.arraycopy(ivKey,0,ivSpec,0, ivKey.length);
        System.arraycopy(iPartOne,0,ivSpec,ivKey.length, iPartOne.length);

        // little-endian length prefix
        int lineBufSize = readStringBufferSize + 12;
        byte[] lengthBytes = new byte[4];

        for (int b = 0; b < 4; b++)
        {
            // Byte b takes bits 8b to 8b+7 of the value. Example: a 20-byte read string gives 32,
            // stored as 0x20, 0x00, 0x00, 0x00.
            byte v = (byte)((lineBufSize >> 0) >> (b * 8) & 0xff);
            lengthBytes[b] = v;
        }

        // Only the low byte of the type is kept, so types above 255 wrap.
        byte[] rsTypeBytes = {(byte) (codeTypeEnc & 0xFF)};

        //rsTypeBytes
        String mwType = "";
        // Runs once, turning the type byte into two uppercase hex digits: type 10 gives "0A" and
        // type 200 gives "C8".
        for (int b = 0; b < 1; b++)
        {
            short val = (short) (rsTypeBytes[b] & 0x000000FF);
            String tmpHexStr = Integer.toHexString(val);
            tmpHexStr = tmpHexStr.toUpperCase();
            if (tmpHexStr.length() == 1)
            {
                tmpHexStr = "0" + tmpHexStr;
            }
            mwType += tmpHexStr;
        }

        try
        {
            //to be encrypted
            //8 - RAW field
            byte[] rawFieldBuf = new byte[1];
            rawFieldBuf[0] = 0x08;

            //Parser meta data
            String parserMetaDataAndEncodingInfo = parserMetaData + delimiter + mwType + delimiter + (isGS1Encoded ? 1:0)+ delimiter;

            // Prefix the license key
            String licenseAndParserMetaDataAndEncodingInfo = license + parserMetaDataAndEncodingInfo;
            // Encoded with the platform default charset. With type 10 and GS1 set, the text is the
            // license followed by "MWP002|0A|1|".
            byte[] licenseAndParserMetaDataAndEncodingInfoBuf = licenseAndParserMetaDataAndEncodingInfo.getBytes();

            // This is the exact size of the four parts, so the copies below fill the buffer
            // without gaps. Example: 4 + 1 + 40 + 20 = 65 bytes for a 40-byte license-and-meta
            // text and a 20-byte read string.
            int inlineDataLength = 4 + rawFieldBuf.length + licenseAndParserMetaDataAndEncodingInfoBuf.length + readStringBufferSize;

            // reserve space
            byte[] inlineData = new byte[inlineDataLength];// alloc buffer

            // copy the read data
            int ptr = 0;
            // Each copy advances ptr by what it wrote, so the parts lie back to back: length,
            // 0x08, license and meta data, read string.
            System.arraycopy(lengthBytes, 0, inlineData, ptr, lengthBytes.length);
            ptr += lengthBytes.length;
            System.arraycopy(rawFieldBuf, 0, inlineData, ptr, rawFieldBuf.length);
            ptr += rawFieldBuf.length;
            System.arraycopy(licenseAndParserMetaDataAndEncodingInfoBuf, 0, inlineData, ptr, licenseAndParserMetaDataAndEncodingInfoBuf.length);
            ptr += licenseAndParserMetaDataAndEncodingInfoBuf.length;
            System.arraycopy(readStringBuffer, 0, inlineData, ptr, readStringBufferSize);

            // PKCS7 padding always pads to a multiple of 16 bytes, so the 65-byte example encrypts
            // to 80 bytes, which is 160 hex digits.
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(ivSpec));

            byte[] encryptedReadString = cipher.doFinal(inlineData);

            int resArray[] = new int[encryptedReadString.length];

            // Masking with 0xff maps signed bytes to 0 to 255. A single hex digit gets a leading
            // zero, so every byte yields exactly two characters.
            for (int i = 0; i < encryptedReadString.length; i++)
            {
                resArray[i] = encryptedReadString[i] & 0xff;
                String tmpHexString = Integer.toHexString(resArray[i]).toUpperCase();
                if (tmpHexString.length() == 1)
                {
                    tmpHexString = "0" + tmpHexString;
                }
                strReadString += tmpHexString;
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }

        // Exceptions are only printed, so the caller sees an empty string instead of an error.
        return strReadString;
    }

    /**
     * Scans the simple results and returns the first whose type and id both match, or null if none
     * does.
     */
    private SimpleResult findSimpleResultByTypeAndId(ResultType type, int id) {
        SimpleResult simpleResult = null;
        for (Iterator it = complexResult.getSimpleResults().iterator(); it.hasNext();) {
            SimpleResult sr = (SimpleResult) it.next();
            if (sr.getResultId().getType().equals(type) && sr.getResultId().getResultId() == id) {
                simpleResult = sr;
                break;
            }
        }
        return simpleResult;
    }

    /**
     * Collects every simple result of the given type in iteration order; an empty list means there
     * is none.
     */
    private List findSimpleResultsByType(ResultType type) {
        List simpleResults = new ArrayList();
        for (Iterator it = complexResult.getSimpleResults().iterator(); it.hasNext();) {
            SimpleResult sr = (SimpleResult) it.next();
            if (sr.getResultId().getType().equals(type)) {
                simpleResults.add(sr);
            }
        }
        return simpleResults;
    }

    /**
     * Reads the first READ_STRING simple result as XML and returns the text of the id nested in
     * result, decode and symbol, from the result whose own id equals readStringID. It returns null
     * when nothing matches, no READ_STRING exists or parsing throws.
     */
    private String getSymbolIDFromReadString(int readStringID) {
        String symbolId = null;
        List readStrings = findSimpleResultsByType(ResultType.READ_STRING);
        if (readStrings.size() > 0) {
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // Only the first READ_STRING result is searched, even if several exist.
                parser.setInput(new StringReader(((SimpleResult) readStrings.get(0)).getDataAsString()));

                int eventType = parser.getEventType();
                boolean isCurrentResultID = false;
                boolean isResultID = false;
                boolean isDecode = false;
                boolean isSymbol = false;
                boolean isSymbolID = false;
                boolean matchingResultID = false;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if ("result".equals(tag)) {
                            isResultID = true;
                        }
                        else if ("id".equals(tag) && isResultID) {
                            // The tag name id has two roles: inside decode and symbol it is the
                            // symbol id, and elsewhere within result it is the result's own id.
                            if (isDecode && isSymbol) {
                                isSymbolID = true;
                            } else {
                                isCurrentResultID = true;
                            }
                        }
                        else if ("decode".equals(tag) && isResultID) {
                            isDecode = true;
                        }
                        else if ("symbol".equals(tag) && isResultID && isDecode) {
                            isSymbol = true;
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        String tag = parser.getName();
                        if ("result".equals(tag)) {
                            isResultID = false;
                        }
                        else if ("id".equals(tag) && isResultID) {
                            if (isDecode && isSymbol) {
                                isSymbolID = false;
                            } else {
                                isCurrentResultID = false;
                            }
                        }
                        else if ("decode".equals(tag) && isResultID) {
                            isDecode = false;
                        }
                        else if ("symbol".equals(tag) && isResultID && isDecode) {
                            isSymbol = false;
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (isResultID && isCurrentResultID) {
                            try {
                                // A non-numeric id is printed and leaves the previous match state
                                // unchanged.
                                matchingResultID = (readStringID == Integer.valueOf(parser.getText()));
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Example: with readStringID 2, the symbol id of a result with id 1 is
                        // passed over, and the symbol id of the result with id 2 is returned.
                        if (isResultID && isDecode && isSymbol && isSymbolID && matchingResultID) {
                            symbolId = parser.getText();
                            // The loop stops at the first matching symbol id.
                            break;
                        }
                    }
                    eventType = parser.next();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return symbolId;
    }

    /**
     * Compares the symbol id with the single identifier that marks GS1 data for the given
     * symbology; any symbology outside the five listed gives false.
     */
    private boolean isGS1Symbology(Symbology symbology, String symbolId) {
        String gs1SymbolId;
        if (symbology == Symbology.C128) {
            gs1SymbolId = "]C1";
        } else if (symbology == Symbology.DATAMATRIX) {
            gs1SymbolId = "]d2";
        } else if (symbology == Symbology.QR) {
            gs1SymbolId = "]Q3";
        } else if (symbology == Symbology.DOTCODE) {
            gs1SymbolId = "]J1";
        } else if (symbology == Symbology.DATABAR) {
            gs1SymbolId = "]e0";
        } else {
            return false;
        }

        // The match is exact and case-sensitive: for C128, "]C1" gives true, while "]C0" or "]c1"
        // give false.
        return gs1SymbolId.equals(symbolId);
    }

    /**
     * Walks the read XML once and creates one ReadResult per result tag. Values found inside
     * general are stored on the current result when general closes, and nested results also get
     * their own XML rebuilt from the parser events.
     */
    private void parseReadXml(String readXml, byte[] encKey, byte[] ivKey) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(readXml));

        String fullStringEncoding = null;
        byte[] fullStringBytes = null;
        // True while inside a nested result, so its tags and text are copied into xmlSB.
        boolean isResultTag = false;
        String currentTag = null;
        String currentEncoding = null;
        String symbology = null;
        ReadResult currentResult = null;
        ReadResult firstResult = null;
        // The isGS1 text of the current general block: null when the tag is absent, and "1" means
        // GS1.
        String isGs1String = null;
        boolean onGeneral = false;
        StringBuilder xmlSB = new StringBuilder();
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                currentTag = parser.getName();
                // Read on every start tag so that full_string can check whether its own tag
                // declared base64.
                currentEncoding = parser.getAttributeValue(null, "encoding");
                if ("general".equals(currentTag)) {
                    onGeneral = true;
                }
                else if ("validation".equals(currentTag)) {
                    // Validation info is read into the current result like any other data
                }
                else if ("result".equals(currentTag)) {
                    // Create a new read result object
                    currentResult = new ReadResult();
                    // The first result seen owns the whole read XML; later ones are nested and get
                    // only their own fragment.
                    if (firstResult == null) {
                        // This is the "first" result; use its XML for whole result
                        currentResult.setXml(readXml);
                        firstResult = currentResult;
                    } else {
                        // Nested result; keep track of its own XML
                        xmlSB.setLength(0);
                        // Set before the append below, so the nested result's own start tag is the
                        // first thing copied into its XML.
                        isResultTag = true;
                    }
                    try {
                        // A missing or non-numeric id makes Integer.valueOf throw; the exception
                        // is ignored and the result keeps its default id.
                        String resultID = parser.getAttributeValue(null, "id");
                        currentResult.setResultID(Integer.valueOf(resultID));
                    }
                    catch (Exception e) {}
                    try {
                        String imageID = parser.getAttributeValue(null, "image_id");
                        // A missing image_id makes Integer.valueOf throw, so neither image data
                        // nor graphics is attached.
                        SimpleResult imageResult = findSimpleResultByTypeAndId(ResultType.IMAGE, Integer.valueOf(imageID));
                        if (imageResult != null) {
                            try {
                                currentResult.setImageData(imageResult.getRawData());
                            }
                            catch (Throwable e) {}
                        }
                        SimpleResult imageGraphicsResult = findSimpleResultByTypeAndId(ResultType.IMAGE_GRAPHICS, Integer.valueOf(imageID));
                        if (imageGraphicsResult != null) {
                            currentResult.setImageGraphics(imageGraphicsResult.getDataAsString());
                        }
                    }
                    catch (Exception e) {}
                    // Results are added in start-tag order, so the first result sits at index 0
                    // and the nested ones follow; ReadResults.getSubResults relies on this split.
                    results.add(currentResult);
                }
                // Attributes are written back as name="value" pairs after the tag name.
                if (isResultTag) {
                    xmlSB.append("<" + parser.getName() + " ");
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        xmlSB.append(parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\" ");
                    }
                    xmlSB.append(">");
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                String endingTag = parser.getName();
                // Appended before the result check below, so the nested result's closing tag is
                // included in its XML.
                if (isResultTag) {
                    xmlSB.append("</" + parser.getName() + ">");
                }
                // Closing general completes the current result: symbology, decoded read string,
                // GS1 flag and optional parser output are all set from the values collected inside
                // it.
                if ("general".equals(endingTag)) {
                    onGeneral = false;

                    // Final read string
                    currentResult.setSymbology(symbologyFromXmlResultString(symbology));
                    // When the full_string bytes are null, the decoder returns an empty string.
                    currentResult.setReadString(readStringDecoder.readStringFromBytes(fullStringBytes, readerReadStringEncoding, fullStringEncoding, currentResult.getSymbology()));

                    // First, try isGS1 from XML; otherwise check whether the symbol ID is a GS1 one
                    if ((isGs1String == null) && (currentResult.getSymbology() != null) && (currentResult.getSymbology() != Symbology.UNKNOWN)) {
                        // The symbol id is looked up only when the XML gave no isGS1 and the
                        // symbology is known; if no symbol id is found, isGs1String stays null.
                        String symbolId = getSymbolIDFromReadString(currentResult.getID());
                        if (symbolId != null) {
                            isGs1String = isGS1Symbology(currentResult.getSymbology(), symbolId) ? "1" : "0";
                        }
                    }
                    boolean readStringIsGS1 = "1".equals(isGs1String);
                    currentResult.setIsGS1(readStringIsGS1);
                    // Then let the parser process the read string; unknown GS1 state is passed as GS1
                    if (fullStringBytes != null) {
                        if ((this.parser != null) && (this.parser != ReaderDevice.ResultParser.NONE)) {
                            // Example: with no isGS1 tag and no symbol id, the result is marked
                            // not GS1 while the parser receives true.
                            applyParserToReadResult(currentResult, encKey, ivKey, fullStringBytes, isGs1String == null || readStringIsGS1);
                        }
                    }

                    // Cleared so the next general block starts without this block's values.
                    symbology = null;
                    fullStringBytes = null;
                    fullStringEncoding = null;
                    isGs1String = null;
                }
                else if ("validation".equals(endingTag)) {
                    // Validation info is read into the current result like any other data
                }
                else if ("result".equals(endingTag)) {
                    if (isResultTag) {
                        currentResult.setXml(xmlSB.toString());
                        isResultTag = false;
                    }
                    // After a nested result closes, later general data goes back to the first
                    // result.
                    currentResult = firstResult;
                }
                // Cleared so text after a closing tag is not taken as that tag's value.
                currentTag = null;
            }
            else if (eventType == XmlPullParser.TEXT) {
                if (isResultTag) {
                    xmlSB.append(parser.getText());
                }
                // Text is read only inside general and belongs to the last start tag, which is
                // held in currentTag.
                if (onGeneral) {
                    try {
                        if ("status".equals(currentTag)) {
                            // Only the exact text GOOD READ counts as a good read; anything else,
                            // including other letter case, sets false.
                            if ("GOOD READ".equals(parser.getText())) {
                                currentResult.setGoodRead(true);
                            } else {
                                currentResult.setGoodRead(false);
                            }
                        } else if ("readStringEncoding".equals(currentTag)) {
                            fullStringEncoding = parser.getText();
                        } else if ("full_string".equals(currentTag)) {
                            String s = parser.getText();
                            // Without a base64 encoding on its tag, full_string is ignored, the
                            // bytes stay null and the read string ends up empty.
                            if ("base64".equals(currentEncoding) && s != null) {
                                fullStringBytes = Base64.decode(s.getBytes(), Base64.DEFAULT);
                            }
                        } else if ("symbology".equals(currentTag)) {
                            symbology = parser.getText();
                        } else if ("isGS1".equals(currentTag)) {
                            isGs1String = parser.getText();
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Matches the name exactly against each Symbology name; a null or unmatched name gives
     * UNKNOWN.
     */
    private Symbology symbologyFromXmlResultString(String s) {
        // "Direct Mark QR" is reported as QR
        if ("Direct Mark QR".equals(s)) {
            return Symbology.QR;
        }
        for (Symbology sym : Symbology.values()) {
            if (sym.getName().equals(s)) {
                return sym;
            }
        }
        return Symbology.UNKNOWN;
    }

    ReadResults parse(ComplexResult complexResult, ReaderDevice.ResultParser parser, ReadStringEncoding defaultEncoding, DataManDeviceClass deviceClass) throws IOException, XmlPullParserException {
        // MX devices get MXReadStringDecoder; every other device class gets the base decoder.
        readStringDecoder = deviceClass == DataManDeviceClass.MX ? new MXReadStringDecoder() : new ReadStringDecoder();
        this.complexResult = complexResult;
        this.parser = parser;
        if (defaultEncoding != null) {
            this.readerReadStringEncoding = defaultEncoding;
        }
        results = new ArrayList();
        // READ_XML takes priority, and only the first one is parsed.
        List simpleResults = findSimpleResultsByType(ResultType.READ_XML);
        String readXml = null;
        // Without READ_XML, the first READ_STRING text becomes a single result with only its read
        // string set and no XML. With neither type present, the results are empty.
        if (simpleResults.isEmpty()) {
            simpleResults = findSimpleResultsByType(ResultType.READ_STRING);
            if (!simpleResults.isEmpty()) {
                ReadResult readResult = new ReadResult();
                readResult.setReadString(((SimpleResult) simpleResults.get(0)).getDataAsString());
                results.add(readResult);
            }
        }
        else {
            readXml = ((SimpleResult) simpleResults.get(0)).getDataAsString();
            // encryptForParser extends these 2-byte parts to 16 bytes.
            byte[] keyPartOne = new byte[]{(byte)0x00, (byte)0x00};
            byte[] iPartOne = new byte[] { (byte) 0x00, (byte) 0x00};
            parseReadXml(readXml, keyPartOne, iPartOne);
        }
        // readXml stays null when no READ_XML result existed.
        return new ReadResults(results, readXml);
    }
}
