/*
 * Drives a DataManSystem made for an MX device through an in-process MXConnectService.
 * Robolectric's shadows make the package look installed and route bindService for its service
 * component to that service's binder. Blocking calls go through offMain, so the test thread can
 * keep the main looper running. The tests cover finding the app, connecting and disconnecting,
 * commands, a pushed read, battery reporting, a missing app, and two edge cases of an
 * MXConnectServiceConnector used on its own.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.solvilio.dataman.sdk.exceptions.MXConnectException;
import com.solvilio.mxconnect.service.MXConnectService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An MX device through the MX Connect app's service (the stand-in), each job from its public start. Robolectric
 * does Android's part: the app is made to look installed and its service component is bound to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MXDeviceTest {
    private static final String APP = "com.solvilio.mxconnect";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The service answers reads with MX-READ and starts with two settings; its BATTERY.CHARGE of
     * 77 is what the battery test waits for.
     */
    private final MXConnectService service = new MXConnectService("MX-READ", Map.of("DEVICE.TYPE", "MX-1502", "BATTERY.CHARGE", "77"));
    private DataManSystem dms;

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Three shadow steps: the package is listed as installed, the service component is
        // declared under it, and bindService on that component gets the service's own binder.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, "com.solvilio.mxconnect.service.MXConnectService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(null));
    }

    /** The service, its client side and the system's replies all run on the main looper: it runs while waiting. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Without idling the main looper, nothing posted to it would run, and the condition
            // could never change.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        // The call runs on a thread of its own, so this thread can keep idling the main looper,
        // where the call's reply is handled; get rethrows the call's failure.
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        await(result::isDone);
        return result.get();
    }

    private void connect() throws InterruptedException {
        dms = DataManSystem.createDataManSystemForMXDevice(app);
        dms.setOnConnectedListener(s -> events.add("connected"));
        dms.setOnDisconnectedListener(s -> events.add("disconnected"));
        dms.setOnConnectionErrorListener((s, e) -> events.add("error " + e.getClass().getSimpleName()));
        dms.setOnReadStringArrivedListener((s, id, text) -> events.add("read " + text));
        assertTrue(dms.connect());
        await(() -> !events.isEmpty());
    }

    @Test
    public void helperFindsEitherApp() {
        assertFalse(MXHelper.isMXConnectInstalled(app));
        assertNull(MXHelper.getMXConnectApplicationId(app));
        // The .appconfigtest package alone is enough for the helper to find the app.
        install(APP + ".appconfigtest");
        assertTrue(MXHelper.isMXConnectInstalled(app));
        assertEquals(APP + ".appconfigtest", MXHelper.getMXConnectApplicationId(app));
        install(APP);
        // With both packages installed, the plain package is the one returned.
        assertEquals(APP, MXHelper.getMXConnectApplicationId(app));
    }

    @Test
    public void connectsAnswersPushesAReadAndDisconnects() throws Exception {
        install(APP);
        connect();
        assertEquals(Arrays.asList("connected"), events);
        assertEquals(DataManDeviceClass.MX, dms.getDeviceClass());
        // Goes through offMain, since a sync call on the main thread would block the looper that
        // its reply needs.
        assertEquals("MX-1502", offMain(() -> dms.sendCommandSync("GET DEVICE.TYPE", null, 2000, false)).getPayLoad());
        dms.setResultTypes(EnumSet.of(ResultType.READ_STRING));
        dms.sendCommand("TRIGGER ON");
        await(() -> events.contains("read MX-READ"));
        dms.disconnect();
        await(() -> events.contains("disconnected"));
        assertEquals(ConnectionState.Disconnected, dms.getConnectionState());
        // The exact list shows each event once, in order.
        assertEquals(Arrays.asList("connected", "read MX-READ", "disconnected"), events);
    }

    @Test
    public void batteryLevelsGoToTheReaderAndToTheService() throws Exception {
        install(APP);
        // A sticky broadcast stays with the system, so the level (45 on a scale of 100) can be
        // read at any time afterwards.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        connect();
        // on connect the reader's GET BATTERY.CHARGE is answered and its level handed to the service
        await(() -> service.getBatteryLevel() == 77);
        // every 30 s the phone's level goes to the reader
        dms.new BatteryReporterTask(dms).run();
        // 45 on a scale of 100 reaches the reader's setting as 45.
        await(() -> "45".equals(service.device().get("MOBILE-DEVICE.BATTERY-STATE")));
    }

    @Test
    public void withoutTheAppConnectEndsInMXConnectException() throws Exception {
        // No install call is made, so there is no service to bind to.
        connect();
        assertEquals(Arrays.asList("error " + MXConnectException.class.getSimpleName()), events);
        assertEquals(ConnectionState.Disconnected, dms.getConnectionState());
    }

    @Test
    public void anInterruptedConnectFailsAndKeepsTheInterrupt() throws Exception {
        install(APP);
        MXConnectServiceConnector connector = new MXConnectServiceConnector(app, false);
        Thread.currentThread().interrupt(); // the thread is interrupted as it waits for the service
        try {
            connector.open("admin", "", 2000);
            fail();
        } catch (MXConnectException expected) {
        }
        // Thread.interrupted checks that the flag survived the failure, and clears it so it does
        // not reach later tests.
        assertTrue(Thread.interrupted());
        // The failed open leaves the connector Closed.
        assertEquals(SystemConnectorState.Closed, connector.getState());
    }

    @Test
    public void aReadEndsWhenTheConnectionEndsJustBeforeItWaits() throws Exception {
        MXConnectServiceConnector connector = new MXConnectServiceConnector(app, false);
        int[] got = {0};
        Thread reader = new Thread(() -> got[0] = connector.read(new byte[8], 0, 8, 0));
        reader.setDaemon(true); // a reader left waiting does not hold the run
        // Holding readLock keeps the reader thread from getting into the read until terminate has
        // run.
        synchronized (connector.readLock) {
            reader.start();
            // BLOCKED means the reader is waiting to enter a monitor, here readLock, which this
            // thread holds.
            while (reader.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
            connector.terminate(); // the reader found nothing and is on its way to the wait
        }
        reader.join(2000);
        // Once the lock is released, the reader must see that the connection has ended and return
        // -1 instead of waiting for data that will never come.
        assertFalse(reader.isAlive());
        assertEquals(-1, got[0]);
    }
}
