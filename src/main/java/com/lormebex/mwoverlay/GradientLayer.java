/*
 * Darkens the top and bottom edges of the overlay with two bands, each 100 times the owning
 * MWOverlay's dpiCorrection tall, filled with the overlay's top and bottom shaders. The shaders
 * are read at every draw, so new ones take effect on the next invalidate.
 */
package com.lormebex.mwoverlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

@SuppressLint("ViewConstructor")
class GradientLayer extends View {

    private final Paint gradientLayerPaint;
    private final MWOverlay mwOverlay;

    public GradientLayer(MWOverlay mwOverlay, Context context) {
        super(context);

        this.mwOverlay = mwOverlay;

        gradientLayerPaint = new Paint();
        gradientLayerPaint.setColor(Color.BLACK);
        gradientLayerPaint.setAlpha(255);
        gradientLayerPaint.setStyle(Paint.Style.FILL);

        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // One paint serves both bands, so its shader is swapped before each fill.
        gradientLayerPaint.setShader(mwOverlay.topShader);
        canvas.drawRect(0, 0, getWidth(), 100.0f * mwOverlay.dpiCorrection, gradientLayerPaint);

        gradientLayerPaint.setShader(mwOverlay.botShader);
        canvas.drawRect(0, getHeight() - 100.0f * mwOverlay.dpiCorrection, getWidth(), getHeight(), gradientLayerPaint);
    }
}
