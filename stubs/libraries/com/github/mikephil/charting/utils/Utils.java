package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for MPAndroidChart's Utils (not served): unit conversion, text measuring and the
 * rounding the axes use for their label intervals.
 */
public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // Uses the system display density; the library uses the metrics set by Utils.init and
        // returns dp unchanged before that.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /** The value rounded to its first significant digit: 0.0234 gives 0.02, 867 gives 900. */
    public static float roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) {
            return 0;
        }
        final float d = (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
        final int pw = 1 - (int) d;
        final float magnitude = (float) Math.pow(10, pw);
        final long shifted = Math.round(number * magnitude);
        return shifted / magnitude;
    }

    /** The next double above the value (the value itself when it is 0 or infinite), so that a
     * value that fell just short through rounding still counts as reached. */
    public static double nextUp(double d) {
        if (d == Double.POSITIVE_INFINITY || d == 0.0) {
            return d;
        }
        return Math.nextUp(d);
    }
}
