/*
 * Opens each of two camera managers against Robolectric's camera shadows and checks what reaches
 * the caller. Both tests share the activity, the one-element opened flag and the callback. The
 * callback sets the flag on open and rethrows any open failure, so the test fails on it. The
 * legacy test follows one preview frame from the shadow camera through requestPreviewFrame into a
 * main-looper handler. The camera2 test checks the zoom range and then waits for the open to
 * finish.
 */
package com.lormebex.cameramanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraManagersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * An array so the anonymous callback can set it; JUnit makes a new test instance per method,
     * so it starts false in each test.
     */
    private final boolean[] opened = {false};
    private final SolvilioCameraManager.CameraStateCallback callback = new SolvilioCameraManager.CameraStateCallback() {
        @Override
        public void onOpened() {
            opened[0] = true;
        }

        @Override
        public void onFailedToOpen(RuntimeException e) {
            throw e;
        }
    };

    @Test
    public void legacyManagerHandsEveryFrameToTheLatestHandler() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        CameraManager manager = new CameraManager(activity.getWindowManager(), activity.getResources());
        manager.openDriver(activity, new AutoFitTextureView(activity), callback);
        // Runs the tasks queued on the main looper before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened[0]);
        // Robolectric's camera offers 320x240 and 640x480; a portrait display shows 640x480 turned.
        assertEquals(new Point(480, 640), manager.getCurrentResolution());

        List<Message> frames = new ArrayList<>();
        // Message.obtain copies each message because the looper recycles a message once its
        // handler returns; the 1 passed here comes back as the message's what.
        manager.requestPreviewFrame(new Handler(Looper.getMainLooper(), msg -> frames.add(Message.obtain(msg))), 1);
        manager.startPreview();
        // 640 × 480 luma bytes plus half as many chroma bytes gives 460800, the size of one 4:2:0
        // frame at the camera's 640x480.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        shadowOf(manager.camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frames.size());
        // Width and height arrive in the camera's landscape order, 640 by 480, though the
        // resolution checked above is the turned 480x640.
        assertArrayEquals(new int[]{1, 640, 480}, new int[]{frames.get(0).what, frames.get(0).arg1, frames.get(0).arg2});
        assertSame(frame, frames.get(0).obj);

        manager.closeDriver();
        assertNull(manager.camera);
    }

    @Test
    public void camera2ManagerOpensTheListedCamera() throws InterruptedException {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        android.hardware.camera2.CameraManager system = activity.getSystemService(android.hardware.camera2.CameraManager.class);
        shadowOf(system).addCamera("0", characteristics);
        Camera2SolvilioCameraManager manager = new Camera2SolvilioCameraManager(activity.getWindowManager(), activity.getResources(), system);

        manager.openDriver(activity, new AutoFitTextureView(activity), callback);
        // The shadow's maximum digital zoom of 4 is expected back as 400, a hundredfold.
        assertEquals(400, manager.getMaxZoom());
        // Polls at most 500 times, about five seconds in all; each pass sleeps 10 ms and then runs
        // the main looper's queued tasks.
        for (int i = 0; i < 500 && !opened[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(opened[0] && manager.cameraInitialized);
        manager.closeDriver();
    }
}
