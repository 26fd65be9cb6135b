/*
 * Returns the default display's size in pixels as a two-element array, width then height. It tries
 * Display.getSize, then the display metrics, then getWidth and getHeight, and moves on only while
 * either dimension is zero. If all three give a zero, the zeros are returned.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    /**
     * Valid means both dimensions are nonzero.
     */
    private static boolean isValidSize(int[] size) {
        return (size[0] != 0 && size[1] != 0);
    }

    public static int[] getScreenSize(Context context) {
        final int size[] = new int[2];
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        size[0] = point.x;
        size[1] = point.y;

        if (!isValidSize(size)) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            size[0] = metrics.widthPixels;
            size[1] = metrics.heightPixels;
        }

        if (!isValidSize(size)) {
            size[0] = display.getWidth();
            size[1] = display.getHeight();
        }
        return size;
    }
}
