/*
 * Runs DataManSystem jobs over TCP against a NetworkReader: connecting and logging in, sync, async
 * and batched commands, pushed results and status events, heartbeat, live image, and a disconnect
 * that races a queued reply. Each test builds the reader and the system through connect. The
 * system is made on a HandlerThread, so its event handling goes on there while the test thread
 * polls with await. tearDown disconnects, closes the reader and quits that thread.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.HandlerThread;

import com.solvilio.dataman.sdk.exceptions.InvalidCommandException;
import com.solvilio.dataman.sdk.exceptions.InvalidParameterException;
import com.solvilio.dataman.sdk.exceptions.LoginFailedException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NetworkReader;

/** DataManSystem's jobs over TCP, each from its public start, against the stand-in network reader. */
@RunWith(RobolectricTestRunner.class)
public class EthernetReaderTest {
    /**
     * Synchronized because listeners add to it from other threads while the test thread reads and
     * compares it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final HandlerThread looper = new HandlerThread("host");
    private NetworkReader reader;
    private DataManSystem dms;

    /** Polls until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed once. The assertion fails the test on the first poll that finds
        // the deadline passed, and the 5 ms sleep keeps the loop from spinning.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Made on a looper thread of its own, as an app with a worker looper would, so it runs while the test waits. */
    static DataManSystem onLooper(HandlerThread looper, Function<Handler, DataManSystem> create) throws Exception {
        looper.start();
        Handler handler = new Handler(looper.getLooper());
        // create runs on the looper thread itself; get blocks the test until the task has run, and
        // rethrows any failure wrapped in an ExecutionException.
        FutureTask<DataManSystem> made = new FutureTask<>(() -> create.apply(handler));
        handler.post(made);
        return made.get();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank RGB image of the given size, PNG-encoded, so that image listeners can be checked
        // by the width and height they decode.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    private void connect(String password, String... connectArgs) throws Exception {
        // The reader takes the given password, answers reads with HELLO-42, and starts with
        // DEVICE.TYPE set to DM-STANDIN.
        reader = new NetworkReader(password, "HELLO-42", Map.of("DEVICE.TYPE", "DM-STANDIN"));
        dms = onLooper(looper, h -> DataManSystem.createDataManSystemOverEthernet(reader.getAddress(), reader.getPort(), h));
        dms.setOnConnectedListener(s -> events.add("connected"));
        dms.setOnDisconnectedListener(s -> events.add("disconnected"));
        dms.setOnConnectionErrorListener((s, e) -> events.add("error " + e.getClass().getSimpleName()));
        // connect returns true even for a login that will be refused, so success or failure is
        // judged only by the first event.
        assertTrue(connectArgs.length == 0 ? dms.connect() : dms.connect(connectArgs[0], connectArgs[1]));
        // Waits for the first event, which is either connected or a connection error.
        await(() -> !events.isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        // A test that failed early can leave dms or reader null.
        if (dms != null) {
            dms.disconnect();
        }
        if (reader != null) {
            reader.close();
        }
        looper.quit();
    }

    @Test
    public void connectSetsTheReaderUpAndDisconnectEndsItOnce() throws Exception {
        connect("");
        assertEquals(ConnectionState.Connected, dms.getConnectionState());
        // Connecting set these two settings on the reader, as its recorded values show.
        assertEquals("1", reader.device().get("COM.DMCC-HEADER"));
        assertEquals("255", reader.device().get("COM.DMCC-EVENT"));
        dms.disconnect();
        await(() -> dms.getConnectionState() == ConnectionState.Disconnected && events.size() > 1);
        // The pause gives a second disconnected event time to arrive, so the exact list proves the
        // event came only once.
        Thread.sleep(200);
        assertEquals(Arrays.asList("connected", "disconnected"), events);
    }

    @Test
    public void refusedLoginEndsInTheConnectionErrorListener() throws Exception {
        connect("secret", "admin", "wrong");
        // The login error is the only event, with no connected event before it.
        assertEquals(Arrays.asList("error " + LoginFailedException.class.getSimpleName()), events);
        assertEquals(ConnectionState.Disconnected, dms.getConnectionState());
        events.clear();
        // The same system connects again after a refused login, this time with the reader's
        // password.
        assertTrue(dms.connect("admin", "secret"));
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("connected"), events);
    }

    @Test
    public void commandsComeBackWithPayloadAndStatus() throws Exception {
        connect("");
        List<DmccResponse> replies = Collections.synchronizedList(new ArrayList<DmccResponse>());
        dms.sendCommand("GET DEVICE.TYPE", (s, r) -> replies.add(r));
        await(() -> replies.size() == 1);
        assertEquals("DM-STANDIN", replies.get(0).getPayLoad());
        assertEquals(0, replies.get(0).getStatusCode());

        dms.sendCommandSync("SET SYMBOL.QR ON", null, 2000, false);
        // The reader keeps what SET stores, so the GET reads it back.
        assertEquals("ON", dms.sendCommandSync("GET SYMBOL.QR", null, 2000, false).getPayLoad());
        try {
            // An unknown command and an unknown setting come back with different status codes, and
            // sendCommandSync throws each as its own exception.
            dms.sendCommandSync("FLY AWAY", null, 2000, false);
            fail();
        } catch (InvalidCommandException expected) {
        }
        try {
            dms.sendCommandSync("GET NO.SUCH-SETTING", null, 2000, false);
            fail();
        } catch (InvalidParameterException expected) {
        }

        // A one-element array lets the lambda set a flag that the polling lambda then reads.
        boolean[] batchDone = {false};
        dms.sendBatchCommands(Arrays.asList("SET LIGHT.AIMER 0", "SET BEEP.GOOD 2 1"), s -> batchDone[0] = true);
        await(() -> batchDone[0]);
        // The batch listener fires after both commands, and the reader's settings show that each
        // one took effect.
        assertEquals("0", reader.device().get("LIGHT.AIMER"));
        assertEquals("2 1", reader.device().get("BEEP.GOOD"));

        // With the reader silent, the 300 ms timeout ends the call with a TimeoutException.
        reader.device().setAnswering(false);
        try {
            dms.sendCommandSync("GET DEVICE.TYPE", null, 300, false);
            fail();
        } catch (TimeoutException expected) {
        }
    }

    @Test
    public void pushedResultsAndEventsReachTheirListeners() throws Exception {
        // One key per kind of callback, ten keys in all, so the await below waits until every
        // listener has fired at least once.
        Map<String, String> got = Collections.synchronizedMap(new TreeMap<String, String>());
        connect("");
        reader.device().setImage(png(4, 3));
        dms.setResultTypes(EnumSet.of(ResultType.READ_STRING, ResultType.READ_XML, ResultType.XML_STATISTICS,
                ResultType.IMAGE, ResultType.IMAGE_GRAPHICS, ResultType.TRAINING_RESULTS, ResultType.CODE_QUALITY_DATA));
        dms.setOnReadStringArrivedListener((s, id, r) -> got.put("read", r));
        dms.setOnXmlResultArrivedListener((s, id, r) -> got.put("xml", r));
        dms.setOnXmlStatisticsArrivedListener((s, r) -> got.put("stats", r));
        dms.setOnImageArrivedListener((s, id, r) -> got.put("image", r.getWidth() + "x" + r.getHeight()));
        dms.setOnImageGraphicsArrivedListener((s, id, r) -> got.put("svg", r));
        dms.setOnTrainingResultArrivedListener((s, r) -> got.put("training", r));
        dms.setOnCodeQualityDataArrivedListener((s, r) -> got.put("quality", r));
        dms.setOnStatusEventArrivedListener((s, r) -> got.put("event", r));
        dms.setOnSystemWentOfflineListener(s -> got.put("offline", ""));
        dms.setOnSystemWentOnlineListener(s -> got.put("online", ""));
        // Waits until the reader holds 127, the sum of the seven types, so the trigger's results
        // come back in every type.
        await(() -> "127".equals(reader.device().get("DATA.RESULT-TYPE")));
        dms.sendCommand("TRIGGER ON");
        reader.device().pushStatusEvent("<event><connection><status>offline</status></connection></event>");
        reader.device().pushStatusEvent("<event><connection><status>online</status></connection></event>");
        reader.device().pushStatusEvent("<event><trigger>1</trigger></event>");
        await(() -> got.size() == 10);
        assertEquals("HELLO-42", got.get("read"));
        assertEquals("HELLO-42", got.get("training"));
        // The image listener decodes the PNG, so 4x3 matches the size the reader was given.
        assertEquals("4x3", got.get("image"));
        assertTrue(got.get("xml"), got.get("xml").contains("<full_string encoding=\"base64\">SEVMTE8tNDI=</full_string>"));
        assertTrue(got.get("quality"), got.get("quality").startsWith("<quality"));
        assertTrue(got.get("stats"), got.get("stats").contains("<good_reads>1</good_reads>"));
        assertTrue(got.get("svg"), got.get("svg").contains("HELLO-42"));
        // The map keeps the last value for each key, and the trigger event was pushed last.
        assertEquals("<event><trigger>1</trigger></event>", got.get("event"));
    }

    @Test
    public void heartbeatMissesAReaderThatStopsAnswering() throws Exception {
        connect("");
        boolean[] missed = {false};
        dms.setOnHeartbeatResponseMissedListener(s -> missed[0] = true);
        dms.enableHeartbeat(400);
        Thread.sleep(1000); // two heartbeats, answered
        assertFalse(missed[0]);
        reader.device().setAnswering(false);
        // Once the reader stops answering, a heartbeat goes unanswered and the missed listener
        // fires.
        await(() -> missed[0]);
    }

    @Test
    public void aReadQueuedBehindTheDisconnectLeavesTheEventThreadRunning() throws Exception {
        connect("");
        dms.enableHeartbeat(60000);
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the event thread on the latch, so anything posted after this task, including the
        // command's reply, waits in the queue.
        dms.getHandler().post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        Date before = dms.mConnector.getLastOperationTime();
        dms.sendCommand("GET DEVICE.TYPE");
        await(() -> dms.mConnector.getLastOperationTime() != before); // its reply waits on the busy event thread
        // Disconnects while that reply is still queued behind the blocked task.
        dms.disconnect();
        await(() -> dms.getConnectionState() == ConnectionState.Disconnected);
        // Frees the event thread, which then runs the reply that was read before the disconnect.
        busy.countDown();
        // Stops at whichever comes first, the disconnected event or the looper thread dying, so
        // the check below fails at once instead of timing out.
        await(() -> events.contains("disconnected") || !looper.isAlive());
        assertTrue(looper.isAlive());
    }

    @Test
    public void liveImageArrivesUntilDisabled() throws Exception {
        connect("");
        reader.device().setImage(png(5, 2));
        List<String> images = Collections.synchronizedList(new ArrayList<String>());
        dms.enableLiveImage(ImageFormat.PNG, ImageSize.FULL, ImageQuality.HIGH,
                (s, image) -> images.add(image.getWidth() + "x" + image.getHeight()));
        // Live images keep coming with no further commands; three show that they repeat.
        await(() -> images.size() >= 3);
        assertEquals("5x2", images.get(0));
        assertEquals("2", reader.device().get("LIVEIMG.MODE"));
        dms.disableLiveImage();
        await(() -> "0".equals(reader.device().get("LIVEIMG.MODE")));
        int count = images.size();
        Thread.sleep(200);
        // One image may already be in flight when the mode goes to 0, so one more is allowed.
        assertTrue(images.size() <= count + 1);
    }
}
