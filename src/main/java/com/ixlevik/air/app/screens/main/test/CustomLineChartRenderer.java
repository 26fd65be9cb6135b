package com.ixlevik.air.app.screens.main.test;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import c.c.a.a.e.d_2;
import c.c.a.a.f.b.f_2;
import c.c.a.a.j.j_2;
import c.c.a.a.k.g_2;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.h_2;
import com.github.mikephil.charting.data.l_2;

public class CustomLineChartRenderer extends j_2 {

		private Shader fillShader;
	
	public CustomLineChartRenderer(c.c.a.a.f.a.g_2 chart,
			c.c.a.a.a.a animator, c.c.a.a.k.j_2 viewPortHandler) {
		super(chart, animator, viewPortHandler);
	}

	private void drawCubicBezier(Canvas c, f_2 dataSet) {

		float phaseY = b.b();

		g_2 trans = i.a(dataSet
				.F0());

		g.a(i, dataSet);

		float intensity = dataSet.C();

		n.reset();

		// Nothing is drawn when g.c is below 1. When firstIndex is 1, the max(…, 0) clamps make
		// prevPrev and prev both entry 0.
		if (g.c >= 1) {

			int firstIndex = g.a_4 + 1;
			int lastIndex = g.a_4 + g.c;

			Entry prevPrev = dataSet.M(Math.max(firstIndex - 2, 0));
			Entry prev = dataSet.M(Math.max(firstIndex - 1, 0));
			Entry cur = prev;
			Entry next;

			int nextIndex = -1;

			if (prev == null)
				return;

			n.moveTo(prev.f	(), prev.c() * phaseY);

			for (int j = firstIndex; j <= lastIndex; j++) {

				// cur already holds the entry fetched as next in the last pass, unless that index
				// was clamped to the last entry.
				if (nextIndex != j)
					cur = dataSet.M(j);
				
				// At the last entry, next is cur itself, so curDx and curDy become cur minus prev.
				nextIndex = j + 1 < dataSet.H0() ? j + 1 : j;
				next = dataSet.M(nextIndex);

				float prevDx = (cur.f() - prevPrev.f()) * intensity;
				float prevDy = (cur.c() - prevPrev.c()) * intensity;
				float curDx = (next.f	() - prev.f	()) * intensity;
				float curDy = (next.c	() - prev.c	()) * intensity;
				
				float cpx0 = prev.f	() + prevDx;
				float cpy0 = (prev.c() + prevDy) * phaseY;
				float cpx1 = cur.f	() - curDx;
				float cpy1 = (cur.c() - curDy) * phaseY;
				
				float cpz0 = cur.f() 	;
				float cpz1 =  cur.c() * phaseY;
				

				// At a local peak or trough of prev, the first control point takes prev's value,
				// so the curve leaves the point level instead of overshooting.
				if ((prev.c() >= cur.c() && prev.c() >= prevPrev.c())
						|| (prev.c() <= cur.c() && prev.c() <= prevPrev.c())) {
					cpy0 = prev.c();
				}
				
				if ((cur.c() >= prev.c() && cur.c() >= next.c())
						|| (cur.c() <= prev.c() && cur.c() <= next.c())) {
					cpy1 = cur.c();
				}
				
				// If the first control point passes cur's value, it is pulled back to prev's x at
				// a quarter of the step: prev 10, cur 20 gives 12.5.
				if ((cpy0 > cur.c() && prev.c() <= cur.c()) || (cpy0 < cur.c() && prev.c() >= cur.c())) {
					cpx0 = prev.f	();
					cpy0 = prev.c() + (cur.c() - prev.c()) / 4f;
				}
				
				// Same check for the second control point against prev's value: cur 20, prev 10
				// gives 17.5.
				if ((cpy1 > prev.c() && cur.c() <= prev.c()) || (cpy1 < prev.c() && cur.c() >= prev.c())) {
					cpx1 = cur.f() 	;
					cpy1 = cur.c() + (prev.c() - cur.c()) / 4f;
				}
				
				n.cubicTo(cpx0, cpy0, cpx1, cpy1, cpz0, cpz1);

				prevPrev = prev;
				prev = cur;
				cur = next;
			}
		}

		if (dataSet.O()) {

			// The fill copy is taken before trans.i turns n into pixels below, so o still holds
			// value-space coordinates.
			o.reset();
			o.addPath(n);

			p(c, dataSet, o, trans, g);
		}

		c_4.setColor(dataSet.getColor());
		c_4.setStyle(Paint.Style.STROKE);

		trans.i(n);

		c.drawPath(n, c_4);

		// Clears the path effect set in q before c_4 is reused.
		c_4.setPathEffect(null);
	}
	
	
	private void drawHorizontalBezier(Canvas c, f_2 dataSet) {

		float phaseY = b.b();

		g_2 trans = i.a(dataSet
				.F0());

		g.a(i, dataSet);

		n.reset();

		if (g.c >= 1) {
			Entry prev = dataSet.M(g.a_4);
			n.moveTo(prev.f	(), prev.c() * phaseY);

			for (int j = g.a_4 + 1; j <= g.c
                    + g.a_4; j++) {

				Entry cur = dataSet.M(j);

				// Both control points sit at the horizontal midpoint and keep their end's y. With
				// prev x 2 and cur x 6, both are at x 4, so the curve is flat at every data point.
				float cpx = prev.f	()
						+ (cur.f() - prev.f	()) / 2.0f;
				
				float cpz = cur.f() - (cur.f() - prev.f	()) / 2.0f;

				n.cubicTo(cpx, prev.c() * phaseY, cpz, cur.c() * phaseY, cur
						.f	(), cur.c() * phaseY);
				prev = cur;
			}
		}

		if (dataSet.O()) {
			o.reset();
			o.addPath(n);

			p(c, dataSet, o, trans, g);
		}

		c_4.setColor(dataSet.getColor());
		c_4.setStyle(Paint.Style.STROKE);

		trans.i(n);

		c.drawPath(n, c_4);

		c_4.setPathEffect(null);
	}
	
	/**
	 * Fills a rectangle from the transformed dataset points, top edge 0, with the alpha packed
	 * over the colour's RGB: alpha 0x80 and colour 0xFF00FF00 give 0x8000FF00. Style, colour and
	 * shader are put back afterwards so later stroke drawing is unaffected.
	 */
	private void drawFillRect(Canvas c, f_2 dataSet, g_2 trans, int color, int alpha) {
		Paint.Style prevStyle = c_4.getStyle();
		int prevColor = c_4.getColor();
		
		Shader prevShader = c_4.getShader();
		
		c_4.setStyle(Paint.Style.FILL);
		c_4.setColor((alpha << 24) | (color & 0xffffff));
		
		c_4.setShader(fillShader);
		
		float[] points = new float[] { dataSet.j(), dataSet.A(), dataSet.w0(), dataSet.l() };
		
		trans.k(points);
		
		c.drawRect(points[0], 0, points[2] - 1, points[3] - 1, c_4);
		
		c_4.setShader(prevShader);
		c_4.setColor(prevColor);
		c_4.setStyle(prevStyle);
	}
	
	/**
	 * Closed fill outline in value space. It runs down to fillMin at the first x, along each
	 * entry, and down to fillMin at the last x. When start equals end, only the first point's
	 * vertical edge remains before close().
	 */
	private void createLinePath(f_2 dataSet, int start, int end, Path out) { 
		
		float fillMin = dataSet.k().a(dataSet, i);
		
		float phaseY = b.b();
		
		boolean stepped = dataSet.R() == l_2.a.STEPPED;
		
		out.reset();
		
		Entry e = dataSet.M(start);
		
		out.moveTo(e.f	(), fillMin);
		out.lineTo(e.f	(), e.c() * phaseY);
		
		Entry prev = null, next = null;
		for (int x = start + 1; x <= end; x++) {

			prev = dataSet.M(x);
			
			// Stepped mode draws the horizontal run at the previous y first. From (x0,y0), it adds
			// (x1,y0) and then (x1,y1).
			if (stepped) {
				out.lineTo(prev.f	(), e.c() * phaseY);
			}
			
			out.lineTo(prev.f	(), prev.c() * phaseY);
			
			next = prev;
			e = prev;
		}
		
		// close up
		if (next != null) {
			out.lineTo(next.f	(), fillMin);
		}
		
		
		out.close();		
	}
	
	@Override
	public void d(Canvas canvas, d_2[] indices) {
		
		h_2 lineData = i.getLineData();

		for (d_2 high : indices) {

			f_2 set = (f_2) lineData
					.e(high.d());

			if (set == null || !set.K0())
				continue;

			Entry e = set.s(high.h(), high.j());

			if (!h(e, set))
				continue;

			g_2 trans = i.a(set
					.F0());

			c.c.a.a.k.d_2 pix = trans.e(e.f	(), e.c()
					* b.b());

			// The pixel position is stored on the highlight before drawing, so it is set even if
			// drawing throws.
			high.m((float) pix.d, (float) pix.e);
			// Any exception while drawing this highlight goes to c.g.a.a.e, and the loop moves on
			// to the next one.
			try{ 
				int entryIndex = set.n(e);
							
				drawHighlightLine(canvas, (float) pix.d, (float) pix.e, set
						.d() == set.H0() ? set
						.E0(entryIndex)
						: set.D0(), set);
				drawDataPointCircle(canvas, (float) pix.d, (float) pix.e, set
						.d() == set.H0() ? set
						.E0(entryIndex)
						: set.D0(), set);
			} catch (Exception ex) {
				c.g.a.a.e(ex);
			}

		}
	}
	
	@Override
	protected void m(Canvas canvas, Path path, Drawable fillDrawable) {
		try{
			// The clip limits the drawable to the filled path. save/restore keeps that clip from
			// applying to later drawing.
			int clipRestoreCount = canvas.save();
			canvas.clipPath(path);
	
			fillDrawable.setBounds((int) a_4.h(),
					(int) a_4.j(), (int) a_4.i(),
					(int) a_4.f()
			);
			fillDrawable.draw(canvas);
	
			canvas.restoreToCount(clipRestoreCount);
		} catch (Exception e) {
			c.g.a.a.e(e);
		}
	}
	
	@Override
	protected void q(Canvas c, f_2 dataSet) {

		// An empty data set draws nothing and leaves the paint untouched.
		if (dataSet.H0() < 1)
			return;

		c_4.setStrokeWidth(dataSet.p());
		c_4.setPathEffect(dataSet.E());

		switch (dataSet.R()) {

		case LINEAR:
		// Any mode other than the two bezier ones is drawn by s.
		default:
			s(c, dataSet);
			break;

		case CUBIC_BEZIER:
			drawCubicBezier(c, dataSet);
			break;

		case HORIZONTAL_BEZIER:
			drawHorizontalBezier(c, dataSet);
			break;	

		}

		c_4.setPathEffect(null);
	}
	
	@Override
	protected void t(Canvas c, f_2 dataSet, g_2 trans,
			c.c.a.a.j.c_2.a bounds) {

		// The fill is built in chunks of 128 entries. Neighbouring chunks share a boundary index,
		// so the pieces join without gaps. For start 0 and end 300 the chunks are [0,128],
		// [128,256] and [256,300]; the next start, 384, passes the end and stops the loop.
		final Path filled = q;

		final int endIndex = bounds.a_4 + bounds.c;
		final int startIndex = bounds.a_4;
		
		int indexInterval = 128;
		int currentStartIndex = 0;
		int currentEndIndex = indexInterval;
		
		int iterations = 0;
		
		// Fill the visible range in chunks of indexInterval entries, one path per chunk
		do {
			
			currentStartIndex = startIndex + (iterations * indexInterval);
			currentEndIndex = currentStartIndex + indexInterval;
			currentEndIndex = currentEndIndex > endIndex ? endIndex : currentEndIndex;
			
			if (currentStartIndex <= currentEndIndex) {
				
				createLinePath(dataSet, currentStartIndex, currentEndIndex, filled);

				trans.i(filled);
				
				Drawable drawable = dataSet.F();
				
				if (drawable != null) {
					m(c, filled, drawable);
				}
				else {
					drawFillRect(c, dataSet, trans, dataSet.getFillColor(), dataSet.h());
				}
				
			}
			
			iterations++;
		
		} while (currentStartIndex <= currentEndIndex);
	}
	
	/**
	 * An empty body, so the base class does nothing here.
	 */
	@Override
	protected void o(f_2 dataSet) {
	}

	@Override
	protected void r(f_2 dataSet) {
	}

	private Path mHighlightLinePath = new Path();
	
	/**
	 * Draws a vertical line through the full range from a_4.j() to a_4.f() at x, only when
	 * dataset.L0() is true. yAxis is not used.
	 */
	protected void drawHighlightLine(Canvas c, float xAxis, float yAxis, int color, c.c.a.a.f.b.h_2 dataset) {
		d.setColor(color);
		d.setStrokeWidth(dataset.z());
		d.setPathEffect(dataset.g0());

		if(dataset.L0()) {
			mHighlightLinePath.reset();
			mHighlightLinePath.moveTo(xAxis, a_4.j());
			mHighlightLinePath.lineTo(xAxis, a_4.f());

			c.drawPath(mHighlightLinePath, d);
		}
	}
	
	/**
	 * Sets c_4 to FILL and leaves it so. The radius is 1.2 times N(): N() of 4 gives 4.8.
	 */
	protected void drawDataPointCircle(Canvas c, float xAxis, float yAxis, int color, c.c.a.a.f.b.h_2 dataset) {
		// Filled circle at the highlighted data point
		c_4.setStyle(Paint.Style.FILL);
		c_4.setColor(color);
		c.drawCircle(xAxis, yAxis, ((f_2)dataset).N() * 1.2f, c_4);
	}

}
