package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's MPPointD (not served): a point in values or pixels.
 */
public class MPPointD {

    public double x;
    public double y;

    /**
     * No object pool here, unlike the library's getInstance and recycleInstance.
     */
    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
