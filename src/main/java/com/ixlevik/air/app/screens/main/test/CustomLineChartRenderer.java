/*
 * Draws line data sets with its own cubic and horizontal bezier curves, fills the area under
 * linear lines in chunks, and marks each highlight with a vertical line and a filled circle.
 * drawDataSet sets the stroke width and dash effect, picks the path routine by the set's mode, and
 * clears the effect afterwards. The bezier routines build value-space paths in the shared
 * cubicPath and copy them into cubicFillPath for the fill before converting cubicPath to pixels.
 * The no-canvas bezier overrides draw nothing, so curves come only from the canvas versions here.
 */
package com.ixlevik.air.app.screens.main.test;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import app.transmit.Logger;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomLineChartRenderer extends LineChartRenderer {

		/**
		 * Put on mRenderPaint only while drawFillRect draws; the paint's previous shader is
		 * restored afterwards.
		 */
		private Shader fillShader;
	
	public CustomLineChartRenderer(LineDataProvider chart,
			ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(chart, animator, viewPortHandler);
	}

	/**
	 * Builds one cubic segment for each visible entry from prev to cur. The control points are
	 * offset by the intensity times the neighbouring deltas and then adjusted so the curve stays
	 * flat at local peaks and troughs and does not overshoot. Y values are scaled by phaseY for
	 * the animation.
	 */
	private void drawCubicBezier(Canvas c, ILineDataSet dataSet) {

		float phaseY = mAnimator.getPhaseY();

		Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

		mXBounds.set(mChart, dataSet);

		float intensity = dataSet.getCubicIntensity();

		cubicPath.reset();

		// Nothing is drawn when mXBounds.range is below 1. When firstIndex is 1, the max(…, 0)
		// clamps make prevPrev and prev both entry 0.
		if (mXBounds.range >= 1) {

			// With a min of 3 and a range of 4, the segments end at entries 4 to 7 and the path
			// starts at entry 3.
			int firstIndex = mXBounds.min + 1;
			int lastIndex = mXBounds.min + mXBounds.range;

			Entry prevPrev = dataSet.getEntryForIndex(Math.max(firstIndex - 2, 0));
			Entry prev = dataSet.getEntryForIndex(Math.max(firstIndex - 1, 0));
			Entry cur = prev;
			Entry next;

			// A value of -1 never equals j, so the first pass always fetches cur.
			int nextIndex = -1;

			if (prev == null)
				return;

			cubicPath.moveTo(prev.getX(), prev.getY() * phaseY);

			for (int j = firstIndex; j <= lastIndex; j++) {

				// When nextIndex equals j, cur already holds the previous pass's next entry, which
				// saves a lookup.
				if (nextIndex != j)
					cur = dataSet.getEntryForIndex(j);
				
				// At the last entry, next repeats cur, so the second control point uses cur minus
				// prev.
				nextIndex = j + 1 < dataSet.getEntryCount() ? j + 1 : j;
				next = dataSet.getEntryForIndex(nextIndex);

				float prevDx = (cur.getX() - prevPrev.getX()) * intensity;
				float prevDy = (cur.getY() - prevPrev.getY()) * intensity;
				float curDx = (next.getX() - prev.getX()) * intensity;
				float curDy = (next.getY() - prev.getY()) * intensity;
				
				float cpx0 = prev.getX() + prevDx;
				float cpy0 = (prev.getY() + prevDy) * phaseY;
				float cpx1 = cur.getX() - curDx;
				float cpy1 = (cur.getY() - curDy) * phaseY;
				
				float cpz0 = cur.getX() 	;
				float cpz1 =  cur.getY() * phaseY;
				

				// If prev is a peak or trough between prevPrev and cur, the first control point
				// takes prev's y, so the curve leaves it level.
				if ((prev.getY() >= cur.getY() && prev.getY() >= prevPrev.getY())
						|| (prev.getY() <= cur.getY() && prev.getY() <= prevPrev.getY())) {
					cpy0 = prev.getY();
				}
				
				// In the same way, if cur is a peak or trough between prev and next, the second
				// control point takes cur's y.
				if ((cur.getY() >= prev.getY() && cur.getY() >= next.getY())
						|| (cur.getY() <= prev.getY() && cur.getY() <= next.getY())) {
					cpy1 = cur.getY();
				}
				
				// If the first control point lies beyond cur's y in the direction of travel, it
				// moves to prev's x and a quarter of the way from prev to cur. With prev at 10,
				// cur at 20 and cpy0 at 24, cpy0 becomes 12.5.
				if ((cpy0 > cur.getY() && prev.getY() <= cur.getY()) || (cpy0 < cur.getY() && prev.getY() >= cur.getY())) {
					cpx0 = prev.getX();
					cpy0 = prev.getY() + (cur.getY() - prev.getY()) / 4f;
				}
				
				// This mirrors the check above for the second control point. With prev at 10, cur
				// at 20 and cpy1 at 8, cpy1 becomes 17.5.
				if ((cpy1 > prev.getY() && cur.getY() <= prev.getY()) || (cpy1 < prev.getY() && cur.getY() >= prev.getY())) {
					cpx1 = cur.getX() 	;
					cpy1 = cur.getY() + (prev.getY() - cur.getY()) / 4f;
				}
				
				cubicPath.cubicTo(cpx0, cpy0, cpx1, cpy1, cpz0, cpz1);

				// The window slides one entry; the next pass reuses cur without a new lookup.
				prevPrev = prev;
				prev = cur;
				cur = next;
			}
		}

		if (dataSet.isDrawFilledEnabled()) {

			// The fill copy is taken before pathValueToPixel turns cubicPath into pixels below,
			// so cubicFillPath still holds value-space coordinates.
			cubicFillPath.reset();
			cubicFillPath.addPath(cubicPath);

			drawCubicFill(c, dataSet, cubicFillPath, trans, mXBounds);
		}

		mRenderPaint.setColor(dataSet.getColor());
		mRenderPaint.setStyle(Paint.Style.STROKE);

		// This conversion comes after the fill copy, so the fill still works on value-space
		// coordinates.
		trans.pathValueToPixel(cubicPath);

		c.drawPath(cubicPath, mRenderPaint);

		// Clears the path effect set in drawDataSet before mRenderPaint is reused.
		mRenderPaint.setPathEffect(null);
	}
	
	
	/**
	 * Places both control points at the x midpoint of each segment, the first at prev's y and the
	 * second at cur's y, so the curve is level at every entry. With x values of 2 and 6, both
	 * control points sit at x 4.
	 */
	private void drawHorizontalBezier(Canvas c, ILineDataSet dataSet) {

		float phaseY = mAnimator.getPhaseY();

		Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

		mXBounds.set(mChart, dataSet);

		cubicPath.reset();

		if (mXBounds.range >= 1) {
			Entry prev = dataSet.getEntryForIndex(mXBounds.min);
			cubicPath.moveTo(prev.getX(), prev.getY() * phaseY);

			for (int j = mXBounds.min + 1; j <= mXBounds.range
                    + mXBounds.min; j++) {

				Entry cur = dataSet.getEntryForIndex(j);

				float cpx = prev.getX()
						+ (cur.getX() - prev.getX()) / 2.0f;
				
				float cpz = cur.getX() - (cur.getX() - prev.getX()) / 2.0f;

				cubicPath.cubicTo(cpx, prev.getY() * phaseY, cpz, cur.getY() * phaseY, cur
						.getX(), cur.getY() * phaseY);
				prev = cur;
			}
		}

		if (dataSet.isDrawFilledEnabled()) {
			cubicFillPath.reset();
			cubicFillPath.addPath(cubicPath);

			drawCubicFill(c, dataSet, cubicFillPath, trans, mXBounds);
		}

		mRenderPaint.setColor(dataSet.getColor());
		mRenderPaint.setStyle(Paint.Style.STROKE);

		trans.pathValueToPixel(cubicPath);

		c.drawPath(cubicPath, mRenderPaint);

		mRenderPaint.setPathEffect(null);
	}
	
	/**
	 * Fills a rectangle from the pixel x of the set's xMin to that of its xMax, from the canvas
	 * top down to the pixel y of yMax. The paint's style, color and shader are saved and restored,
	 * so the stroke drawing that follows is unchanged.
	 */
	private void drawFillRect(Canvas c, ILineDataSet dataSet, Transformer trans, int color, int alpha) {
		Paint.Style prevStyle = mRenderPaint.getStyle();
		int prevColor = mRenderPaint.getColor();
		
		Shader prevShader = mRenderPaint.getShader();
		
		mRenderPaint.setStyle(Paint.Style.FILL);
		// The alpha replaces the color's top byte: an alpha of 0x80 with 0xFF336699 gives
		// 0x80336699.
		mRenderPaint.setColor((alpha << 24) | (color & 0xffffff));
		
		mRenderPaint.setShader(fillShader);
		
		float[] points = new float[] { dataSet.getXMin(), dataSet.getYMin(), dataSet.getXMax(), dataSet.getYMax() };
		
		trans.pointValuesToPixel(points);
		
		c.drawRect(points[0], 0, points[2] - 1, points[3] - 1, mRenderPaint);
		
		mRenderPaint.setShader(prevShader);
		mRenderPaint.setColor(prevColor);
		mRenderPaint.setStyle(prevStyle);
	}
	
	/**
	 * Builds a closed value-space polygon: up from the fill baseline at entry start, along entries
	 * start to end, and back down to the baseline. In stepped mode a horizontal run comes before
	 * each vertical one. When start equals end, next stays null and no line is drawn back down.
	 */
	private void createLinePath(ILineDataSet dataSet, int start, int end, Path out) { 
		
		float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
		
		float phaseY = mAnimator.getPhaseY();
		
		boolean stepped = dataSet.getMode() == LineDataSet.Mode.STEPPED;
		
		out.reset();
		
		Entry e = dataSet.getEntryForIndex(start);
		
		out.moveTo(e.getX(), fillMin);
		out.lineTo(e.getX(), e.getY() * phaseY);
		
		Entry prev = null, next = null;
		for (int x = start + 1; x <= end; x++) {

			prev = dataSet.getEntryForIndex(x);
			
			if (stepped) {
				out.lineTo(prev.getX(), e.getY() * phaseY);
			}
			
			out.lineTo(prev.getX(), prev.getY() * phaseY);
			
			next = prev;
			e = prev;
		}
		
		// close up
		if (next != null) {
			out.lineTo(next.getX(), fillMin);
		}
		
		
		out.close();		
	}
	
	/**
	 * For each highlight, finds the entry nearest its x and y, maps it to pixels with the
	 * animation phase, records that draw position, and then draws the line and circle. The
	 * per-entry circle color is used only when there is one circle color for each entry; otherwise
	 * the highlight color is used.
	 */
	@Override
	public void drawHighlighted(Canvas canvas, Highlight[] indices) {
		
		LineData lineData = mChart.getLineData();

		for (Highlight high : indices) {

			ILineDataSet set = (ILineDataSet) lineData
					.getDataSetByIndex(high.getDataSetIndex());

			if (set == null || !set.isHighlightEnabled())
				continue;

			Entry e = set.getEntryForXValue(high.getX(), high.getY());

			if (!isInBoundsX(e, set))
				continue;

			Transformer trans = mChart.getTransformer(set.getAxisDependency());

			MPPointD pix = trans.getPixelForValues(e.getX(), e.getY()
					* mAnimator.getPhaseY());

			// Any exception in the drawing below is logged, and the loop goes on with the next
			// highlight.
			high.setDraw((float) pix.x, (float) pix.y);
			// Any exception while drawing this highlight goes to Logger.e, and the loop moves on
			// to the next one.
			try{ 
				int entryIndex = set.getEntryIndex(e);
							
				drawHighlightLine(canvas, (float) pix.x, (float) pix.y, set
						.getCircleColorCount() == set.getEntryCount() ? set
						.getCircleColor(entryIndex)
						: set.getHighLightColor(), set);
				drawDataPointCircle(canvas, (float) pix.x, (float) pix.y, set
						.getCircleColorCount() == set.getEntryCount() ? set
						.getCircleColor(entryIndex)
						: set.getHighLightColor(), set);
			} catch (Exception ex) {
				Logger.e(ex);
			}

		}
	}
	
	@Override
	protected void drawFilledPath(Canvas canvas, Path path, Drawable fillDrawable) {
		try{
			// The canvas is clipped to the path so the drawable, stretched over the whole content
			// rectangle, shows only inside the fill area.
			int clipRestoreCount = canvas.save();
			canvas.clipPath(path);
	
			fillDrawable.setBounds((int) mViewPortHandler.contentLeft(),
					(int) mViewPortHandler.contentTop(), (int) mViewPortHandler.contentRight(),
					(int) mViewPortHandler.contentBottom()
			);
			fillDrawable.draw(canvas);
	
			canvas.restoreToCount(clipRestoreCount);
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	@Override
	protected void drawDataSet(Canvas c, ILineDataSet dataSet) {

		// An empty set returns before any paint state changes, so nothing needs to be restored.
		if (dataSet.getEntryCount() < 1)
			return;

		mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
		mRenderPaint.setPathEffect(dataSet.getDashPathEffect());

		switch (dataSet.getMode()) {

		case LINEAR:
		// Any mode other than the two bezier ones is drawn by drawLinear.
		default:
			drawLinear(c, dataSet);
			break;

		case CUBIC_BEZIER:
			drawCubicBezier(c, dataSet);
			break;

		case HORIZONTAL_BEZIER:
			drawHorizontalBezier(c, dataSet);
			break;	

		}

		mRenderPaint.setPathEffect(null);
	}
	
	/**
	 * Fills the visible range in chunks of 128 entries, and neighbouring chunks share their
	 * boundary entry. With a min of 0 and a range of 300, the chunks are 0 to 128, 128 to 256 and
	 * 256 to 300. On the next pass the start of 384 exceeds the end of 300, which ends the loop.
	 * With no drawable, each chunk draws the whole-set rectangle from drawFillRect.
	 */
	@Override
	protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans,
			XBounds bounds) {

		final Path filled = mGenerateFilledPathBuffer;

		final int endIndex = bounds.min + bounds.range;
		final int startIndex = bounds.min;
		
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

				trans.pathValueToPixel(filled);
				
				Drawable drawable = dataSet.getFillDrawable();
				
				if (drawable != null) {
					drawFilledPath(c, filled, drawable);
				}
				else {
					drawFillRect(c, dataSet, trans, dataSet.getFillColor(), dataSet.getFillAlpha());
				}
				
			}
			
			iterations++;
		
		} while (currentStartIndex <= currentEndIndex);
	}
	
	@Override
	protected void drawCubicBezier(ILineDataSet dataSet) {
	}

	@Override
	protected void drawHorizontalBezier(ILineDataSet dataSet) {
	}

	/**
	 * This path is reused for every highlight line and reset before each use.
	 */
	private Path mHighlightLinePath = new Path();
	
	/**
	 * Draws a vertical line through the full range from contentTop() to contentBottom() at x,
	 * only when dataset.isVerticalHighlightIndicatorEnabled() is true. yAxis is not used.
	 */
	protected void drawHighlightLine(Canvas c, float xAxis, float yAxis, int color, ILineScatterCandleRadarDataSet dataset) {
		mHighlightPaint.setColor(color);
		mHighlightPaint.setStrokeWidth(dataset.getHighlightLineWidth());
		mHighlightPaint.setPathEffect(dataset.getDashPathEffectHighlight());

		if(dataset.isVerticalHighlightIndicatorEnabled()) {
			mHighlightLinePath.reset();
			mHighlightLinePath.moveTo(xAxis, mViewPortHandler.contentTop());
			mHighlightLinePath.lineTo(xAxis, mViewPortHandler.contentBottom());

			c.drawPath(mHighlightLinePath, mHighlightPaint);
		}
	}
	
	/**
	 * Sets mRenderPaint to FILL and leaves it so. The radius is 1.2 times getCircleRadius(): 4
	 * gives 4.8.
	 */
	protected void drawDataPointCircle(Canvas c, float xAxis, float yAxis, int color, ILineScatterCandleRadarDataSet dataset) {
		// Filled circle at the highlighted data point
		mRenderPaint.setStyle(Paint.Style.FILL);
		mRenderPaint.setColor(color);
		c.drawCircle(xAxis, yAxis, ((ILineDataSet)dataset).getCircleRadius() * 1.2f, mRenderPaint);
	}

}
