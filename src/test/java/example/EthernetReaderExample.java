package example;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.HandlerThread;

import com.solvilio.dataman.sdk.DataManSystem;
import com.solvilio.dataman.sdk.ResultType;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NetworkReader;

/**
 * The SDK's example, with Robolectric as the Android host: a reader over TCP, here the stand-in reader on loopback,
 * answers GET DEVICE.TYPE and a triggered read. Its name matches none of the test patterns, so only
 * -Dtest=EthernetReaderExample runs it (README); the read string comes from -Dread.string=... (default "HELLO-42").
 */
@RunWith(RobolectricTestRunner.class)
public class EthernetReaderExample {
    @Test
    public void run() throws Exception {
        String readString = System.getProperty("read.string", "HELLO-42");
        HandlerThread looper = new HandlerThread("example");
        looper.start();
        Handler handler = new Handler(looper.getLooper());
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        try (NetworkReader reader = new NetworkReader("", readString, Map.of("DEVICE.TYPE", "DM-STANDIN"))) {
            // a DataManSystem handles what the reader sends on the looper of the thread that makes it
            FutureTask<DataManSystem> made = new FutureTask<>(() ->
                    DataManSystem.createDataManSystemOverEthernet(reader.getAddress(), reader.getPort(), handler));
            handler.post(made);
            DataManSystem dms = made.get();
            dms.setOnConnectedListener(system -> events.add("connected"));
            dms.setOnConnectionErrorListener((system, e) -> events.add("connection error: " + e));
            dms.setOnReadStringArrivedListener((system, id, text) -> events.add(text));
            dms.setOnDisconnectedListener(system -> events.add("disconnected"));
            dms.setResultTypes(EnumSet.of(ResultType.READ_STRING));
            dms.connect();
            assertEquals("connected", events.poll(10, TimeUnit.SECONDS));

            System.out.println("GET DEVICE.TYPE -> " + dms.sendCommandSync("GET DEVICE.TYPE", null, 5000, false).getPayLoad());
            dms.sendCommand("TRIGGER ON");
            String read = events.poll(10, TimeUnit.SECONDS);
            System.out.println("read string: " + read);
            assertEquals(readString, read);

            dms.disconnect();
            System.out.println(events.poll(10, TimeUnit.SECONDS));
        } finally {
            looper.quitSafely();
        }
    }
}
