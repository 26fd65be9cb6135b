/*
 * Draws a horizontal range bar from a full-width background, one coloured segment for the zone the
 * current value falls in, and a narrow white marker at that value. Positions scale linearly from
 * the span between minValue and maxValue onto the view width. setValue stores the reading and
 * schedules a redraw, and onDraw lays everything out from the current width.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.transmit.Logger;
import com.uhooair.biz.R;

public class SensorRange extends FrameLayout {

    private Drawable backDrawable, leftDrawable, rightDrawable, centerDrawable;

    private float minValue, maxValue, midValue, rightStart, value;
    private int leftColor, centerColor, rightColor, barWidth;

    public SensorRange(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SensorRange(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_back);
        leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_left);
        rightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_right);
        centerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_center);
        barWidth = getResources().getDimensionPixelSize(R.dimen.main_card_sensorrange_value_bar_width);
        // FrameLayout, as a ViewGroup, normally skips onDraw, so without this call the bar would
        // never be painted.
        setWillNotDraw(false);
    }

    /**
     * Bounds and tint are set on every call because the drawables are reused and keep their last
     * bounds and colour filter; SRC_ATOP recolours only the shape's existing pixels.
     */
    private void drawBar(Drawable drawable, @NonNull Canvas canvas, int start, int top, int end, int bottom, int outerColor) {
        drawable.setBounds(start, top, end, bottom);
        drawable.setColorFilter(outerColor, PorterDuff.Mode.SRC_ATOP);
        drawable.draw(canvas);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        backDrawable.setBounds(0, 0, getWidth(), getHeight());
        backDrawable.draw(canvas);
        try {
            float range = Math.abs(maxValue - minValue);
            if (range > 0) {
                // Example: width 300, min 0, max 100, midValue 40, rightStart 70 and value 55 give
                // midValRes 120, highStartRes 300 - 90 = 210, and a marker at 165 - barWidth / 2.
                int midValRes = (int) (getWidth() * ((midValue - minValue) / range));
                int highStartRes = getWidth() - (int) (getWidth() * ((maxValue - rightStart) / range));
                // Clamping keeps the marker inside the bar for readings outside the span.
                float temp = value < minValue ? minValue : value > maxValue ? maxValue : value;
                int valPosRes = (int) (getWidth() * ((temp - minValue) / range) - (barWidth / 2));

                // The zone comes from the clamped value, with rightStart checked first; in the
                // example, 55 selects the centre segment from 120 to 210.
                if (temp >= rightStart) {
                    drawBar(rightDrawable, canvas, highStartRes, 0, getWidth(), getHeight(), rightColor);
                } else if (temp >= midValue) {
                    drawBar(centerDrawable, canvas, midValRes, 0, highStartRes, getHeight(), centerColor);
                } else {
                    drawBar(leftDrawable, canvas, 0, 0, midValRes, getHeight(), leftColor);
                }
                drawBar(centerDrawable, canvas, valPosRes, 0, valPosRes + barWidth, getHeight(), ContextCompat.getColor(getContext(), R.color.uhooWhite));
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void setValue(float newValue) {
        value = newValue;
        invalidate();
    }
}
