/*
 * Draws the blinking scan guide inside the scanning rectangle that MWOverlay computes for the
 * display rotation and view size. Each draw first syncs the view's visibility with
 * MWOverlay.isBlinkingLineVisible and starts the blink when the line turns on. It then draws lines
 * by the scanner's direction bits, or two pause bars when paused in PM_PAUSE mode, with colour,
 * alpha and width read from MWOverlay statics every time.
 */
package com.lormebex.mwoverlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lormebex.BarcodeScanner;

@SuppressLint("ViewConstructor")
class LineLayer extends View {

    private Paint lineLayerPaint;
    private MWOverlay mwOverlay;


    public LineLayer(MWOverlay mwOverlay, Context context) {

        super(context);

        this.mwOverlay = mwOverlay;

        lineLayerPaint = new Paint();
        lineLayerPaint.setStyle(Paint.Style.STROKE);

        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Falls back to rotation 0 while the view has no display, so the scan rectangle can still
        // be computed.
        int rotation = 0;
        if (getDisplay() != null)
            rotation = getDisplay().getRotation();

        RectF scanRect = mwOverlay.calculateScanningRectFrame(rotation, getWidth(), getHeight());


        // Acts only when the flag and the current visibility disagree, so the blink restarts on
        // the change to visible rather than on every draw; turning off also cancels and resets the
        // running fade.
        if (MWOverlay.isBlinkingLineVisible != (getVisibility() == View.VISIBLE)) {
            if (MWOverlay.isBlinkingLineVisible) {
                setVisibility(View.VISIBLE);
                updateAnimation();
            } else {
                Animation animation = getAnimation();
                if (animation != null) {
                    animation.cancel();
                    animation.reset();
                }
                setVisibility(View.INVISIBLE);
            }
        }

        if (!MWOverlay.isBlinkingLineVisible) {
            return;
        }

        lineLayerPaint.setColor(MWOverlay.blinkingLineColor);
        // blinkingLineAlpha is a 0..1 fraction scaled to Paint's 0..255 range, so 0.5 gives 127.
        lineLayerPaint.setAlpha((int) (MWOverlay.blinkingLineAlpha * 255.0f));
        lineLayerPaint.setStrokeWidth(MWOverlay.blinkingLineWidth * mwOverlay.dpiCorrection);

        int direction = BarcodeScanner.MWBgetDirection();

        // The value is stored before the portrait swap below changes it.
        mwOverlay.lastMWBDirection = direction;

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // c0 and c1 are log2(1) = 0 and log2(2) = 1, and the 0.01 keeps int truncation from
            // dropping a result just below the whole number, so b0 = 0 and b1 = 1 while the 0x0C
            // mask keeps bits 2 and 3. Example: direction 1 becomes 2, and 5 becomes 6.
            double c0 = Math.log(1.0) / Math.log(2.0);
            double c1 = Math.log(2.0) / Math.log(2.0);

            int b0 = (int) (c0 + 0.01);
            int b1 = (int) (c1 + 0.01);
            // swap the horizontal and vertical direction bits in portrait
            direction = (direction & 0x0C) | (((direction >> b0) & 0x01) << b1) | (((direction >> b1) & 0x01) << b0);
        }

        if (mwOverlay.isPaused) {
            // PM_STOP_BLINKING only freezes the blink and still falls through to draw the guide
            // lines; PM_PAUSE draws the pause symbol and returns without them.
            if (mwOverlay.pauseMode == MWOverlay.PauseMode.PM_STOP_BLINKING) {
                Animation animation = getAnimation();
                if (animation != null) {
                    animation.cancel();
                    animation.reset();
                }
            } else if (mwOverlay.pauseMode == MWOverlay.PauseMode.PM_PAUSE) {
                // Two bars, each barHeight/3 wide and barHeight tall, centred with a barHeight/3
                // gap: a 1080x1920 view gives barHeight 108 and bars spanning centre-54..centre-18
                // and centre+18..centre+54. The paint is STROKE, so they are outlines.
                float barHeight = Math.min(getHeight(), getWidth()) / 10.0f;
                float top = scanRect.top + scanRect.height() / 2.0f - barHeight / 2.0f;
                float left1 = scanRect.left + scanRect.width() / 2.0f - barHeight / 2.0f;
                canvas.drawRect(scanRect.left + scanRect.width() / 2.0f - barHeight / 2.0f, top,
                        left1 + barHeight / 3.0f, scanRect.top + scanRect.height() / 2.0f - barHeight / 2.0f + barHeight, lineLayerPaint);

                canvas.drawRect(scanRect.left + scanRect.width() / 2.0f + barHeight / 6.0f, scanRect.top + scanRect.height() / 2.0f - barHeight / 2.0f,
                        scanRect.left + scanRect.width() / 2.0f + barHeight / 6.0f + barHeight / 3.0f, scanRect.top + scanRect.height() / 2.0f - barHeight / 2.0f + barHeight, lineLayerPaint);
                return;
            }
        }

        // direction bits: 1 = horizontal, 2 = vertical, 4 = omni
        if ((direction & 1) > 0 || (direction & 4) > 0) {
            canvas.drawLine(scanRect.left, scanRect.top + scanRect.height() / 2.0f,
                    scanRect.right, scanRect.top + scanRect.height() / 2.0f, lineLayerPaint);
        }

        if ((direction & 2) > 0 || (direction & 4) > 0) {
            canvas.drawLine(scanRect.left + scanRect.width() / 2.0f, scanRect.top,
                    scanRect.left + scanRect.width() / 2.0f, scanRect.bottom - 1, lineLayerPaint);
        }

        // Omni adds both diagonals, inset 2 px from each corner.
        if ((direction & 4) > 0) {
            canvas.drawLine(scanRect.left + 2.0f, scanRect.top + 2.0f,
                    scanRect.right - 2.0f, scanRect.bottom - 2.0f, lineLayerPaint);
            canvas.drawLine(scanRect.right - 2.0f, scanRect.top + 2.0f,
                    scanRect.left + 2.0f, scanRect.bottom - 2.0f, lineLayerPaint);
        }
    }

    /**
     * Fades 1 to 0 and back forever, and each fade takes blinkingSpeed seconds (0.5 gives 500 ms).
     * lastBlinkingSpeed records the speed in use so a later change can be detected.
     */
    public void updateAnimation() {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration((long) (MWOverlay.blinkingSpeed * 1000));
        startAnimation(animation);
        mwOverlay.lastBlinkingSpeed = MWOverlay.blinkingSpeed;
    }
}
