/*
 * Drives a ResultCollector by building DMCC response frames by hand and feeding them through
 * DataManSystem.parseReadBuffer, then checks what reaches the listener. The listener turns each
 * result into a text name, "TYPE(id)" plus "=data" for non-image types, and joins a complex
 * result's names in sorted order, so assertions do not depend on arrival order. collector() must
 * run before any push: it installs a fresh parser on the shared dms, builds the collector over it
 * and registers the listener. push idles the main looper after parsing so that work posted there
 * has run before a test asserts.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult;
import com.solvilio.mobile.barcode.sdk.resultcollector.ResultCollector;
import com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ResultCollector on its own over a DataManSystem, whose parser is fed the frames a reader pushes. */
@RunWith(RobolectricTestRunner.class)
public class ResultCollectorTest {
    /**
     * No connection is opened; the tests use only its parser field and parseReadBuffer, so the
     * loopback address is never contacted here.
     */
    private final DataManSystem dms = DataManSystem.createDataManSystemOverEthernet(InetAddress.getLoopbackAddress());
    /**
     * Synchronized because the timeout test polls these lists from the test thread while the
     * expiry that fills dropped is awaited rather than driven by push.
     */
    private final List<String> completed = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> dropped = Collections.synchronizedList(new ArrayList<String>());
    private final ResultCollector.ResultCollectorListener listener = new ResultCollector.ResultCollectorListener() {
        public void onComplexResultArrived(ComplexResult result) {
            // The sorted set makes the joined string independent of the order getSimpleResults
            // returns, e.g. "READ_STRING(5)=ABC READ_XML(5)=..." whichever came first.
            TreeSet<String> names = new TreeSet<>();
            for (Object simple : result.getSimpleResults()) {
                names.add(name((SimpleResult) simple));
            }
            completed.add(String.join(" ", names));
        }

        public void onSimpleResultDropped(SimpleResult result) {
            dropped.add(name(result));
        }
    };

    private static String name(SimpleResult result) {
        // Image payloads are left out, so an image reads as just "IMAGE(5)"; every other type
        // appends its data as text, e.g. "READ_STRING(5)=ABC".
        Object data = result.getResultId().getType() == ResultType.IMAGE ? "" : "=" + result.getDataAsString();
        return result.getResultId().getType() + "(" + result.getResultId().getResultId() + ")" + data;
    }

    private ResultCollector collector(ResultType... types) {
        // Replacing the parser before building the collector gives each collector its own parser
        // on the shared dms; the last test builds a second collector this way.
        dms.mParser = new DmccParser(null);
        // EnumSet.of(first, rest) takes the first type twice, which the set absorbs; at least one
        // type must be passed or types[0] throws. Runnable::run hands any task straight back to
        // the calling thread.
        ResultCollector collector = new ResultCollector(dms, EnumSet.of(types[0], types), Runnable::run);
        collector.setResultCollectorListener(listener);
        return collector;
    }

    /**
     * Builds one frame: the header "||::id[code]" then, for READ_STRING, the data inline before
     * CRLF; for any other code the byte count before CRLF and the raw bytes after it. For
     * push(IMAGE, 5, "png") the header ends in "]3\r\n", followed by the three bytes of "png".
     */
    private void push(DmccResponseStatusCode code, int id, String data) throws Exception {
        byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(("||::" + id + "[" + code.getValue() + "]"
                + (code == DmccResponseStatusCode.READ_STRING ? data : bytes.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        if (code != DmccResponseStatusCode.READ_STRING) {
            frame.write(bytes);
        }
        // The frame is parsed synchronously; idling the main looper then runs any callbacks the
        // collector posted there, so the lists are up to date before the next assertion.
        dms.parseReadBuffer(frame.toByteArray());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joinsResultsOfOneIdAndDropsOthersAndExpiredOnes() throws Exception {
        // as ReaderDevice starts it: XML content is collected as the read string
        ResultCollector collector = collector(ResultType.READ_XML, ResultType.XML_CONTENT);
        push(DmccResponseStatusCode.XML_RESULT, 5, "<result id=\"5\"/>");
        push(DmccResponseStatusCode.IMAGE, 5, "png");
        push(DmccResponseStatusCode.READ_STRING, 5, "ABC");
        assertEquals(List.of("READ_STRING(5)=ABC READ_XML(5)=<result id=\"5\"/>"), completed);
        // IMAGE is not among the collected types, so it is reported as dropped at once instead of
        // joining group 5.
        assertEquals(List.of("IMAGE(5)"), dropped);

        // With a 50 ms timeout, the XML result of id 6 never gets its read string and must expire;
        // the loop waits up to 5 s for that drop.
        collector.setResultTimeOut(50);
        push(DmccResponseStatusCode.XML_RESULT, 6, "<result id=\"6\"/>");
        long end = System.currentTimeMillis() + 5000;
        while (dropped.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(List.of("IMAGE(5)", "READ_XML(6)=<result id=\"6\"/>"), dropped);
        // Expiry only drops; no second complex result appears.
        assertEquals(1, completed.size());
    }

    @Test
    public void joiningFollowsTheIdsResultsContainAndReferTo() throws Exception {
        // Four types are collected, so a group is complete only when every required part for its
        // id and the ids it refers to has arrived.
        collector(ResultType.READ_XML, ResultType.READ_STRING, ResultType.IMAGE, ResultType.IMAGE_GRAPHICS);
        // two codes in one read: the outer result 10 names no image, its nested results 9 and 8 name theirs
        push(DmccResponseStatusCode.IMAGE, 9, "png");
        push(DmccResponseStatusCode.READ_STRING, 4, "OTHER");
        // The outer result 10 has image_id -1, so it names no image itself; its nested results 9
        // and 8 each name their own image, which pulls images and graphics 9 and 8 into group 10.
        push(DmccResponseStatusCode.XML_RESULT, 10, "<result id=\"10\" image_id=\"-1\" version=\"1\">"
                + "<result id=\"9\" image_id=\"9\"/><result id=\"8\" image_id=\"8\"/></result>");
        push(DmccResponseStatusCode.READ_STRING, 10, "A B");
        push(DmccResponseStatusCode.IMAGE_GRAPHICS, 9, "<svg id=\"9\"><g id=\"9\"/></svg>");
        push(DmccResponseStatusCode.IMAGE, 8, "png");
        // every image named is there, but not yet the graphics of image 8
        assertTrue(completed.isEmpty());
        // The last missing part: graphics 8. Its nested g element with id 99 adds no further
        // requirement, since the group completes right after it.
        push(DmccResponseStatusCode.IMAGE_GRAPHICS, 8, "<svg id=\"8\"><g id=\"8\"><g id=\"99\"/></g></svg>");
        // Six names in one complex result, sorted by the TreeSet: both images, both graphics, the
        // read string and the XML of 10.
        assertEquals(List.of("IMAGE(8) IMAGE(9) IMAGE_GRAPHICS(8)=<svg id=\"8\"><g id=\"8\"><g id=\"99\"/></g></svg> "
                + "IMAGE_GRAPHICS(9)=<svg id=\"9\"><g id=\"9\"/></svg> READ_STRING(10)=A B "
                + "READ_XML(10)=<result id=\"10\" image_id=\"-1\" version=\"1\"><result id=\"9\" image_id=\"9\"/>"
                + "<result id=\"8\" image_id=\"8\"/></result>"), completed);
        // the read string of another id waits on
        assertTrue(dropped.isEmpty());
    }

    @Test
    public void aRepeatedIdReplacesTheWaitingResultWhichIsDropped() throws Exception {
        collector(ResultType.READ_XML, ResultType.READ_STRING);
        // A second READ_STRING with the same id 3 replaces the first one still waiting, which goes
        // to dropped.
        push(DmccResponseStatusCode.READ_STRING, 3, "OLD");
        push(DmccResponseStatusCode.READ_STRING, 3, "NEW");
        assertEquals(List.of("READ_STRING(3)=OLD"), dropped);
        push(DmccResponseStatusCode.XML_RESULT, 3, "<result id=\"3\"/>");
        assertEquals(List.of("READ_STRING(3)=NEW READ_XML(3)=<result id=\"3\"/>"), completed);
        // completed results are out of the cache: the same id starts a new group
        push(DmccResponseStatusCode.READ_STRING, 3, "NEXT");
        assertEquals(1, dropped.size());
    }

    @Test
    public void clearingTrimmingAndASingleTypeEachFollowTheirRule() throws Exception {
        ResultCollector collector = collector(ResultType.READ_XML, ResultType.READ_STRING);
        push(DmccResponseStatusCode.READ_STRING, 1, "A");
        push(DmccResponseStatusCode.READ_STRING, 2, "B");
        push(DmccResponseStatusCode.READ_STRING, 3, "C");
        // Shrinking the cache to one entry drops the oldest waiting results at once: 1 and 2 go, 3
        // stays.
        collector.setResultCacheLength(1);
        assertEquals(List.of("READ_STRING(1)=A", "READ_STRING(2)=B"), dropped);
        // Clearing drops the one result still cached, 3, so every push in this test ends up in
        // dropped.
        collector.clearCachedResults();
        assertEquals(List.of("READ_STRING(1)=A", "READ_STRING(2)=B", "READ_STRING(3)=C"), dropped);
        assertTrue(completed.isEmpty());

        // with one type collected each result is complete by itself
        collector(ResultType.READ_STRING);
        push(DmccResponseStatusCode.READ_STRING, 7, "X");
        // With a single type each result completes alone, so a repeated id 7 is delivered again
        // rather than replacing X.
        push(DmccResponseStatusCode.READ_STRING, 7, "Y");
        assertEquals(List.of("READ_STRING(7)=X", "READ_STRING(7)=Y"), completed);
        try {
            // A set containing NONE must be refused with IllegalArgumentException; reaching the
            // next line means it was accepted.
            new ResultCollector(dms, EnumSet.of(ResultType.NONE, ResultType.READ_STRING), Runnable::run);
            throw new AssertionError("NONE accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
