package com.lormebex.mwoverlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormebex.BarcodeScanner;
import com.lormebex.cameramanager.AutoFitTextureView;

/**
 * Draws over the preview: the gradient bands, the blinking scan line and the found codes'
 * outlines, each a layer laid over the preview view with its size; plus a view finder (the
 * scanning-rectangle frame) added to a caller's overlay view. The style fields are static, so
 * they apply to every overlay.
 */
public class MWOverlay {

    public enum OverlayMode {
        OM_LEGACY,
        OM_CMB
    }

    public enum PauseMode {
        PM_STOP_BLINKING,
        PM_PAUSE
    }

    /** OM_CMB: the scanner screen comes from the SDK's layouts, with this view finder. */
    public static OverlayMode overlayMode = OverlayMode.OM_CMB;

    public static float blinkingSpeed = 0.25f;
    public static boolean isBlinkingLineVisible = true;
    public static int blinkingLineColor = Color.RED;
    public static float blinkingLineAlpha = 0.5f;
    public static float blinkingLineWidth = 1.0f;

    public static int viewportLineColor = Color.WHITE;
    public static float viewportLineWidth = 1.0f;
    public static float viewportLineAlpha = 1.0f;
    public static boolean isViewportVisible = true;

    public static int locationLineColor = Color.GREEN;
    public static float locationLineAlpha = 1.0f;
    public static float locationLineWidth = 4.0f;
    public static boolean isLocationLineVisible = true;
    public static int targetRectLineColor = Color.RED;

    public PauseMode pauseMode = PauseMode.PM_PAUSE;
    public boolean isPaused = false;

    float dpiCorrection;
    Shader topShader;
    Shader botShader;
    int lastMWBDirection;
    float lastBlinkingSpeed;

    private final GradientLayer gradientLayer;
    private final LineLayer lineLayer;
    private final LocationLayer locationLayer;
    private final ViewFinder viewFinder;
    private boolean attached = false;

    public MWOverlay(Context context) {
        dpiCorrection = context.getResources().getDisplayMetrics().density;
        gradientLayer = new GradientLayer(this, context);
        lineLayer = new LineLayer(this, context);
        locationLayer = new LocationLayer(this, context);
        viewFinder = new ViewFinder(context);
    }

    /**
     * Lays the three layers over the preview, in its parent and with its size, and starts the
     * blinking line.
     */
    public void addOverlay(Context context, AutoFitTextureView previewView) {
        removeOverlay();
        ViewGroup parent = previewView == null ? null : (ViewGroup) previewView.getParent();
        if (parent == null) {
            return;
        }
        dpiCorrection = context.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = previewView.getLayoutParams();
        int height = params != null && params.height > 0 ? params.height : previewView.getHeight();
        float band = 100.0f * dpiCorrection;
        topShader = new LinearGradient(0, 0, 0, band, Color.argb(128, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP);
        botShader = new LinearGradient(0, height, 0, height - band, Color.argb(128, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP);

        int index = parent.indexOfChild(previewView) + 1;
        for (View layer : new View[]{gradientLayer, lineLayer, locationLayer}) {
            ViewGroup.LayoutParams layerParams = params == null
                    ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new ViewGroup.LayoutParams(params.width, params.height);
            parent.addView(layer, index++, layerParams);
        }
        if (isBlinkingLineVisible) {
            lineLayer.updateAnimation();
        }
        attached = true;
    }

    public void removeOverlay() {
        for (View layer : new View[]{gradientLayer, lineLayer, locationLayer}) {
            layer.clearAnimation();
            if (layer.getParent() != null) {
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
        }
        attached = false;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Paused, the line freezes or shows a pause mark (pauseMode); going on restarts the blink,
     * at the current speed.
     */
    public void setPaused(Context context, boolean paused) {
        isPaused = paused;
        if (!paused && attached && isBlinkingLineVisible) {
            lineLayer.updateAnimation();
        }
        lineLayer.postInvalidate();
        viewFinder.postInvalidate();
    }

    /**
     * Puts the view finder (the scanning-rectangle frame) into view, over its whole size, once.
     * It draws in the same place whether the screen is full or partial.
     */
    public void addViewFinderToView(RelativeLayout view, boolean fullScreen) {
        if (viewFinder.getParent() != null) {
            ((ViewGroup) viewFinder.getParent()).removeView(viewFinder);
        }
        view.addView(viewFinder, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * locations: four frame points per code; frameWidth/frameHeight: the frame they are in.
     */
    public void showLocations(PointF[] locations, int frameWidth, int frameHeight) {
        locationLayer.showLocations(locations, frameWidth, frameHeight);
    }

    /**
     * The decoder's scanning rectangle (percent of the landscape frame, union over the active
     * codes) in the pixels of a view of viewWidth x viewHeight at this display rotation; in
     * portrait the frame's x axis runs down the view and its y axis right to left.
     */
    public RectF calculateScanningRectFrame(int rotation, int viewWidth, int viewHeight) {
        int codes = BarcodeScanner.MWBgetActiveCodes();
        RectF r = BarcodeScanner.MWBgetScanningRect(codes == 0 ? 0x1FFFF : codes);
        RectF view;
        switch (rotation) {
            case Surface.ROTATION_0:
                view = new RectF(100 - r.bottom, r.left, 100 - r.top, r.right);
                break;
            case Surface.ROTATION_180:
                view = new RectF(r.top, 100 - r.right, r.bottom, 100 - r.left);
                break;
            case Surface.ROTATION_270:
                view = new RectF(100 - r.right, 100 - r.bottom, 100 - r.left, 100 - r.top);
                break;
            default:
                view = new RectF(r);
                break;
        }
        return new RectF(view.left * viewWidth / 100f, view.top * viewHeight / 100f,
                view.right * viewWidth / 100f, view.bottom * viewHeight / 100f);
    }

    /**
     * The scanning-rectangle frame in the viewport style. Its view is centred over the preview's
     * container (which has the preview's size), so the frame is worked out there and moved in.
     */
    @SuppressLint("ViewConstructor")
    private class ViewFinder extends View {
        private final Paint paint = new Paint();

        ViewFinder(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View container = (View) getParent();
            if (container != null && container.getParent() instanceof View) {
                container = (View) container.getParent();
            }
            int width = container == null ? getWidth() : container.getWidth();
            int height = container == null ? getHeight() : container.getHeight();
            RectF frame = calculateScanningRectFrame(getDisplay() == null ? Surface.ROTATION_0 : getDisplay().getRotation(), width, height);
            frame.offset(-(width - getWidth()) / 2f, -(height - getHeight()) / 2f);
            paint.setColor(viewportLineColor);
            paint.setAlpha((int) (viewportLineAlpha * 255.0f));
            paint.setStrokeWidth(viewportLineWidth * dpiCorrection);
            canvas.drawRect(frame, paint);
        }
    }
}
