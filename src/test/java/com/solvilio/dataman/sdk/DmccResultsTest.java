/*
 * Feeds hand-built DMCC frames into a DataManSystem that never connects, and checks what comes
 * out. Reply status codes become exceptions on a pending command's response. A set of result types
 * becomes one SET DATA.RESULT-TYPE command whose number is the sum of the chosen types. Pushed
 * results are joined by a ResultCollector on their result id. Frames go in through
 * parseReadBuffer, and the main looper is then idled so that callbacks posted to it run before the
 * asserts.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvilio.dataman.sdk.exceptions.DataManOperationException;
import com.solvilio.dataman.sdk.exceptions.IncorrectChecksumException;
import com.solvilio.dataman.sdk.exceptions.InvalidCommandException;
import com.solvilio.dataman.sdk.exceptions.InvalidParameterException;
import com.solvilio.dataman.sdk.exceptions.ParameterRejectedException;
import com.solvilio.dataman.sdk.exceptions.SystemOfflineException;
import com.solvilio.dataman.sdk.exceptions.UnknownErrorException;
import com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult;
import com.solvilio.mobile.barcode.sdk.resultcollector.ResultCollector;
import com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Status codes, result types and result ids as a DataManSystem reads and writes them. */
@RunWith(RobolectricTestRunner.class)
public class DmccResultsTest {
    // A system that is never connected: bytes are fed to its parser as the reader thread would.
    private final DataManSystem dms = DataManSystem.createDataManSystemOverEthernet(InetAddress.getLoopbackAddress());

    /**
     * Sends header and data as one buffer, as if a single read had returned both; the header is
     * ASCII, so each character is one byte.
     */
    private void receive(String header, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(header.getBytes(StandardCharsets.US_ASCII));
        bytes.write(data);
        dms.parseReadBuffer(bytes.toByteArray());
        // Listener and collector callbacks are posted to the main looper; idling it runs them
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receiveResult(DmccResponseStatusCode status, int id, byte[] data) throws Exception {
        // Frames a pushed result: nothing sits before the two colons, so there is no command id,
        // and the id goes in as the result id. The status code in brackets names the result type,
        // and the length line tells the parser how many raw bytes follow. For id 7 and three bytes
        // the header is ||::7[code]3 followed by CR LF.
        receive("||::" + id + "[" + status.getValue() + "]" + data.length + "\r\n", data);
    }

    @Test
    public void replyStatusCodesBecomeTheirErrors() throws Exception {
        // Gives the never-connected system a parser, built the way the parser tests build it, for
        // parseReadBuffer to feed.
        dms.mParser = new DmccParser(null);
        Object[][] cases = {{0, null}, {101, InvalidCommandException.class}, {102, InvalidParameterException.class},
                {103, IncorrectChecksumException.class}, {104, ParameterRejectedException.class},
                {105, SystemOfflineException.class}, {999, UnknownErrorException.class}};
        for (int id = 1; id <= cases.length; id++) {
            CommandInfo command = new CommandInfo(dms, id, "GET DEVICE.TYPE", null, 1000, false, null);
            dms.getPendingCommands().put(id, command);
            int code = (Integer) cases[id - 1][0];
            // A reply with checksum mode 0 and the command id, and with no length line, so the
            // payload runs up to CR LF; the empty byte array adds nothing after it.
            receive("||0:" + id + "[" + code + "]MX-Mobile\r\n", new byte[0]);
            DmccResponse response = command.get(0);
            if (code == 0) {
                assertNull(response.getError());
                assertEquals(DmccResponseStatusCode.NO_ERROR, response.getStatus());
                assertEquals("MX-Mobile", response.getPayLoad());
            } else {
                assertEquals(cases[id - 1][1], response.getError().getClass());
                // an unknown code is reported as INVALID_STATUS_CODE
                int status = code == 999 ? DmccResponseStatusCode.INVALID_STATUS_CODE.getValue() : code;
                assertEquals(status, ((DataManOperationException) response.getError()).getStatus());
            }
        }
    }

    @Test
    public void resultTypesAreSentAsTheSumOfTheirBits() {
        final List<String> queued = new ArrayList<>();
        // Captures only what the system logs under the sendCommandImpl tag, one message per queued
        // command, so the commands can be seen with no connection behind them.
        dms.setLogger(new Logger() {
            public boolean isEnabled() { return true; }
            public void log(String tag, String message) { if (tag.equals("sendCommandImpl")) queued.add(message); }
            public void log(String tag, String message, Exception e) { }
            public void logTraffic(int sessionId, boolean inbound, byte[] data, int offset, int length) { }
            public int getNextUniqueSessionId() { return 0; }
        });
        // Set by hand; no connection is made, and the three commands are seen only through the
        // log.
        dms.mConnectionState = ConnectionState.Connected;
        dms.setResultTypes(EnumSet.of(ResultType.READ_XML, ResultType.XML_CONTENT));
        dms.setResultTypes(EnumSet.of(ResultType.READ_STRING, ResultType.READ_XML, ResultType.XML_STATISTICS,
                ResultType.IMAGE, ResultType.IMAGE_GRAPHICS, ResultType.XML_CONTENT));
        dms.setResultTypes(EnumSet.of(ResultType.TRAINING_RESULTS, ResultType.CODE_QUALITY_DATA));
        // Worked sums: the first set gives 130, the six-member set 159 and the last 96. With 127
        // for the seven types the TCP tests ask for, 159 - 127 = XML_CONTENT - 96, so XML_CONTENT
        // is 128 and READ_XML is 130 - 128 = 2.
        assertEquals(3, queued.size());
        assertTrue(queued.get(0), queued.get(0).endsWith("(SET DATA.RESULT-TYPE 130)"));
        assertTrue(queued.get(1), queued.get(1).endsWith("(SET DATA.RESULT-TYPE 159)"));
        assertTrue(queued.get(2), queued.get(2).endsWith("(SET DATA.RESULT-TYPE 96)"));
    }

    @Test
    public void collectorJoinsAnXmlResultWithTheImageItNames() throws Exception {
        dms.mParser = new DmccParser(null);
        final List<ComplexResult> completed = new ArrayList<>();
        ResultCollector.ResultCollectorListener listener = new ResultCollector.ResultCollectorListener() {
            public void onComplexResultArrived(ComplexResult result) { completed.add(result); }
            public void onSimpleResultDropped(SimpleResult result) { }
        };
        // Runnable::run delivers collector callbacks on the calling thread, so a completed result
        // is already in the list when receiveResult returns.
        ResultCollector collector = new ResultCollector(dms, EnumSet.of(ResultType.READ_XML, ResultType.IMAGE), Runnable::run);
        collector.setResultCollectorListener(listener);

        receiveResult(DmccResponseStatusCode.XML_RESULT, 5, "<result id=\"5\"></result>".getBytes(StandardCharsets.US_ASCII));
        receiveResult(DmccResponseStatusCode.IMAGE, 7, new byte[]{1, 2, 3});
        // Result 5 has its XML but no image yet, and result 7 has only an image, so neither is
        // complete.
        assertEquals(0, completed.size());
        // This image gives result 5 both of the collector's types and completes it, while result 7
        // stays incomplete.
        receiveResult(DmccResponseStatusCode.IMAGE, 5, new byte[]{4, 5});

        assertEquals(1, completed.size());
        List<SimpleResult> results = completed.get(0).getSimpleResults();
        assertEquals(2, results.size());
        for (SimpleResult result : results) {
            assertEquals(5, result.getResultId().getResultId());
        }
    }
}
