package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's Entry (not served): one point of a data set, with an optional
 * object the app attaches (the marker's text).
 */
public class Entry {

    private float x;
    private float y;
    private Object data;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
