package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's LineData (not served): the line data sets of a LineChart.
 */
public class LineData extends ChartData<ILineDataSet> {

    /**
     * There is no List constructor here, unlike the library's LineData.
     */
    public LineData(ILineDataSet... dataSets) {
        super(dataSets);
    }
}
