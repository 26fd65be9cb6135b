/*
 * Draws a track split into equal-width tinted segments, one per Range given to setRanges, with
 * text thumbs over segment edges or middles. The constructor loads the drawables, sizes and text
 * paint, and derives the thumb height, which is also the minimum height. onDraw centers the track
 * within that height and tints one drawable per segment. It then calls drawThumb for the selected
 * value or, when nothing is selected, for highlighted ranges.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.transmit.Logger;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

/**
 * View to draw extend of sensor range
 */
public class VirusIndexRange extends FrameLayout {
    private Drawable backDrawable;
    private Drawable centerDrawable;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable thumbDrawable;
    private int minThumbWidth;
    private int textColor;
    private int thumbTextSize;
    private int thumbPadding;
    private Paint textPaint;
    private int rangeHeight;
    private int thumbHeight;
    /**
     * -1 means no selection, and onDraw then labels both ends of every highlighted range.
     */
    private int selectedValue;

    /**
     * Null until setRanges runs; onDraw's access then throws into its catch, so only the track
     * background is drawn.
     */
    private Range[] ranges;

    public VirusIndexRange(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirusIndexRange(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedValue = -1;
        textPaint = new Paint();
        backDrawable = ContextCompat.getDrawable(getContext(),R.drawable.shape_sensorrange_back);
        leftDrawable = ContextCompat.getDrawable(getContext(),R.drawable.shape_sensorrange_left);
        rightDrawable = ContextCompat.getDrawable(getContext(),R.drawable.shape_sensorrange_right);
        centerDrawable = ContextCompat.getDrawable(getContext(),R.drawable.shape_sensorrange_center);
        thumbDrawable = ContextCompat.getDrawable(getContext(),R.drawable.shape_sensor_detail_thumb);
        textColor = ContextCompat.getColor(getContext(), R.color.text);
        rangeHeight = getResources().getDimensionPixelSize(R.dimen.main_card_sensorrange_height);
        thumbTextSize = getResources().getDimensionPixelSize(R.dimen.sensordetails_sensorrange_thumb_text);
        thumbPadding = getResources().getDimensionPixelSize(R.dimen.sensordetails_sensorrange_thumb_padding);

        Rect bounds = new Rect();
        textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(thumbTextSize);
        textPaint.setColor(textColor);
        textPaint.getTextBounds("0000", 0, 4, bounds);

        // The four-digit sample sets the minimum thumb width (its width plus one padding) and the
        // thumb height (its height plus padding above and below).
        minThumbWidth = bounds.width() + thumbPadding;
        thumbHeight = bounds.height() + 2 * thumbPadding;
        setMinimumHeight(thumbHeight);

    }

    protected void drawThumb(Canvas canvas, float value, int offset, int gravity) {
        String textValue = UiUtils.formatFloat(value);
        Rect bounds = new Rect();
        textPaint.getTextBounds(textValue, 0, textValue.length(), bounds);
        // Width is the text plus padding on both sides, but never less than minThumbWidth.
        int minWidth = bounds.width() + 2 * thumbPadding;
        if (minWidth < minThumbWidth) {
            minWidth = minThumbWidth;
        }

        // LEFT puts the thumb's left edge at offset, RIGHT puts its right edge there, and anything
        // else centers it there.
        switch (gravity) {
            case Gravity.LEFT:
                break;
            case Gravity.RIGHT:
                offset -= minWidth;
                break;
            default:
                offset -= minWidth / 2;
                break;
        }
        // Keeps the thumb inside the view. For example, with width 300 and a 40 px thumb
        // right-aligned at 320, the thumb starts at 280 and moves back to 260. A centered thumb at
        // 10 starts at -10 and becomes 0.
        if (offset < 0) {
            offset = 0;
        } else {
            float excessW = (offset + minWidth) - getWidth();
            if (excessW > 0) {
                offset -= excessW;
            }
        }

        thumbDrawable.setBounds(offset, 0, offset + minWidth, thumbHeight);
        thumbDrawable.draw(canvas);
        // Text is centered horizontally. Subtracting bounds.top, the glyph top's offset from the
        // baseline, places the text's top at the vertical margin: height 30 and text 14 high with
        // top -13 give baseline 8 + 13 = 21.
        canvas.drawText(textValue, offset + (minWidth - bounds.width()) / 2, (int) Math.ceil((thumbHeight - bounds.height()) / 2f) - bounds.top, textPaint);
    }

    private void drawSegment(Drawable segmentDrawable, Canvas canvas, int left,
                               int top, int right, int bottom, int color) {
        segmentDrawable.setBounds(left, top, right, bottom);
        // The drawables are shared across segments, so the bounds and the SRC_ATOP tint, which
        // colors only the drawable's own pixels, are set again on each call.
        segmentDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        segmentDrawable.draw(canvas);
    }

    public void setRanges(int selectedValue, Range... ranges) {
        this.selectedValue = selectedValue;
        this.ranges = ranges;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Thumbs span 0 to thumbHeight, so the track is centered vertically behind them.
        int heightRemainder = (thumbHeight - rangeHeight) / 2;

        int backTop = heightRemainder;
        int backBottom = heightRemainder + rangeHeight;
        backDrawable.setBounds(0, backTop, getWidth(), backBottom);
        backDrawable.draw(canvas);

        try {
            if (getWidth() > 0 && ranges.length > 0) {
                // Integer division leaves a remainder, which the last segment absorbs by running
                // to the full width. Width 301 with 3 ranges gives 100 px blocks and a last
                // segment from 200 to 301. A single range uses only the left drawable.
                int blockWidth = getWidth() / ranges.length;
                for (int i = 0; i < ranges.length; i++) {
                    Range r = ranges[i];
                    if (i == 0) {
                        drawSegment(leftDrawable, canvas, 0, backTop, blockWidth, backBottom, r.color);
                    } else if (i < ranges.length - 1) {
                        drawSegment(centerDrawable, canvas, i * blockWidth, backTop, (i + 1) * blockWidth, backBottom, r.color);
                    } else {
                        drawSegment(rightDrawable, canvas, i * blockWidth, backTop, getWidth(), backBottom, r.color);
                    }

                    // By precedence this means the selected value equals start, or there is no
                    // selection and the range is highlighted. The start label is left-aligned at
                    // the segment's left edge, and the end label is right-aligned at its right
                    // edge.
                    if (selectedValue == r.start || selectedValue == -1 && r.highlighted) {
                        drawThumb(canvas,r.start, i*blockWidth, Gravity.LEFT);
                    }

                    if (selectedValue == r.end || selectedValue == -1 && r.highlighted) {
                        drawThumb(canvas,r.end, (i + 1) * blockWidth, Gravity.RIGHT);
                    }

                    // A value strictly inside a range gets one thumb at the segment's middle, not
                    // at a point proportional to the value.
                    if (selectedValue > r.start && selectedValue < r.end) {
                        drawThumb(canvas,selectedValue, (i*blockWidth + blockWidth / 2), Gravity.CENTER);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    public static class Range {
        int start;
        int end;
        int color;
        boolean highlighted;

        public Range(boolean highlighted, int start, int end, int color) {
            this.highlighted = highlighted;
            this.start = start;
            this.end = end;
            this.color = color;
        }

        public Range(int start, int end, int color) {
            this.start = start;
            this.end = end;
            this.color = color;
        }
    }
}
