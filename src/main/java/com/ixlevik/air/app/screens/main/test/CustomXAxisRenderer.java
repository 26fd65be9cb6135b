package com.ixlevik.air.app.screens.main.test;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomXAxisRenderer extends XAxisRenderer {

	public CustomXAxisRenderer(ViewPortHandler viewPortHandler,
			XAxis xAxis, Transformer trans) {
		super(viewPortHandler, xAxis, trans);
	}

    @Override
    protected void computeAxisValues(float min, float max) {

        // Uses this class's label count, which is 6 by default and at least 2 after setLabelCount.
        // It may differ from the count passed to mAxis.setLabelCount.
        int labelCount = this.labelCount;
        double range = Math.abs(max - min);

        // A zero, negative or infinite range leaves no labels.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            mAxis.mEntries = new float[]{};
            mAxis.mCenteredEntries = new float[]{};
            mAxis.mEntryCount = 0;
            return;
        }

        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / labelCount;
        double interval = Utils.roundToNextSignificant(rawInterval);

        // If granularity is enabled, then do not allow the interval to go below specified granularity.
        // This is used to avoid repeated values when rounding values for display.
        if (mAxis.isGranularityEnabled())
            interval = interval < mAxis.getGranularity() ? mAxis.getGranularity() : interval;

        // Normalize interval
        double intervalMagnitude = Utils.roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        // A leading digit above 5 moves up to the next power of ten: 7 becomes 10, 0.8 becomes 1.
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or 90
            interval = Math.floor(10 * intervalMagnitude);
        }

        final boolean centeringEnabled = mAxis.isCenterAxisLabelsEnabled();
        int n = centeringEnabled ? 1 : 0;

        // force label count
        if (mAxis.isForceLabelsEnabled()) {

            // Forced count spreads labels evenly including both ends. With min 0, max 10 and 6
            // labels, the interval is 2, giving 0, 2, …, 10.
            interval = (float) range / (float) (labelCount - 1);
            mAxis.mEntryCount = labelCount;

            if (mAxis.mEntries.length < labelCount) {
                // Ensure stops contains at least numStops elements.
                mAxis.mEntries = new float[labelCount];
            }

            for (int i = 0; i < labelCount; i++) {
                mAxis.mEntries[i] = min;
                min += interval;
            }

            n = labelCount;
        	
        } else {
            // Labels sit on multiples of the interval inside [min, max]. With min 3, max 27 and
            // interval 5, they are 5 through 25, so n is 5. Centering adds one label an interval
            // earlier.
            double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
            if (centeringEnabled) {
                first -= interval;
            }
        	
            double last = interval == 0.0 ? 0.0 : Utils.nextUp(Math.floor(max / interval) * interval);

            if (interval != 0.0) {
                for (double f = first; f <= last; f += interval) {
                    ++n;
                }
            }

            mAxis.mEntryCount = n;

            // The arrays only grow. mAxis.mEntryCount, not the array length, gives the count in use.
            if (mAxis.mEntries.length < n) {
                // Ensure stops contains at least numStops elements.
                mAxis.mEntries = new float[n];
            }

            for (int i = 0; i < n; i++) {
            	// Turns -0.0 into 0.0 so a zero label never shows a sign.
            	if (first == 0f) {
            		first = 0;
            	}
                mAxis.mEntries[i] = (float) first;
                first += interval;
            }

        }

        // set decimals
        if (interval < 1) {
            // An interval of 0.25 gives ceil(0.602), which is 1 decimal.
            mAxis.mDecimals = (int) Math.ceil(-Math.log10(interval));
        } else {
            mAxis.mDecimals = 0;
        }

        if (centeringEnabled) {

            if (mAxis.mCenteredEntries.length < n) {
                // Ensure stops contains at least numStops elements.
                mAxis.mCenteredEntries = new float[n];
            }
            // Centered positions sit half an interval after each label.
            float offset = ((float) interval) / 2f;
            for (int i = 0; i < n; i++) {
                mAxis.mCenteredEntries[i] = mAxis.mEntries[i] + offset;
            }
        }
        computeSize();
    }

	@Override
	public void renderAxisLine(Canvas c) {
		if (!mXAxis.isDrawAxisLineEnabled())
			return;
		
		if (mXAxis.isEnabled()) {

			mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
			mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
			mAxisLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());

			// Draws the axis line along the top edge, the bottom edge or both, depending on
			// position.
			if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP
					|| mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE
					|| mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
				c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
			}

			if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
					|| mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE
					|| mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
				c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.getChartWidth(), mViewPortHandler.contentBottom(), mAxisLinePaint);
			}
		}
	}
	
	private int labelCount =  6;
    
    /**
     * Sets the label count of the x-axis and the count used when computing
     * the axis values (at least 2).
     *
     * @param count the amount
     * @param force whether to force
     */
    public void setLabelCount(int count, boolean force) {
    	mAxis.setLabelCount(count, force);
    	
    	// The raw count goes to b.S, but the count kept here is clamped to at least 2.
    	labelCount = count < 2 ? 2 : count;
    }

}
