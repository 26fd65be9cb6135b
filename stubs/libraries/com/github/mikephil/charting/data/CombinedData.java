package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

/**
 * Stand-in for MPAndroidChart's CombinedData (not served): the data sets of a CombinedChart.
 */
public class CombinedData extends ChartData<IBarLineScatterCandleBubbleDataSet<? extends Entry>> {

    public IBarLineScatterCandleBubbleDataSet<? extends Entry> getDataSetByHighlight(Highlight highlight) {
        // The library picks the sub-data by getDataIndex first; here dataSetIndex alone indexes
        // this flat list.
        return getDataSetByIndex(highlight.getDataSetIndex());
    }
}
