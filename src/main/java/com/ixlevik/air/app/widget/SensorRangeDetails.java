/*
 * Draws a three-segment range with value thumbs: for each queued ThumbPosition it fills that third
 * of the bar in its colour and draws boxed value labels at the segment's two edges. addPosition
 * and addPositions append to the queue and overwrite the four boundary values and three colours,
 * which all queued positions share. onDraw centres the bar vertically within the thumb height and
 * walks the queue in insertion order, so later entries paint over earlier ones.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Canvas;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SensorRangeDetails extends FrameLayout {

    public enum ThumbPosition {MIN, CENTER, MAX}

    /**
     * Positions are only ever appended in this class, so a duplicate is kept and drawn again.
     */
    private final List<ThumbPosition> items = new ArrayList<>();
    private Paint textPaint = new Paint();
    private Drawable backDrawable, leftDrawable, rightDrawable, centerDrawable;
    private Drawable thumbDrawable;
    private float minValue, maxValue, lowerValue, upperValue;
    private int minColor, centerColor, maxColor;
    private int textColor, rangeHeight, textSize, thumbPadding, thumbWidth, thumbHeight;

    public SensorRangeDetails(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SensorRangeDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_back);
        leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_left);
        rightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_right);
        centerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_center);
        thumbDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensor_detail_thumb);
        textColor = ContextCompat.getColor(getContext(), R.color.text);
        rangeHeight = getResources().getDimensionPixelSize(R.dimen.main_card_sensorrange_height);
        textSize = getResources().getDimensionPixelSize(R.dimen.sensordetails_sensorrange_thumb_text);
        thumbPadding = getResources().getDimensionPixelSize(R.dimen.sensordetails_sensorrange_thumb_padding);

        Rect bounds = new Rect();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        // Set the minimum size of each thumb box.
        textPaint.getTextBounds("0000", 0, "0000".length(), bounds);
        // Measuring four zeros gives a floor for the thumb box, so a short label such as 5 gets
        // the same box as a four-digit reading; the view is at least one thumb tall.
        thumbWidth = bounds.width() + thumbPadding * 2;
        thumbHeight = bounds.height() + thumbPadding * 2;
        setMinimumHeight(thumbHeight);
    }

    private void drawBar(Drawable drawable, @NonNull Canvas canvas, int start, int top, int end, int bottom, int outerColor) {
        drawable.setBounds(start, top, end, bottom);
        drawable.setColorFilter(outerColor, PorterDuff.Mode.SRC_ATOP);
        drawable.draw(canvas);
    }

    /**
     * Box width is the text width plus padding on both sides, but never less than thumbWidth; the
     * box is centred on the given x and then shifted to stay inside the view. Example: width 300
     * and a 60-wide box at x 300 give left 270 and an overflow of 30, so the box ends flush at
     * 300. The baseline subtracts rect.top, which is negative above the baseline, so the glyph
     * bounds sit vertically centred in the box.
     */
    protected void drawThumb(Canvas canvas, float value, int leftCenteredPosition) {

        String text = UiUtils.formatFloat(value);

        //Draw the rectangle behind the text
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        int boxLeft = (rect.width() + thumbPadding * 2);
        if (boxLeft < thumbWidth) {
            boxLeft = thumbWidth;
        }
        int left = leftCenteredPosition - boxLeft / 2;
        if (left < 0) {
            left = 0;
        } else {
            float right = left + boxLeft - getWidth();
            if (right > 0) {
                left -= right;
            }
        }
        //noinspection SuspiciousNameCombination
        thumbDrawable.setBounds(left, 0, left + boxLeft, thumbHeight);
        thumbDrawable.draw(canvas);

        //Draw text inside rectangle
        //noinspection SuspiciousNameCombination
        canvas.drawText(text, left + (boxLeft - rect.width()) / 2, ((int) Math.ceil((thumbHeight - rect.height()) / 2f)) - rect.top, textPaint);
    }

    /**
     * Each call adds one position but replaces the shared values and colours for every position
     * already queued.
     */
    public void addPosition(ThumbPosition position, float minValue, float maxValue, float lowerValue, float upperValue,
                         int minColor, int centerColor, int maxColor) {
        items.add(position);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.lowerValue = lowerValue;
        this.upperValue = upperValue;
        this.minColor = minColor;
        this.centerColor = centerColor;
        this.maxColor = maxColor;
        invalidate();
    }

    public void addPositions(ThumbPosition[] positions, float minValue, float maxValue, float lowerValue, float upperValue,
                         int minColor, int centerColor, int maxColor) {
        items.addAll(Arrays.asList(positions));
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.lowerValue = lowerValue;
        this.upperValue = upperValue;
        this.minColor = minColor;
        this.centerColor = centerColor;
        this.maxColor = maxColor;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // The bar is vertically centred on the thumbs, which start at y 0; thumbs are drawn after
        // each bar segment, so they cover it.
        int top = (thumbHeight - rangeHeight) / 2, bottom = top + rangeHeight;
        backDrawable.setBounds(0, top, getWidth(), bottom);
        backDrawable.draw(canvas);
        try {
            if (getWidth() > 0) {
                // Integer thirds: at width 301, barArea is 100 and the MAX segment spans 200 to
                // 301.
                int barArea = getWidth() / 3;
                for (ThumbPosition item : items) {
                    switch (item) {
                        case MIN: {
                            drawBar(leftDrawable, canvas, 0, top, barArea, bottom, minColor);
                            // Thumbs at 0 and getWidth are clamped inside the view by drawThumb,
                            // so the end labels sit flush with the edges.
                            drawThumb(canvas, minValue, 0);
                            drawThumb(canvas, lowerValue, barArea);
                            break;
                        }
                        case CENTER: {
                            drawBar(centerDrawable, canvas, barArea, top, barArea * 2, bottom, centerColor);
                            // Adjacent positions share boundary thumbs; MIN and CENTER both draw
                            // lowerValue at barArea, in the same place.
                            drawThumb(canvas, lowerValue, barArea);
                            drawThumb(canvas, upperValue, barArea * 2);
                            break;
                        }
                        case MAX: {
                            drawBar(rightDrawable, canvas, barArea * 2, top, getWidth(), bottom, maxColor);
                            drawThumb(canvas, upperValue, barArea * 2);
                            drawThumb(canvas, maxValue, getWidth());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

}
