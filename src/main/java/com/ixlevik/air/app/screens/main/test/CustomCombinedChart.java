package com.ixlevik.air.app.screens.main.test;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import c.c.a.a.e.d_2;
import c.c.a.a.f.b.e_2;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.i_2;

/**
 * Draws the base chart, then a marker for each entry in E, placed at the point m returns for that
 * entry.
 */
public class CustomCombinedChart extends CombinedChart {

    public CustomCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void j(Canvas canvas) {
		super.j(canvas);

		// if there is no marker view or drawing marker is disabled
		if (H == null || !v() || !D())
			return;

		for (int i = 0; i < E.length; i++) {

			d_2 highlight = E[i];

			e_2 dataSet = ((i_2) b).y(highlight);

			Entry e = b.i(highlight);

			if (e == null)
				continue;

			// make sure entry not out of bounds
			if (dataSet.n(e) > dataSet.H0() * y.a())
				continue;

			float[] pos = m(highlight);

			// callbacks to update the content
			H.a(e, highlight);
			// draw the marker
			H.b(canvas, pos[0], pos[1]);
		}
	}

}
