package com.ixlevik.air.app.screens.main.test;

import android.content.Context;
import android.util.AttributeSet;

import c.c.a.a.c.j_2;

import com.github.mikephil.charting.charts.LineChart;

public class CustomLineChart extends LineChart {

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void t() {
    	super.t();
    	// This comes after super.t() so that it is the e0 value left in place, a CustomYAxis on
    	// the LEFT side.
    	e0 = new CustomYAxis(j_2.a.LEFT);
    }

    
}
