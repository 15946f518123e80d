/*
 * Outlines detected barcodes over the preview and then fades the outline out. showLocations maps
 * frame-space corner points into view coordinates and stores them for onDraw. It mirrors them for
 * camera facing and display rotation, then scales them and, in portrait, rotates them. It then
 * starts a 500 ms fade whose end hides the view. The view starts invisible and stays so until
 * showLocations runs with location lines enabled.
 */
package com.lormebex.mwoverlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lormebex.cameramanager.SolvilioCameraManager;

@SuppressLint("ViewConstructor")
class LocationLayer extends View {


    private final Paint locationLayerPaint;
    private final MWOverlay mwOverlay;
    private PointF[] correctedLocation;


    public LocationLayer(MWOverlay mwOverlay, Context context) {
        super(context);

        this.mwOverlay = mwOverlay;

        locationLayerPaint = new Paint();
        locationLayerPaint.setStyle(Paint.Style.STROKE);

        setDrawingCacheEnabled(true);
        setVisibility(INVISIBLE);
    }

    /**
     * setAnimation(null) makes getAnimation return null afterwards, so a later call finds no fade
     * to cancel.
     */
    void cancelUnfinishedAnimation() {
        Animation animation = getAnimation();
        if (animation != null) {
            // a cancelled fade must not hide the outline that replaces it
            animation.setAnimationListener(null);
            animation.cancel();
            setAnimation(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (correctedLocation != null) {

            locationLayerPaint.setColor(MWOverlay.locationLineColor);
            locationLayerPaint.setAlpha((int)((MWOverlay.locationLineAlpha * 255.0f)));
            locationLayerPaint.setStrokeWidth(MWOverlay.locationLineWidth * mwOverlay.dpiCorrection);

            // Points come in groups of four corners, each drawn as a closed quadrilateral; points
            // past the last full group are skipped, so 10 points give two outlines.
            int lines = correctedLocation.length / 4;
            for (int i = 0; i < lines; ++i) {
                canvas.drawLine(correctedLocation[i * 4 + 0].x, correctedLocation[i * 4 + 0].y, correctedLocation[i * 4 + 1].x, correctedLocation[i * 4 + 1].y, locationLayerPaint);
                canvas.drawLine(correctedLocation[i * 4 + 1].x, correctedLocation[i * 4 + 1].y, correctedLocation[i * 4 + 2].x, correctedLocation[i * 4 + 2].y, locationLayerPaint);
                canvas.drawLine(correctedLocation[i * 4 + 2].x, correctedLocation[i * 4 + 2].y, correctedLocation[i * 4 + 3].x, correctedLocation[i * 4 + 3].y, locationLayerPaint);
                canvas.drawLine(correctedLocation[i * 4 + 3].x, correctedLocation[i * 4 + 3].y, correctedLocation[i * 4 + 0].x, correctedLocation[i * 4 + 0].y, locationLayerPaint);
            }
        }
    }

    void showLocations(PointF[] locations, int requestedWidth, int requestedHeight) {
        // Returns before touching the stored outline or the visibility.
        if (!MWOverlay.isLocationLineVisible) {
            return;
        }

        // Cleared first so that, without a display below, onDraw draws nothing instead of the
        // previous outline.
        correctedLocation = null;

        setVisibility(View.VISIBLE);

        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        // Camera index 1 is taken for the front camera and 0 otherwise; its CameraInfo decides
        // which mirroring applies.
        int cameraId = SolvilioCameraManager.USE_FRONT_CAMERA ? 1 : 0;
        Camera.getCameraInfo(cameraId, camInfo);

        Display display = getDisplay();
        if (display != null) {
            int displayRotation = display.getRotation();

            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_90) {
                    for (PointF point : locations) {
                        point.y = requestedHeight - point.y;
                    }
                } else if (displayRotation == Surface.ROTATION_270) {
                    for (PointF point : locations) {
                        point.x = requestedWidth - point.x;
                    }
                }
            } else {
                if (displayRotation == Surface.ROTATION_180) {
                    for (PointF point : locations) {
                        point.x = requestedWidth - point.x;
                        point.y = requestedHeight - point.y;
                    }
                } else if (displayRotation == Surface.ROTATION_270) {
                    for (PointF point : locations) {
                        point.x = requestedWidth - point.x;
                        point.y = requestedHeight - point.y;
                    }
                }
            }

            int ori = getResources().getConfiguration().orientation;

            // In portrait the frame's width runs along the view's height, so the axes swap: a
            // 1280x720 frame in a 1080x1920 view gives scaleX = 1080/720 = 1.5 and scaleY =
            // 1920/1280 = 1.5.
            float scaleX = (float) getWidth() / (ori == Configuration.ORIENTATION_PORTRAIT ? requestedHeight : requestedWidth);
            float scaleY = (float) getHeight() / (ori == Configuration.ORIENTATION_PORTRAIT ? requestedWidth : requestedHeight);

            correctedLocation = new PointF[locations.length];
            for (int i = 0; i < locations.length; ++i) {
                correctedLocation[i] = new PointF();

                // Portrait turns each point a quarter turn clockwise: in that example (100, 200)
                // becomes x = 1080 - 200*1.5 = 780, y = 100*1.5 = 150.
                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    correctedLocation[i].x = getWidth() - locations[i].y * scaleX;
                    correctedLocation[i].y = locations[i].x * scaleY;
                } else {
                    correctedLocation[i].x = locations[i].x * scaleX;
                    correctedLocation[i].y = locations[i].y * scaleY;
                }
            }

            cancelUnfinishedAnimation();

            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            // fillAfter holds alpha 0 once the fade ends, and the end listener then sets the view
            // invisible until the next showLocations.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(animation);

            // postInvalidate schedules onDraw from any thread, so the new outline is drawn while
            // the fade runs.
            postInvalidate();
        }
    }
}
