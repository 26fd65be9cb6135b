/*
 * Holds one sensor's threshold bounds: a min and max pair and an alternative a-min and a-max pair,
 * plus a unit or type string set later in code. getLevelForValue places a reading into MIN, CENTER
 * or MAX by comparing it with min and max. The value getters turn a level back into a bound. The
 * alternative pair can arrive under either lowercase or camel-case JSON keys, and getAMin/getAMax
 * merge the two sets of keys on first read.
 */
package com.ixlevik.air.api.model;

import app.transmit.Logger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThresholdData implements Serializable, Cloneable {
    @Expose
    @SerializedName("max")
    private float max;
    @Expose
    @SerializedName("min")
    private float min;
    /**
     * Both the lowercase keys "amin"/"amax" and the camel-case "aMin"/"aMax" are read; see getAMin
     * and getAMax for how they are merged.
     */
    @Expose
    @SerializedName("amin")
    private float amin;
    @Expose
    @SerializedName("amax")
    private float amax;
    @Expose
    @SerializedName("aMin")
    private float aMin;
    @Expose
    @SerializedName("aMax")
    private float aMax;
    private String type;

    @Override
    public ThresholdData clone() {
        try {
            return (ThresholdData) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * Both bounds are inclusive and assume min is not above max. With min 20 and max 26, the value
     * 20 gives MIN, 26 gives CENTER and 26.1 gives MAX.
     */
    public Thresholds.Level getLevelForValue(float value) {
        if (value <= getMin()) {
            return Thresholds.Level.MIN;
        }
        if (value <= getMax()) {
            return Thresholds.Level.CENTER;
        }
        return Thresholds.Level.MAX;
    }

    /**
     * MIN maps to min and CENTER to max. MAX, and any other level, maps to the alternative upper
     * bound, read through getAMax so the lowercase keys can fill it in.
     */
    public float getValueForLevel(Thresholds.Level level) {
        switch (level) {
            case MIN:
                return getMin();
            case CENTER:
                return getMax();
        }

        return getAMax();
    }

    /**
     * Shifted down one step from getValueForLevel: MIN gives the alternative lower bound, CENTER
     * gives min, and MAX gives max.
     */
    public float getAltValueForLevel(Thresholds.Level level) {
        switch (level) {
            case MIN:
                return getAMin();
            case CENTER:
                return getMin();
        }
        return getMax();
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public String getType() {
        return type;
    }

    /**
     * Index 0 gives min; every other index, including negative ones, gives max.
     */
    public float getValueAt(int index) {
        switch (index) {
            case 0:
                return getMin();

        }
        return getMax();
    }

    /**
     * When both camel-case bounds are 0, the lowercase "amin" and "amax" values are adopted and stored.
     */
    public float getAMax() {
        if (aMin == 0 && aMax == 0) {
            aMin = amin;
            aMax = amax;
        }
        return aMax;
    }

    /**
     * When both camel-case bounds are 0, the lowercase "amin" and "amax" values are adopted and stored.
     */
    public float getAMin() {
        if (aMin == 0 && aMax == 0) {
            aMin = amin;
            aMax = amax;
        }
        return aMin;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setType(String type) {
        this.type = type;
    }
}
