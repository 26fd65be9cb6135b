/*
 * Draws lines exactly as CustomLineChartRenderer does. The only difference is that each highlight
 * line is a stem from the data point down to the bottom of the content area instead of a line
 * across the full height.
 */
package com.ixlevik.air.app.screens.main.test;

import android.graphics.Canvas;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomStemLineRenderer extends CustomLineChartRenderer {

	public CustomStemLineRenderer(LineDataProvider chart,
			ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(chart, animator, viewPortHandler);
	}

	/**
	 * The stem is built in this class's own path, separate from the parent's path.
	 */
	private Path			mHighlightLinePath = new Path();
	
	@Override
	protected void drawHighlightLine(Canvas c, float xAxis, float yAxis, int color, ILineScatterCandleRadarDataSet dataset) {
		
		mHighlightPaint.setColor(color);
		mHighlightPaint.setStrokeWidth(dataset.getHighlightLineWidth());
		mHighlightPaint.setPathEffect(dataset.getDashPathEffectHighlight());

		if(dataset.isVerticalHighlightIndicatorEnabled()) {
			mHighlightLinePath.reset();
			// Unlike the parent, the line starts at the data point and runs only to contentBottom().
			mHighlightLinePath.moveTo(xAxis, yAxis);
			mHighlightLinePath.lineTo(xAxis, mViewPortHandler.contentBottom());

			c.drawPath(mHighlightLinePath, mHighlightPaint);
		}
	}

}
