/*
 * Draws an unfilled white arc that starts at zero degrees (three o'clock) and sweeps clockwise by
 * a stored angle, which setAngle replaces and onDraw reads.
 */
package com.solvilio.dataman.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class CircleView extends View {
    private final Paint paint = new Paint();
    private final RectF rect;
    private float angle;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(6.0F);
        this.paint.setColor(Color.WHITE);
        // Fixed oval bounds inset 6 from the view's origin, giving a 200-by-200 box whatever the
        // view's size.
        this.rect = new RectF(6.0F, 6.0F, 206.0F, 206.0F);
        this.angle = 120.0F;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(this.rect, 0.0F, this.angle, false, this.paint);
    }

    /**
     * The sweep is in degrees; the initial 120 draws one third of the circle.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }
}
