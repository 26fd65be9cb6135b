package com.ixlevik.air.app.screens.main.test;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;

public class CustomLineChart extends LineChart {

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void init() {
    	super.init();
    	// This comes after super.init() so that it is the mAxisLeft value left in place, a CustomYAxis on
    	// the LEFT side.
    	mAxisLeft = new CustomYAxis(YAxis.AxisDependency.LEFT);
    	mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
    }

    
}
