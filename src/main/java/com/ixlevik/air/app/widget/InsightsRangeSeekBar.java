/*
 * Draws a horizontal sensor range bar of three tinted segments separated by background-coloured
 * gaps, with a round thumb tinted to the sensor's colour placed according to the sensor's current
 * value. setSensorData stores the sensor and the Thresholds and invalidates, and onDraw then picks
 * one of two layouts by sensor type. Both layouts look up the matching ThresholdData through
 * getThresholdData and turn a value into a pixel position with valueToX. The drawables, sizes and
 * paint are shared view state that every draw pass re-bounds and re-tints.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.transmit.Logger;

import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.ThresholdData;
import com.ixlevik.air.api.model.Thresholds;
import com.ixlevik.air.data.remote.models.SensorV2;
import com.ixlevik.air.util.DrawableTinter;
import com.ixlevik.air.util.SensorUtils;
import com.uhooair.biz.R;

public final class InsightsRangeSeekBar extends FrameLayout {
    /**
     * Used only in the constructor, to measure sample text at the thumb text size.
     */
    private final Paint paint = new Paint();
    /**
     * Vertical extent of the bar segments: they are drawn from y=4 to y=22, while the 26px thumb
     * spans y=0 to 26 and so overlaps the bar.
     */
    private final int barTop = 4;
    private final int barBottom = 22;
    /**
     * Field initializers run after the FrameLayout constructor, so getContext() and getResources()
     * are already usable here.
     */
    private Drawable backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_back);
    private Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_left);
    private Drawable rightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_right);
    private Drawable centerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_center);
    private Drawable thumbDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_insights_circle_thumb);
    private int sensorRangeHeight = getResources().getDimensionPixelSize(R.dimen.main_card_sensorrange_height);
    private int thumbTextSize = getResources().getDimensionPixelSize(R.dimen.sensordetails_sensorrange_thumb_text);
    private int margin = getResources().getDimensionPixelSize(R.dimen.margin_small2);
    private SensorV2 sensor;
    private Thresholds thresholds;
    private int labelWidth;
    private int minHeight;

    public InsightsRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sizes the view from the bounds of "0000" drawn in fake-bold anti-aliased text at the thumb
     * text size. The minimum height is the text height plus a margin above and below.
     */
    public InsightsRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Rect rect = new Rect();
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(thumbTextSize);
        paint.getTextBounds("0000", 0, 4, rect);
        labelWidth = rect.width()+margin;
        minHeight = rect.height()+margin*2;
        setMinimumHeight(minHeight);
        // A FrameLayout skips onDraw unless told otherwise, and everything here is drawn there.
        setWillNotDraw(false);
    }

    public void applySensor(Sensor sensor, Thresholds thresholds) {

    }

    private void drawSegment(Drawable drawable, Canvas canvas, int left, int top, int right, int bottom, int color) {
        drawable.setBounds(left, top, right, bottom);
        DrawableTinter.INSTANCE.tint(drawable, color);
        drawable.draw(canvas);
    }

    /**
     * Maps value linearly from [min, threshold] onto [start, end]: the expression reduces to
     * fullSize * (value - min) / (threshold - min). For example, with start 0, end 100, min 0 and
     * threshold 10, a value of 5 gives distance 50 and x = 50. A value of 9 gives 90, and since 90
     * + 26 >= 100 the offset becomes 74.
     */
    private int valueToX(float min, float threshold, int start, int end, float value) {
        int fullSize = (end - start);
        int distance = (int) (fullSize * (1 - (threshold - value) / (threshold - min)));
        // keeps the 26px thumb from running past the end
        int offset = (distance + 26 >= fullSize) ? fullSize - 26 : distance;
        return start + offset;
    }

    /**
     * Layout for temperature and humidity, where both too-low and too-high readings matter: grey
     * left segment, teal middle segment, grey right segment. A thumb is drawn only when the value
     * lies outside [min, max] but inside (aMin, aMax), in the left or the right segment. A value
     * in the middle band draws no thumb.
     */
    private void drawTempHumidityRange(Canvas canvas) {
        // The back shape is drawn before the try block, so it still appears when the width is 0 or
        // a lookup below throws.
        backDrawable.setBounds(0, barTop, getWidth(), barBottom);
        backDrawable.draw(canvas);

        try {
            if (getWidth() > 0) {


                // Splits the width left after two 10px gaps into three equal segments. For a width
                // of 320: segmentWidth 100, segment 1 at 0–100, gap 100–110, segment 2 at 110–210,
                // gap 210–220, segment 3 at 220–320.
                int segmentWidth = (getWidth() - 20) / 3;
                int barPadding = 10;
                int segment1x = 0;
                int segment1end = segment1x + segmentWidth;
                int segment2x = segment1end + barPadding;
                int segment2end = segment2x + segmentWidth;

                leftDrawable.setBounds(segment1x, barTop, segment1end, barBottom);
                DrawableTinter.INSTANCE.tint(leftDrawable, ContextCompat.getColor(getContext(), R.color.uhooGrayLight2));
                leftDrawable.draw(canvas);

                // The low end of the mapping is min - 0.01, so a value just below min lands near
                // the right edge of the left segment.
                float min = (float) (getThresholdData().getMin() - 0.01);
                float aMin = getThresholdData().getAMin();
                if (sensor.getValue() > aMin) {
                    if (sensor.getValue() < getThresholdData().getMin()) {
                        int defaultThumbSize = 26;
                        // draw AMIN to MIN
                        int thumbX = valueToX(aMin, min, 0, segmentWidth, sensor.getValue());
                        thumbDrawable.setBounds(thumbX, 0, thumbX+ defaultThumbSize, defaultThumbSize);
                        DrawableTinter.INSTANCE.tint(thumbDrawable, SensorUtils.getSensorV2TextColor(getContext(),sensor.getSensorColor()));
                        thumbDrawable.draw(canvas);
                    }
                }

                centerDrawable.setBounds(segment1end, barTop, segment1end + barPadding, barBottom);
                DrawableTinter.INSTANCE.tint(centerDrawable, ContextCompat.getColor(getContext(), R.color.colorBackground));
                centerDrawable.draw(canvas);

                centerDrawable.setBounds(segment1end + barPadding, barTop, segment2end, barBottom);
                DrawableTinter.INSTANCE.tint(centerDrawable, ContextCompat.getColor(getContext(), R.color.uhooTealDark20));
                centerDrawable.draw(canvas);

                centerDrawable.setBounds(segment2end, barTop, segment2end + barPadding, barBottom);
                DrawableTinter.INSTANCE.tint(centerDrawable, ContextCompat.getColor(getContext(), R.color.colorBackground));
                centerDrawable.draw(canvas);

                rightDrawable.setBounds(segment2end + barPadding, barTop, segment2end + barPadding + segmentWidth, barBottom);
                DrawableTinter.INSTANCE.tint(rightDrawable, ContextCompat.getColor(getContext(), R.color.uhooGrayLight2));
                rightDrawable.draw(canvas);

                // The high band starts 0.01 above max, mirroring the low side.
                float max = (float) (getThresholdData().getMax() + 0.01);
                float aMax = getThresholdData().getAMax();
                if (sensor.getValue() > getThresholdData().getMax()) {
                    if (sensor.getValue() < aMax) {
                        int defaultThumbSize = 26;
                        // draw MAX to AMAX
                        int thumbX = valueToX(max, aMax, segment2end + barPadding, segment2end + barPadding + segmentWidth, sensor.getValue());
                        thumbDrawable.setBounds(thumbX, 0, thumbX+ defaultThumbSize, defaultThumbSize);
                        DrawableTinter.INSTANCE.tint(thumbDrawable, SensorUtils.getSensorV2TextColor(getContext(),sensor.getSensorColor()));
                        thumbDrawable.draw(canvas);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Layout for all other sensors, where only high readings matter: teal left segment, grey
     * middle and right segments. The range from min to aMax is split at its midpoint. Values in
     * the lower half put the thumb in the middle segment, values in the upper half put it in the
     * right segment. Values at or below min draw no thumb.
     */
    private void drawGenericRange(Canvas canvas) {
        backDrawable.setBounds(0, barTop, getWidth(), barBottom);
        backDrawable.draw(canvas);

        try {
            if (getWidth() > 0) {

                int segmentWidth = (getWidth() - 20) / 3;
                int barPadding = 10;
                int segment1x = 0;
                int segment1end = segment1x + segmentWidth;
                int segment2x = segment1end + barPadding;
                int segment2end = segment2x + segmentWidth;

                leftDrawable.setBounds(segment1x, barTop, segment1end, barBottom);
                DrawableTinter.INSTANCE.tint(leftDrawable, ContextCompat.getColor(getContext(), R.color.uhooTealDark20));
                leftDrawable.draw(canvas);

                centerDrawable.setBounds(segment1x + segmentWidth, barTop, segment1x + segmentWidth + barPadding, barBottom);
                DrawableTinter.INSTANCE.tint(centerDrawable, ContextCompat.getColor(getContext(), R.color.colorBackground));
                centerDrawable.draw(canvas);

                centerDrawable.setBounds(segment1x + segmentWidth + barPadding, barTop, segment1x + segmentWidth + barPadding + segmentWidth, barBottom);
                DrawableTinter.INSTANCE.tint(centerDrawable, ContextCompat.getColor(getContext(), R.color.uhooGrayLight2));
                centerDrawable.draw(canvas);

                // Midpoint between min and aMax, shifted up by 0.01. For example, min 0 and aMax
                // 100 give middle 50.01.
                float middle = (float) (getThresholdData().getMin() + 0.01) + ((getThresholdData().getAMax()-getThresholdData().getMin())/2);
                float aMax = getThresholdData().getAMax();
                float min = (float) (getThresholdData().getMin() + 0.01);
                if (sensor.getValue() > getThresholdData().getMin()) {
                    if (sensor.getValue() <= middle) {
                        // lower half: MIN to middle
                        int thumbWidth = 26;
                        // Maps (min + 0.01, middle] onto the middle segment.
                        int thumbX = valueToX(min, middle, segment2x, segment2end, sensor.getValue());

                        thumbDrawable.setBounds(thumbX, 0, thumbX+thumbWidth, thumbWidth);
                        DrawableTinter.INSTANCE.tint(thumbDrawable, SensorUtils.getSensorV2TextColor(getContext(),sensor.getSensorColor()));
                        thumbDrawable.draw(canvas);
                    }
                }

                centerDrawable.setBounds(segment2end, barTop, segment2end + barPadding, barBottom);
                DrawableTinter.INSTANCE.tint(centerDrawable, ContextCompat.getColor(getContext(), R.color.colorBackground));
                centerDrawable.draw(canvas);

                rightDrawable.setBounds(segment2end + barPadding, barTop, segment2end + barPadding + segmentWidth, barBottom);
                DrawableTinter.INSTANCE.tint(rightDrawable, ContextCompat.getColor(getContext(), R.color.uhooGrayLight2));
                rightDrawable.draw(canvas);

                if (sensor.getValue() > middle) {
                    if (sensor.getValue() < aMax) {
                        // upper half: middle to AMAX
                        int thumbWidth = 26;
                        // Maps (middle, aMax) onto the right segment.
                        int thumbX = valueToX(middle, aMax, segment2end + barPadding, segment2end + barPadding + segmentWidth, sensor.getValue());

                        thumbDrawable.setBounds(thumbX, 0, thumbX+thumbWidth, thumbWidth);
                        DrawableTinter.INSTANCE.tint(thumbDrawable, SensorUtils.getSensorV2TextColor(getContext(),sensor.getSensorColor()));
                        thumbDrawable.draw(canvas);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void drawThumb(Drawable drawable, Canvas canvas, int left, int top, int right, int bottom, int color) {
        drawable.setBounds(left, top, right, bottom);
        DrawableTinter.INSTANCE.tint(drawable, color);
        drawable.draw(canvas);
    }

    /**
     * Picks the thresholds for the sensor type. A null sensor, a null type or an unlisted type all
     * fall back to the temperature thresholds. It reads thresholds without a null check, so it
     * relies on onDraw having returned early when thresholds is null.
     */
    private ThresholdData getThresholdData() {
        switch (sensor != null && sensor.getSensorType() != null ? sensor.getSensorType() : "") {
            case "voc":
                return thresholds.getVoc();
            case "dust":
                return thresholds.getDust();
            case "light":
                return thresholds.getLight();
            case "co":
                return thresholds.getCo();
            case "temp":
                return thresholds.getTemp();
            case "co2":
                return thresholds.getCo2();
            case "humidity":
                return thresholds.getHumidity();
            case "pm1":
                return thresholds.getPm1();
            case "ch2o":
                return thresholds.getCh2o();
            case "pm4":
                return thresholds.getPm4();
            case "pm10":
                return thresholds.getPm10();
            case "sound":
                return thresholds.getSound();
            case "pressure":
                return thresholds.getPressure();
            default:
                return thresholds.getTemp();
        }
    }

    /**
     * Both arguments are kept by reference, and a null for either makes onDraw draw nothing.
     */
    public void setSensorData(SensorV2 sensor, Thresholds thresholds) {
        this.sensor = sensor;
        this.thresholds = thresholds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sensor == null || thresholds == null)
            return;
        // A null type is treated as "" and so falls to the generic layout.
        switch (sensor.getSensorType() != null ? sensor.getSensorType() : "") {
            case "temp":
            case "humidity":
                drawTempHumidityRange(canvas);
                break;
            default:
                drawGenericRange(canvas);
                break;
        }
    }
}
