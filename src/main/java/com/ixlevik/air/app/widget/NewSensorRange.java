/*
 * Draws a full-size background bar and, when a colour is set, a white circle placed along it at a
 * fractional position. setProgress stores the fraction and the colour and invalidates, and onDraw
 * tints the bar with that colour and places the circle. A colour of 0 leaves the bar untinted and
 * draws no circle.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.uhooair.biz.R;

public class NewSensorRange extends FrameLayout {

    private Drawable backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_back);
    private Drawable circleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_circle);
    private int circleSize = getResources().getDimensionPixelSize(R.dimen.sensor_range_circle);
    /**
     * circleY, trackStart and trackEnd are computed once, on the first draw with a non-zero colour
     * (tracked by circleY still being 0), and then reused.
     */
    private int trackEnd;
    private int trackStart;
    private float fraction;
    private int circleY;
    private int tintColor;

    public NewSensorRange(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NewSensorRange(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A FrameLayout skips onDraw unless told otherwise, and the bar is drawn there.
        setWillNotDraw(false);
    }

    /**
     * With colour 0 no filter is set, so the drawable keeps any colour filter applied by an
     * earlier call.
     */
    private void drawTinted(Drawable drawable, Canvas canvas, int left, int top, int right, int bottom, int color) {
        drawable.setBounds(left, top, right, bottom);
        if (color!=0)
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        drawable.draw(canvas);
    }

    /**
     * Changes the circle's drawn size on the next draw, but the cached track positions keep the
     * size that was current when they were computed.
     */
    public void setDotSize(int dotSize) {
        this.circleSize = dotSize;
    }

    public void setProgress(float fraction, int color) {
        this.fraction = fraction;
        tintColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTinted(backDrawable, canvas, 0, 0, getWidth(), getHeight(), tintColor);
        if (tintColor!=0) {
            if (circleY == 0) {
                circleY = (getHeight() - circleSize) / 2;

                trackEnd = getWidth() - circleSize*2;
                trackStart = circleSize;
            }

            // With a width of 200 and a circle size of 20: trackStart 20, trackEnd 160, and a
            // fraction of 0.5 gives x = 20 + 140 * 0.5 = 90.
            int circleX = trackStart + (int) ((trackEnd - circleSize) * fraction);

            drawTinted(circleDrawable, canvas, circleX, circleY, circleX + circleSize, circleY + circleSize, Color.WHITE);
        }
    }
}
