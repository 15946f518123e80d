/*
 * Attaches the overlay over a 400x300 preview and draws the container into a bitmap to check,
 * pixel by pixel, the outline of a found code. It then removes the overlay again. Native graphics
 * mode makes that drawing produce real pixels for getPixel to read.
 */
package com.lormebex.mwoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormebex.cameramanager.AutoFitTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MWOverlayTest {

    @Test
    public void overlayLaysItsLayersOverThePreviewAndOutlinesFoundCodes() {
        // Registers one camera with default info, back-facing at orientation 0, before the overlay
        // is made.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        AutoFitTextureView preview = new AutoFitTextureView(activity);
        container.addView(preview, new RelativeLayout.LayoutParams(400, 300));
        activity.setContentView(container, new ViewGroup.LayoutParams(400, 300));
        MWOverlay overlay = new MWOverlay(activity);

        overlay.addOverlay(activity, preview);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.isAttached());
        // The preview plus three layers added by the overlay.
        assertEquals(4, container.getChildCount());

        // A code from (100, 100) to (300, 200) in a 400x300 frame; in portrait the frame's x runs
        // down the view and its y right to left, so its outline spans x 133..267, y 75..225.
        overlay.showLocations(new PointF[]{new PointF(100, 100), new PointF(300, 100),
                new PointF(300, 200), new PointF(100, 200)}, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        // (170, 75) lies on the outline's top edge and (267, 180) on its right edge; (170, 150) is
        // inside the outline, where nothing is drawn.
        assertEquals(Color.GREEN, bitmap.getPixel(170, 75));
        assertEquals(Color.GREEN, bitmap.getPixel(267, 180));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(170, 150));
        // a second code while the first outline still fades: the cancelled fade does not hide it
        overlay.showLocations(new PointF[]{new PointF(100, 100)}, 400, 300);
        // Runs only the next queued task, so the check below sees the view right after it rather
        // than after the whole queue.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, container.getChildAt(3).getVisibility());
        // the gradient band darkens the top edge
        assertTrue(Color.alpha(bitmap.getPixel(170, 10)) > 0 && Color.red(bitmap.getPixel(170, 10)) == 0);

        overlay.removeOverlay();
        assertFalse(overlay.isAttached());
        // Only the preview is left; all three layers come off.
        assertEquals(1, container.getChildCount());
    }
}
