/*
 * Gson model for a week or month chart response: first and last bounds as strings, high/low values
 * and y-axis limits, and a list of per-point max/min pairs. @Expose only takes effect when Gson is
 * built to exclude fields without it.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class WeekMonthData extends BaseModel {
    @SerializedName("first")
    @Expose
    private String first;
    @SerializedName("last")
    @Expose
    private String last;
    @SerializedName("high")
    @Expose
    private double high;
    @SerializedName("low")
    @Expose
    private Double low;
    @SerializedName("yhigh")
    @Expose
    private Double yhigh;
    @SerializedName("ylow")
    @Expose
    private Double ylow;
    @SerializedName("points")
    @Expose
    private List<Point> points = new ArrayList<WeekMonthData.Point>();

    public class Point {
        @SerializedName("max")
        @Expose
        private Double max;
        @SerializedName("min")
        @Expose
        private Double min;
    }
}
