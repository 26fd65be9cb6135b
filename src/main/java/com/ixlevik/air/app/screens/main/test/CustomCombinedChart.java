package com.ixlevik.air.app.screens.main.test;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

/**
 * Draws the base chart, then a marker for each entry in mIndicesToHighlight, placed at the point getMarkerPosition returns for that
 * entry.
 */
public class CustomCombinedChart extends CombinedChart {

    public CustomCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void drawMarkers(Canvas canvas) {
		super.drawMarkers(canvas);

		// if there is no marker view or drawing marker is disabled
		if (mMarker == null || !isDrawMarkersEnabled() || !valuesToHighlight())
			return;

		for (int i = 0; i < mIndicesToHighlight.length; i++) {

			Highlight highlight = mIndicesToHighlight[i];

			IBarLineScatterCandleBubbleDataSet dataSet = ((CombinedData) mData).getDataSetByHighlight(highlight);

			Entry e = mData.getEntryForHighlight(highlight);

			if (e == null)
				continue;

			// make sure entry not out of bounds
			if (dataSet.getEntryIndex(e) > dataSet.getEntryCount() * mAnimator.getPhaseX())
				continue;

			float[] pos = getMarkerPosition(highlight);

			// callbacks to update the content
			mMarker.refreshContent(e, highlight);
			// draw the marker
			mMarker.draw(canvas, pos[0], pos[1]);
		}
	}

}
