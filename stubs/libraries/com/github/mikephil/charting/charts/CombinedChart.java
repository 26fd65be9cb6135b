package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

/**
 * Stand-in for MPAndroidChart's CombinedChart (not served): a bar/line chart of combined data. It
 * draws its axes, highlights' markers and whatever renderer the app sets; it has no data renderer
 * of its own (the app only extends it, for its marker drawing).
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {

    /**
     * Only this constructor exists here, while the library's class also takes just a Context, or a
     * Context and AttributeSet.
     */
    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
