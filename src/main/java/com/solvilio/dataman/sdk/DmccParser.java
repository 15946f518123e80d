/*
 * Turns the device-to-host byte stream into DmccMessage objects with a character-level state
 * machine. parseByte decodes each byte as US-ASCII and branches on mState to walk the header: two
 * bars, then an optional checksum type, a command or response id, and a response-mode flag or a
 * bracketed status code. It then reads the escaped payload up to CR LF. Header digits build up in
 * one shared StringBuilder and are checked only when the next non-digit arrives, while payload
 * bytes are unescaped as they go into a list. After FOOTER_LF only setExpectedBinaryDataSize moves
 * the parser on, either to the end of the message or into BINARY_DATA; the first byte after
 * AT_MESSAGE_END or ERROR resets everything and is parsed as the start of a new message.
 */
package com.solvilio.dataman.sdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parses DMCC messages from the device-to-host data stream, one byte at a time. The next byte
 * of the datastream is parsed by the parseByte() method, and the returned DmccParserState value
 * tells how to continue the processing of the datastream: if more bytes can be fed to
 * parseByte() or not; the current state of the processing of the messages; if the binary data
 * of the response should be stored or not, etc.
 * On error case the parsing should be aborted, the way to reset the parser to its initial state
 * is the reset() method. In this case the last parsed message should be discarded, because it
 * might contain PARTIALLY parsed data, and basically there is no way to know where the error
 * occurred.
 *
 * About setting the expected binary data size:
 * The parser has no way to know the size of the binary data of a response, so it has to be
 * provided by the user (host) of this class through setExpectedBinaryDataSize(int). A positive
 * size switches the parser to the BINARY_DATA state, otherwise the message is considered
 * complete.
 */
class DmccParser
{
    /**
     * Message being filled in. reset assigns a new object instead of clearing this one, so a
     * reference taken earlier from getLastDmccMessage keeps its content.
     */
    private DmccMessage mLastDmccMessage;
    /**
     * Set from the single header digit after the bars; at the LF footer it decides whether the
     * last payload byte is removed as a checksum.
     */
    private DmccMessageChecksumType mChecksumType;
    /**
     * Current position in the message; parseByte returns it after every byte so the caller knows
     * what to do next.
     */
    private DmccParserState mState;
    private Logger mLogger;
    private Charset mCharset;
    /**
     * Digit buffer shared by the checksum type, command id, response id and status code; each of
     * those fields clears it on its first digit before appending.
     */
    private StringBuilder mHdrNum;
    /**
     * Payload bytes already unescaped, turned into a String only when the LF footer arrives.
     */
    private List<Byte> mPayload;
    /**
     * True after an unpaired backslash, so the next payload byte is read as an escape code.
     */
    private boolean mInPayloadEscape;
    /**
     * Binary bytes still expected; storing counts it down and the message ends when it reaches
     * zero.
     */
    private int mBinaryDataLeft;
    /**
     * Only stored by setTotalBinaryDataSize and returned by the getter; reset sets it back to 0.
     */
    private int mTotalBinaryDataSize;

    /**
     * mHdrNum and mPayload are created before reset() because reset calls setLength and clear on
     * them; the logger is assigned afterwards, which works because reset does not log.
     */
    DmccParser(Logger logger)
    {
        super();
        mLastDmccMessage = new DmccMessage();
        mCharset = Charset.forName("US-ASCII");
        mHdrNum = new StringBuilder();
        mPayload = new ArrayList<>();
        reset();
        mLogger = logger;
    }

    DmccMessage getLastDmccMessage() { return mLastDmccMessage; }
    DmccParserState getState() { return mState; }
    int getTotalBinaryDataSize() { return mTotalBinaryDataSize; }

    /**
     * Consumes one byte and returns the new state. Example command "||1:12;1>ab?\r\n": the bars
     * lead to HEADER_BAR2, '1' to HEADER_FIRST_NUM, ':' sets XorAtFooter, "12" becomes command id
     * 12, ';' then '1' sets Send, and '>' marks a Command. "ab?" is payload, and at LF the '?' is
     * removed as the checksum, leaving "ab".
     */
    DmccParserState parseByte(byte a_byte) {
        boolean matched;
        // Must run before the switch, so a byte that arrives after a finished or failed message
        // starts a fresh one instead of being dropped.
        resetStateOnInput();
        // US-ASCII decoding turns bytes 0x80 and above into the replacement character, which is no
        // digit and matches no punctuation, so the header states reject them.
        char ch = new String(
                new byte[]{a_byte}, mCharset).charAt(0);
        switch(mState) {
            case EMPTY:
                // Anything other than '|' here sets ERROR, and the next byte resets the parser, so
                // junk before a message is skipped one byte at a time.
                matched = a_byte == '|';
                if (matched) {
                    stateChange(DmccParserState.HEADER_BAR1);
                } else {
                    emitOffProtocolByteError(true, a_byte);
                }
                break;
            case HEADER_BAR1:
                matched = a_byte == '|';
                if (matched) {
                    stateChange(DmccParserState.HEADER_BAR2);
                } else {
                    emitOffProtocolByteError(false, a_byte);
                }
                break;
            case HEADER_BAR2:
                // The bar can be followed directly by ':', ';', '>' or '[', so every header field
                // is optional; "||>" alone starts a command with no checksum type and no id.
                matched = Character.isDigit(ch);
                if (matched) {
                    mHdrNum.append(ch);
                    stateChange(DmccParserState.HEADER_FIRST_NUM);
                } else {
                    matched = ch == ':';
                    if (matched) {
                        stateChange(DmccParserState.HEADER_COLON1);
                    } else {
                        matched = ch == ';';
                        if (matched) {
                            stateChange(DmccParserState.HEADER_SEMICOLON);
                        } else {
                            matched = ch == '>';
                            if (matched) {
                                mLastDmccMessage.setType(DmccMessageType.Command);
                                stateChange(DmccParserState.HEADER_COMMAND_END);
                            } else {
                                matched = ch == '[';
                                if (matched) {
                                    mLastDmccMessage.setType(DmccMessageType.Response);
                                    stateChange(DmccParserState.STATUS_OPEN_BRACKET);
                                } else {
                                    parseError(String.format(
                                            "invalid character after second bar: 0x%02X", a_byte));
                                }
                            }
                        }
                    }
                }
                break;
            case HEADER_FIRST_NUM:
                matched = Character.isDigit(ch);
                if (matched) {
                    mHdrNum.append(ch);
                }  else if (evalChecksumTypeString(mHdrNum.toString())) {
                    matched = ch == ':';
                    if (matched) {
                        stateChange(DmccParserState.HEADER_COLON1);
                    } else {
                        matched = ch == ';';
                        if (matched) {
                            stateChange(DmccParserState.HEADER_SEMICOLON);
                        } else {
                            matched = ch == '>';
                            if (matched) {
                                mLastDmccMessage.setType(DmccMessageType.Command);
                                stateChange(DmccParserState.HEADER_COMMAND_END);
                            } else {
                                matched = ch == '[';
                                if (matched) {
                                    mLastDmccMessage.setType(DmccMessageType.Response);
                                    stateChange(DmccParserState.STATUS_OPEN_BRACKET);
                                } else {
                                    parseError(String.format("invalid character after header " +
                                            "number: 0x%02X", a_byte));
                                }
                            }
                        }
                    }
                }
                break;
            case HEADER_COLON1:
                matched = Character.isDigit(ch);
                if (matched) {
                    // Drops the checksum-type digits so the command id starts from an empty
                    // buffer.
                    mHdrNum.setLength(0);
                    mHdrNum.append(ch);
                    stateChange(DmccParserState.HEADER_COMMAND_ID);
                } else {
                    matched = ch == ':';
                    if (matched) {
                        // A second colon skips the command id and leads to the response id, as in
                        // "||::7>".
                        stateChange(DmccParserState.HEADER_COLON2);
                    } else {
                        matched = ch == ';';
                        if (matched) {
                            stateChange(DmccParserState.HEADER_SEMICOLON);
                        } else {
                            matched = ch == '>';
                            if (matched) {
                                mLastDmccMessage.setType(DmccMessageType.Command);
                                stateChange(DmccParserState.HEADER_COMMAND_END);
                            } else {
                                matched = ch == '[';
                                if (matched) {
                                    mLastDmccMessage.setType(DmccMessageType.Response);
                                    stateChange(DmccParserState.STATUS_OPEN_BRACKET);
                                } else {
                                    parseError(String.format("invalid character after " +
                                            "header colon: 0x%02X", a_byte));
                                }
                            }
                        }
                     }
                }
                break;
            case HEADER_COMMAND_ID:
                matched = Character.isDigit(ch);
                if (matched) {
                    mHdrNum.append(ch);
                } else if (evalCommandIdString(mHdrNum.toString())) {
                    matched = ch == ';';
                    if (matched) {
                        stateChange(DmccParserState.HEADER_SEMICOLON);
                    } else {
                        matched = ch == '>';
                        if (matched) {
                            mLastDmccMessage.setType(DmccMessageType.Command);
                            stateChange(DmccParserState.HEADER_COMMAND_END);
                        } else {
                            matched = ch == '[';
                            if (matched) {
                                mLastDmccMessage.setType(DmccMessageType.Response);
                                stateChange(DmccParserState.STATUS_OPEN_BRACKET);
                            } else {
                                parseError(String.format("invalid character after " +
                                        "command id: 0x%02X", a_byte));
                            }
                        }
                    }
                }
                break;
            case HEADER_COLON2:
                matched = Character.isDigit(ch);
                if (matched) {
                    mHdrNum.setLength(0);
                    mHdrNum.append(ch);
                    stateChange(DmccParserState.HEADER_RESPONSE_ID);
                } else {
                    matched = ch == ';';
                    if (matched) {
                        stateChange(DmccParserState.HEADER_SEMICOLON);
                    } else {
                        matched = ch == '>';
                        if (matched) {
                            mLastDmccMessage.setType(DmccMessageType.Command);
                            stateChange(DmccParserState.HEADER_COMMAND_END);
                        } else {
                            matched = ch == '[';
                            if (matched) {
                                mLastDmccMessage.setType(DmccMessageType.Response);
                                stateChange(DmccParserState.STATUS_OPEN_BRACKET);
                            } else {
                                parseError(String.format("invalid character after " +
                                        "header colon: 0x%02X", a_byte));
                            }
                        }
                     }
                }
                break;
            case HEADER_RESPONSE_ID:
                matched = Character.isDigit(ch);
                if (matched) {
                    mHdrNum.append(ch);
                } else if (evalResponseIdString(mHdrNum.toString())) {
                    matched = ch == ';';
                    if (matched) {
                        stateChange(DmccParserState.HEADER_SEMICOLON);
                    } else {
                        matched = ch == '>';
                        if (matched) {
                            mLastDmccMessage.setType(DmccMessageType.Command);
                            stateChange(DmccParserState.HEADER_COMMAND_END);
                        } else {
                            matched = ch == '[';
                            if (matched) {
                                mLastDmccMessage.setType(DmccMessageType.Response);
                                stateChange(DmccParserState.STATUS_OPEN_BRACKET);
                            } else {
                                parseError(String.format("invalid character after " +
                                        "response id: 0x%02X", a_byte));
                            }
                        }
                    }
                }
                break;

                case HEADER_SEMICOLON:
                    // Only one flag digit is read, '1' or '0'; after it, '>' is the only byte
                    // accepted.
                    if (ch == '1') {
                        mLastDmccMessage.setStatusCodeRequestType(DmccMessageStatusCodeRequestType.Send);
                    } else if (ch == '0'){
                        mLastDmccMessage.setStatusCodeRequestType(DmccMessageStatusCodeRequestType.DoNotSend);
                    } else {
                        parseError(String.format("invalid character after command id: 0x%02X", a_byte));
                        break;
                    }
                    stateChange(DmccParserState.HEADER_RESP_MODE_FLAG);
                    break;

                case HEADER_RESP_MODE_FLAG :
                    if (ch == '>') {
                        mLastDmccMessage.setType(DmccMessageType.Command);
                        stateChange(DmccParserState.HEADER_COMMAND_END);
                    } else {
                        parseError(String.format("invalid character after response mode flag: 0x%02X", a_byte));
                    }
                    break;

            // The byte after '>' or ']' is already the first payload byte, so the state changes
            // and the same byte falls through to be stored; "||>AB" stores 'A' on that step.
            case HEADER_COMMAND_END:
            case STATUS_CLOSE_BRACKET:
                stateChange(DmccParserState.PAYLOAD);
                // no `break;` here on purpose
            case PAYLOAD:
            // Bytes after CR still go through storePayloadByte, which is where LF ends the
            // payload.
            case FOOTER_CR:
                storePayloadByte(a_byte);
                break;
            case STATUS_OPEN_BRACKET:
                // At least one status digit is required, so "||[]" fails here.
                matched = Character.isDigit(ch);
                if (matched) {
                    mHdrNum.setLength(0);
                    mHdrNum.append(ch);
                    stateChange(DmccParserState.STATUS_CODE);
                } else {
                    parseError(String.format("invalid character after opening bracket: 0x%02X", a_byte));
                }
                break;
            case STATUS_CODE:
                matched = Character.isDigit(ch);
                if (matched) {
                    mHdrNum.append(ch);
                } else if (evalStatusCodeString(mHdrNum.toString())) {
                    matched = ch == ']';
                    if (matched) {
                        stateChange(DmccParserState.STATUS_CLOSE_BRACKET);
                    } else {
                        parseError(String.format("invalid character in status code: 0x%02X", a_byte));
                    }
                }
                break;
            // Bytes fed after the footer are dropped here; the state changes only when
            // setExpectedBinaryDataSize is called.
            case FOOTER_LF:
            case AT_MESSAGE_END:
                // DO NOTHING ON PURPOSE
                break;
            case BINARY_DATA:
                // Binary bytes are stored raw, with no escape or footer handling.
                storeBinaryDataByte(a_byte);
                break;
            // Any state without its own case ends in ERROR, and the next byte resets the parser.
            default:
                parseError(String.format("invalid parser state: %s", mState.toString()));
                break;
        }
        return mState;
    }

    /**
     * Returns every field to its start-of-message value and replaces the message object, so partly
     * parsed data from a failed message does not carry over.
     */
    void reset() {
        mChecksumType = DmccMessageChecksumType.NoChecksum;
        mLastDmccMessage = new DmccMessage();
        stateChange(DmccParserState.EMPTY);
        mHdrNum.setLength(0);
        mInPayloadEscape = false;
        mPayload.clear();
        mBinaryDataLeft = 0;
        mTotalBinaryDataSize = 0;
    }

    /**
     * Called by the host after FOOTER_LF. Example: size 5 creates a buffer, enters BINARY_DATA,
     * and the fifth stored byte gives AT_MESSAGE_END; size 0 or a negative size ends the message
     * at once.
     */
    void setExpectedBinaryDataSize(int size) {
        if (size > 0) {
            mBinaryDataLeft = size;
            mLastDmccMessage.setBinaryData(new ByteArrayOutputStream(mBinaryDataLeft));
            stateChange(DmccParserState.BINARY_DATA);
        } else {
            stateChange(DmccParserState.AT_MESSAGE_END);
        }
    }

    /**
     * Value kept for the host only; nothing in the parsing reads it.
     */
    void setTotalBinaryDataSize(int size) {
        mTotalBinaryDataSize = size;
    }

    /**
     * All state transitions go through here, including those from reset and parseError.
     */
    void stateChange(DmccParserState state) {
        mState = state;
    }

    /**
     * Bulk form of the binary path. With 5 bytes left, a call with length 3 leaves 2, and a
     * further call with length 3 sets ERROR without writing anything. Reaching exactly 0 ends the
     * message.
     */
    void storeBinaryDataBytes(byte[] binaryData, int offset, int length) {
        if (mBinaryDataLeft < length) {
            stateChange(DmccParserState.ERROR);
        } else {
            mLastDmccMessage.getBinaryData().write(binaryData, offset, length);
            mBinaryDataLeft -= length;
            if (mBinaryDataLeft == 0) {
                stateChange(DmccParserState.AT_MESSAGE_END);
            }
        }
    }

    /**
     * Bytes are signed, so any value below 32 and every byte 0x80 and above print as hex; 0x0A
     * shows as "<0x0A>" and 0xC3 as "<0xC3>", while printable ASCII prints as itself.
     */
    private void emitOffProtocolByteError(boolean expectFirst, byte badByte) {
        String charInfo;
        if (badByte < 32) {
            charInfo = String.format("<0x%02X>", badByte & 0xFF);
        } else {
            charInfo = new String(new byte[]{badByte}, mCharset);
        }
        parseError(String.format("unexpected byte: %s (%s | is expected)",
                charInfo, expectFirst ? "first" : "second"));
    }

    /**
     * Only the exact strings "0" and "1" are accepted, so "00" fails too. A failure sets ERROR and
     * leaves mChecksumType unchanged.
     */
    private boolean evalChecksumTypeString(String str) {
        DmccMessageChecksumType type;
        if (str.equals("0")) {
            type = DmccMessageChecksumType.NoChecksum;
        } else if (str.equals("1")) {
            type = DmccMessageChecksumType.XorAtFooter;
        } else {
            parseError(String.format("invalid checksum type: %s", str));
            return false;
        }
        mChecksumType = type;
        return true;
    }

    /**
     * Returns false after setting ERROR when the digits do not fit an int; the caller then ignores
     * the current byte.
     */
    private boolean evalCommandIdString(String str) {
        try {
            mLastDmccMessage.setCommandId(Integer.parseInt(str));
            return true;
        } catch (NumberFormatException e) {
            parseError(String.format("invalid command id: %s", str));
            return false;
        }
    }

    /**
     * Same pattern as the command id, writing the response id.
     */
    private boolean evalResponseIdString(String str) {
        try {
            mLastDmccMessage.setResponseId(Integer.parseInt(str));
            return true;
        } catch (NumberFormatException e) {
            parseError(String.format("invalid response id: %s", str));
            return false;
        }
    }

    /**
     * Same pattern, writing the response status code taken from between the brackets.
     */
    private boolean evalStatusCodeString(String str) {
        try {
            mLastDmccMessage.setResponseStatusCode(Integer.parseInt(str));
            return true;
        } catch (NumberFormatException e) {
            parseError(String.format("invalid status code: %s", str));
            return false;
        }
    }

    /**
     * Logging is skipped when no logger was given or it is disabled.
     */
    private void log(String tag, String message) {
        if (mLogger != null && mLogger.isEnabled()) {
            mLogger.log(tag, message);
        }
    }

    /**
     * Only logs and sets ERROR. Parsing of the byte stops because each caller checks the return
     * value or breaks right after.
     */
    private void parseError(String msg) {
        log("DMCC parser", String.format("parse error: %s", msg));
        stateChange(DmccParserState.ERROR);
    }

    /**
     * EMPTY also resets, which clears digits or payload left by junk bytes. The byte that caused
     * the reset is then parsed from EMPTY by the switch.
     */
    private void resetStateOnInput() {
        if (mState == DmccParserState.EMPTY || mState == DmccParserState.AT_MESSAGE_END) {
            reset();
        }
        if (mState == DmccParserState.ERROR) {
            reset();
        }
    }

    /**
     * Called only in BINARY_DATA, which setExpectedBinaryDataSize enters with a positive count, so
     * the countdown reaches 0 after exactly that many bytes.
     */
    private void storeBinaryDataByte(byte a_byte) {
        mLastDmccMessage.getBinaryData().write(a_byte);
        mBinaryDataLeft--;
        if (mBinaryDataLeft == 0) {
            stateChange(DmccParserState.AT_MESSAGE_END);
       }
    }

    /**
     * Unescapes one payload byte into mPayload and tracks the CR LF footer. doStoreByte says
     * whether the raw byte itself is appended after the escape handling; for example "a\\tb" gives
     * 'a', TAB, 'b'.
     */
    private void storePayloadByte(byte a_byte) {
        boolean doStoreByte = true;
        switch(a_byte) {
            // The first CR moves to FOOTER_CR and is not stored. A CR that arrives while already
            // in FOOTER_CR is stored as data.
            case '\r':
                if (mState != DmccParserState.FOOTER_CR) {
                    // a pending escape character is kept literally
                    if (mInPayloadEscape) {
                        mPayload.add((byte)'\\');
                        mInPayloadEscape = false;
                    }
                    stateChange(DmccParserState.FOOTER_CR);
                    doStoreByte = false;
                }
                break;
            // A doubled backslash gives one literal backslash; a single one only arms the escape.
            case '\\':
                if (mInPayloadEscape) {
                    mPayload.add((byte)'\\');
                    mInPayloadEscape = false;
                    doStoreByte = false;
                } else {
                    mInPayloadEscape = true;
                    doStoreByte = false;
                }
                break;
            // LF ends the payload only after CR; in the payload state it is stored like any other
            // byte.
            case '\n':
                if (mState == DmccParserState.FOOTER_CR) {
                    stateChange(DmccParserState.FOOTER_LF);
                    // With XorAtFooter, the byte just before CR is taken as the checksum and
                    // removed: "abc?" becomes "abc". An empty payload sets ERROR instead.
                    if (mChecksumType == DmccMessageChecksumType.XorAtFooter) {
                        if (mPayload.size() < 1) {
                            parseError("missing checksum byte");
                        } else {
                            byte checkSum = mPayload.get(mPayload.size() - 1);
                            mPayload.remove(mPayload.size() - 1);
                            // the checksum byte is dropped without being verified
                        }
                    }
                    // The payload string is built only if the checksum step did not fail, and the
                    // list is emptied for the next message.
                    if (mState != DmccParserState.ERROR) {
                        mLastDmccMessage.setPayLoad(
                                new String(toByteArray(mPayload), mCharset));
                        mPayload.clear();
                    }
                    doStoreByte = false;
                }
                break;
            default:
                // Escape codes for quote, n, r, t and bar are stored as the character they stand
                // for, and the raw letter is not stored.
                if (mInPayloadEscape) {
                    switch (a_byte) {
                        case '"':
                            mPayload.add((byte)'"');
                            mInPayloadEscape = false;
                            doStoreByte = false;
                            break;
                        case 'n':
                            mPayload.add((byte)'\n');
                            mInPayloadEscape = false;
                            doStoreByte = false;
                            break;
                        case 'r':
                            mPayload.add((byte)'\r');
                            mInPayloadEscape = false;
                            doStoreByte = false;
                            break;
                        case 't':
                            mPayload.add((byte)'\t');
                            mInPayloadEscape = false;
                            doStoreByte = false;
                            break;
                        case '|':
                            mPayload.add((byte)'|');
                            mInPayloadEscape = false;
                            doStoreByte = false;
                            break;
                        // An unknown code keeps both characters, so "\\q" stores a backslash and
                        // then 'q'. The log prints the byte as a decimal number, for example 113
                        // for 'q'.
                        default:
                            mPayload.add((byte) '\\');
                            mInPayloadEscape = false;
                            doStoreByte = true;
                            log("DMCC parser", String.format(
                                    "invalid escaped character: '%d', accepted as '\\%d'",
                                    a_byte, a_byte));
                            break;
                    }
                } else {
                    doStoreByte = true;
                }
                break;
        }
        if (doStoreByte) {
            mPayload.add(a_byte);
        }
    }

    /**
     * Unboxes the list in order so the payload can be decoded with the parser's charset.
     */
    private byte[] toByteArray(List<Byte> byteList) {
        byte[] retVal = new byte[byteList.size()];
        int i = 0;
        for(byte b : byteList) {
            retVal[i++] = b;
        }
        return retVal;
    }

    /**
     * Positions of the parser inside a message. parseByte has no case for some of them, such as
     * AT_HEADER_END or CHECKSUM, and reaching such a state in parseByte ends in ERROR through its
     * default branch.
     */
    enum DmccParserState
    {
        EMPTY,
        ERROR,
        AT_HEADER_END,
        AT_MESSAGE_END,
        HEADER_BAR1,
        HEADER_BAR2,
        HEADER_CHECKSUM_TYPE,
        HEADER_COLON1,
        HEADER_COMMAND_ID,
        HEADER_SEMICOLON,
        HEADER_RESP_MODE_FLAG,
        HEADER_COMMAND_END,
        PAYLOAD,
        CHECKSUM,
        FOOTER_CR,
        FOOTER_LF,
        HEADER_COLON2,
        HEADER_RESPONSE_ID,
        STATUS_OPEN_BRACKET,
        STATUS_CODE,
        STATUS_CLOSE_BRACKET,
        BINARY_DATA,
        HEADER_FIRST_NUM
    }
}
