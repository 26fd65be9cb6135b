package com.ixlevik.air.app.screens.main.test;

import android.graphics.Canvas;
import android.graphics.Path;

import c.c.a.a.f.b.h_2;
import c.c.a.a.k.j_2;

public class CustomStemLineRenderer extends CustomLineChartRenderer {

	public CustomStemLineRenderer(c.c.a.a.f.a.g_2 chart,
			c.c.a.a.a.a animator, j_2 viewPortHandler) {
		super(chart, animator, viewPortHandler);
	}

	/**
	 * This renderer's own path, so the parent's private one is not shared.
	 */
	private Path			mHighlightLinePath = new Path();
	
	@Override
	protected void drawHighlightLine(Canvas c, float xAxis, float yAxis, int color, h_2 dataset) {
		
		d.setColor(color);
		d.setStrokeWidth(dataset.z());
		d.setPathEffect(dataset.g0());

		if(dataset.L0()) {
			mHighlightLinePath.reset();
			// Unlike the parent, the line starts at the data point and runs only to a_4.f().
			mHighlightLinePath.moveTo(xAxis, yAxis);
			mHighlightLinePath.lineTo(xAxis, a_4.f());

			c.drawPath(mHighlightLinePath, d);
		}
	}

}
