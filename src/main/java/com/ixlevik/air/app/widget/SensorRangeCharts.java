/*
 * Draws a three-zone chart for a sensor reading: a value label on top, a bar split into three
 * equal segments with the value's zone opaque and the others faded, white markers at the two zone
 * boundaries, a circle for the reading and the threshold numbers. setRange supplies the span,
 * thresholds and zone colours, and setValue supplies the reading and its position inside its zone.
 * Both trigger onDraw, which lays everything out from the current width.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.transmit.Logger;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class SensorRangeCharts extends FrameLayout {

    private Drawable backDrawable, leftDrawable, rightDrawable, centerDrawable, circleDrawable;
    private int leftColor, centerColor, rightColor;
    private int textColor, lightTextColor, barColor, height, padding, circleSize, thresholdBarWidth, textSize, strokeWidth, smallTextSize, smallLineHeight, lineHeight;
    private float minValue, maxValue, lowThreshold, highThreshold, value, valueRatio;
    private String label;

    public SensorRangeCharts(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SensorRangeCharts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //Retrieve colors etc
        backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_back);
        leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_left);
        rightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_right);
        centerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_center);
        circleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_circle);
        textColor = ContextCompat.getColor(getContext(), R.color.text);
        lightTextColor = ContextCompat.getColor(getContext(), R.color.textGrayLight);
        barColor = ContextCompat.getColor(getContext(), R.color.uhooWhite);
        height = getResources().getDimensionPixelSize(R.dimen.main_card_sensorrange_height);
        padding = getResources().getDimensionPixelSize(R.dimen.device_chart_padding);
        circleSize = getResources().getDimensionPixelSize(R.dimen.sensor_range_circle);
        thresholdBarWidth = getResources().getDimensionPixelSize(R.dimen.device_chart_threshold_bar_width);
        textSize = getResources().getDimensionPixelSize(R.dimen.text);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.device_chart_value_stroke);
        smallTextSize = getResources().getDimensionPixelSize(R.dimen.text_small2);
        // Line heights are 1.3 times the text size, and the minimum height stacks the value text
        // line, the bar and a small label line.
        smallLineHeight = (int) (smallTextSize * 1.3f);
        lineHeight = (int) (textSize * 1.3f);
        setMinimumHeight(lineHeight + height + smallLineHeight);
    }

    /**
     * Alpha and colour filter stay on the reused drawable, so both are reset on every call;
     * inactive zones are drawn at alpha 40 out of 255.
     */
    private void drawBar(Drawable drawable, @NonNull Canvas canvas, int start, int top, int end, int bottom, int outerColor, boolean active) {
        if (!active) {
            drawable.setAlpha(40);
        } else {
            drawable.setAlpha(255);
        }
        drawable.setBounds(start, top, end, bottom);
        drawable.setColorFilter(outerColor, PorterDuff.Mode.SRC_ATOP);
        drawable.draw(canvas);
    }

    private void drawActiveBar(Drawable drawable, @NonNull Canvas canvas, int start, int top, int end, int bottom, int outerColor) {
        drawBar(drawable, canvas, start, top, end, bottom, outerColor, true);
    }

    /**
     * Centres the text on the given x but keeps it on screen: a negative left edge is pinned to 0,
     * and text running past the right edge is pulled back by the overflow plus padding. Example:
     * width 300, text 40 wide and centre 290 give left 270 and an overflow of 10, so left becomes
     * 260 - padding.
     */
    private void drawCenteredText(String text, int leftCenteredPosition, int top, Canvas canvas, Paint paint) {

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        float left = leftCenteredPosition - rect.width() / 2;
        if (left < 0) {
            left = 0;
        } else {
            float right = left + rect.width() - getWidth();
            if (right > 0) {
                left -= right + padding;
            }
        }
        // The baseline simplifies to top + textSize and uses the large text size even when the
        // paint is the small label paint.
        canvas.drawText(text, left, top + rect.height() + (textSize - rect.height()), paint);
    }

    private void drawLabels(@NonNull Canvas canvas, int lowPosition, int highPosition, int top) {
        Paint textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(smallTextSize);
        textPaint.setColor(lightTextColor);
        drawCenteredText(UiUtils.formatFloat(lowThreshold), lowPosition, top, canvas, textPaint);
        drawCenteredText(UiUtils.formatFloat(highThreshold), highPosition, top, canvas, textPaint);
    }

    private void drawValueText(@NonNull Canvas canvas, int leftCenteredPosition) {

        String text = UiUtils.formatFloat(value);

        Paint textPaint = new Paint();
        // The value is drawn twice, first as a white stroked outline and then filled in textColor
        // on top, so the text keeps a white halo where it overlaps the bar or circle; in the
        // reverse order the outline would cover the fill.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        drawCenteredText(text, leftCenteredPosition, 0, canvas, textPaint);


        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        drawCenteredText(text, leftCenteredPosition, 0, canvas, textPaint);

    }

    /**
     * minValue and maxValue are used only to clamp the value and to skip drawing when they are
     * equal.
     */
    public void setRange(float minValue, float maxValue, float lowThreshold, float highThreshold,
                         int leftColor, int centerColor, int rightColor) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.lowThreshold = lowThreshold;
        this.highThreshold = highThreshold;
        this.leftColor = leftColor;
        this.centerColor = centerColor;
        this.rightColor = rightColor;
        invalidate();
    }

    /**
     * newValueRatio places the circle inside its zone as a fraction of one segment width.
     */
    public void setValue(float newValue, float newValueRatio, String newLabel) {
        value = newValue;
        valueRatio = newValueRatio;
        label = newLabel;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // The bar starts below the value text line.
        int top = lineHeight;
        backDrawable.setBounds(0, top, getWidth(), lineHeight + height);
        backDrawable.draw(canvas);
        try {
            float range = Math.abs(maxValue - minValue);
            if (range > 0) {

                // Segments are equal thirds of the width minus both paddings, regardless of the
                // threshold values; the right segment runs to the full width, so it also takes the
                // leftover 2 * padding.
                int barArea = (getWidth() - (padding * 2)) / 3;
                int midValRes = barArea;
                int highStartRes = barArea * 2;
                float temp = value < minValue ? minValue : value > maxValue ? maxValue : value;

                Drawable color;
                int valPosRes1;
                // The zone is picked by comparing the clamped value with the thresholds, and
                // valPosRes1 records that zone's left edge for the circle.
                if (temp >= highThreshold) {
                    color = rightDrawable;
                    valPosRes1 = highStartRes;
                } else if (temp >= lowThreshold) {
                    color = centerDrawable;
                    valPosRes1 = midValRes;
                } else {
                    color = leftDrawable;
                    valPosRes1 = 0;
                }

                int bottom = top + height;
                drawBar(leftDrawable, canvas, 0, top, barArea, bottom, leftColor, (color == leftDrawable));
                drawBar(centerDrawable, canvas, midValRes, top, highStartRes, bottom, centerColor, (color == centerDrawable));
                drawBar(rightDrawable, canvas, highStartRes, top, getWidth(), bottom, rightColor, (color == rightDrawable));

                // Threshold markers are white bars thresholdBarWidth wide, centred on the two
                // segment boundaries and drawn after the segments so they sit on top.
                int lowThresholdLeft = barArea - (thresholdBarWidth / 2);
                int highThresholdLeft = highStartRes - (thresholdBarWidth / 2);

                drawActiveBar(centerDrawable, canvas, lowThresholdLeft, top, barArea + thresholdBarWidth / 2, bottom, barColor);
                drawActiveBar(centerDrawable, canvas, highThresholdLeft, top, highStartRes + thresholdBarWidth / 2, bottom, barColor);

                int circlePositionTop = top + ((height - circleSize) / 2);
                int circleRadius = circleSize / 2;
                // Example: width 330 and padding 15 give barArea 100, so a centre-zone value with
                // ratio 0.5 puts the circle centre at 100 + 15 + 50 = 165.
                int circlePositionLeft = (int) (valPosRes1 + (padding + (barArea * valueRatio)));
                drawActiveBar(circleDrawable, canvas, circlePositionLeft - circleRadius, circlePositionTop, circlePositionLeft + circleRadius, circlePositionTop + circleSize, barColor);

                // Threshold numbers are centred on the left edges of the marker bars, not on the
                // boundaries themselves.
                drawLabels(canvas, lowThresholdLeft, highThresholdLeft, top + (smallLineHeight - smallTextSize));
                drawValueText(canvas, circlePositionLeft);
            }
        } catch (Exception e) {
            // Any drawing error is logged and the rest of the frame is skipped, keeping whatever
            // was already painted.
            Logger.e(e);
        }
    }
}
