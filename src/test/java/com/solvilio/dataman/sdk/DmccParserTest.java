package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DMCC parser's rules, alone and as DataManSystem feeds it the bytes the connector reads. */
@RunWith(RobolectricTestRunner.class)
public class DmccParserTest {
    private final DataManSystem dms = DataManSystem.createDataManSystemOverEthernet(InetAddress.getLoopbackAddress());
    private final List<String> got = new ArrayList<>();

    private static DmccParser parse(String frame) {
        DmccParser parser = new DmccParser(null);
        for (byte b : frame.getBytes(StandardCharsets.ISO_8859_1)) {
            parser.parseByte(b);
        }
        return parser;
    }

    private static String fields(String frame) {
        DmccParser parser = parse(frame);
        DmccMessage m = parser.getLastDmccMessage();
        return parser.getState() + " " + m.getCommandId() + " " + m.getResponseId() + " " + m.getResponseStatusCode() + " " + m.getPayLoad();
    }

    @Test
    public void headersGiveIdsStatusAndPayload() {
        assertEquals("FOOTER_LF 12 -1 NO_ERROR GET DEVICE.TYPE", fields("||0:12;1>GET DEVICE.TYPE\r\n"));
        assertEquals("FOOTER_LF -1 -1 NO_ERROR SET DATA.RESULT-TYPE 0", fields("||;1>SET DATA.RESULT-TYPE 0\r\n"));
        assertEquals("FOOTER_LF 7 -1 NO_ERROR DM 8050", fields("||0:7[0]DM 8050\r\n"));
        assertEquals("FOOTER_LF 7 -1 INVALID_COMMAND ", fields("||0:7[101]\r\n"));
        assertEquals("FOOTER_LF -1 3 READ_STRING a|b\\c\nd", fields("||::3[1]a\\|b\\\\c\\nd\r\n"));
        // checksum mode 1: the byte before CR LF is the checksum, not payload; it must be there
        assertEquals("FOOTER_LF 4 -1 NO_ERROR OK", fields("||1:4[0]OK\u0004\r\n"));
        assertEquals(DmccParser.DmccParserState.ERROR, parse("||1:4[0]\r\n").getState());
        assertEquals(DmccParser.DmccParserState.ERROR, parse("||2:4[0]OK\r\n").getState());
        assertEquals(DmccParser.DmccParserState.ERROR, parse("||0:4[x").getState());
        assertEquals(DmccParser.DmccParserState.ERROR, parse("|x").getState());
    }

    private void receive(String... pieces) {
        for (String piece : pieces) {
            dms.parseReadBuffer(piece.getBytes(StandardCharsets.ISO_8859_1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lengthPrefixedBlocksSplitReadsAndOffProtocolBytes() throws Exception {
        dms.mParser = new DmccParser(null);
        dms.setOnXmlResultArrivedListener((s, id, xml) -> got.add(id + ":" + xml));
        dms.setOnReadStringArrivedListener((s, id, text) -> got.add(id + ":" + text));
        dms.setOnOffProtocolByteReceivedListener((s, b) -> got.add("off " + (char) b));
        CommandInfo image = new CommandInfo(dms, 9, "LIVEIMG.SEND 0 0 0", null, 1000, true, null);
        dms.getPendingCommands().put(9, image);

        // the block is taken by its length, CR LF and bars included, and what follows is the next frame
        receive("||::5[2]11\r\n<a>\r\n||</a>||::6[1]NEXT\r\n");
        // a frame split anywhere, in the header, the length line and the block, reads the same
        receive("||::", "7[2]1", "1\r", "\n<a>\r\n|", "|</a>");
        // bytes outside a frame are reported one by one, and the frame after them still reads
        receive("ok||::8[1]LAST\r\n");
        // a reply to a command sent expecting binary data carries a block too
        receive("||0:9[0]3\r\nab", "c");
        assertEquals(Arrays.asList("5:<a>\r\n||</a>", "6:NEXT", "7:<a>\r\n||</a>", "off o", "off k", "8:LAST"), got);
        assertArrayEquals("abc".getBytes(StandardCharsets.US_ASCII), image.get(0).getBinaryData());
    }
}
