package com.ixlevik.air.app.screens.main.test;

import android.graphics.Canvas;

import c.c.a.a.c.i_2;
import c.c.a.a.j.q;
import c.c.a.a.k.g_2;
import c.c.a.a.k.j_2;

public class CustomXAxisRenderer extends q {

	public CustomXAxisRenderer(j_2 viewPortHandler,
			i_2 xAxis, g_2 trans) {
		super(viewPortHandler, xAxis, trans);
	}

    @Override
    protected void b(float min, float max) {

        // Uses this class's label count, which is 6 by default and at least 2 after setLabelCount.
        // It may differ from the count passed to b.S.
        int labelCount = this.labelCount;
        double range = Math.abs(max - min);

        // A zero, negative or infinite range leaves no labels.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            b.l = new float[]{};
            b.m = new float[]{};
            b.n = 0;
            return;
        }

        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / labelCount;
        double interval = c.c.a.a.k.i_2.y(rawInterval);

        // If granularity is enabled, then do not allow the interval to go below specified granularity.
        // This is used to avoid repeated values when rounding values for display.
        if (b.G())
            interval = interval < b.r() ? b.r() : interval;

        // Normalize interval
        double intervalMagnitude = c.c.a.a.k.i_2.y(Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        // A leading digit above 5 moves up to the next power of ten: 7 becomes 10, 0.8 becomes 1.
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or 90
            interval = Math.floor(10 * intervalMagnitude);
        }

        final boolean centeringEnabled = b.z();
        int n = centeringEnabled ? 1 : 0;

        // force label count
        if (b.F()) {

            // Forced count spreads labels evenly including both ends. With min 0, max 10 and 6
            // labels, the interval is 2, giving 0, 2, …, 10.
            interval = (float) range / (float) (labelCount - 1);
            b.n = labelCount;

            if (b.l.length < labelCount) {
                // Ensure stops contains at least numStops elements.
                b.l = new float[labelCount];
            }

            for (int i = 0; i < labelCount; i++) {
                b.l[i] = min;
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
        	
            double last = interval == 0.0 ? 0.0 : c.c.a.a.k.i_2.w(Math.floor(max / interval) * interval);

            if (interval != 0.0) {
                for (double f = first; f <= last; f += interval) {
                    ++n;
                }
            }

            b.n = n;

            // The arrays only grow. b.n, not the array length, gives the count in use.
            if (b.l.length < n) {
                // Ensure stops contains at least numStops elements.
                b.l = new float[n];
            }

            for (int i = 0; i < n; i++) {
            	// Turns -0.0 into 0.0 so a zero label never shows a sign.
            	if (first == 0f) {
            		first = 0;
            	}
                b.l[i] = (float) first;
                first += interval;
            }

        }

        // set decimals
        if (interval < 1) {
            // An interval of 0.25 gives ceil(0.602), which is 1 decimal.
            b.o = (int) Math.ceil(-Math.log10(interval));
        } else {
            b.o = 0;
        }

        if (centeringEnabled) {

            if (b.m.length < n) {
                // Ensure stops contains at least numStops elements.
                b.m = new float[n];
            }
            // Centered positions sit half an interval after each label.
            float offset = ((float) interval) / 2f;
            for (int i = 0; i < n; i++) {
                b.m[i] = b.l[i] + offset;
            }
        }
        e();
    }

	@Override
	public void k(Canvas c) {
		if (!h.A())
			return;
		
		if (h.f()) {

			f.setColor(h.l());
			f.setStrokeWidth(h.n());
			f.setPathEffect(h.m());

			// Draws the axis line along the top edge, the bottom edge or both, depending on
			// position.
			if (h.X() == i_2.a.TOP
					|| h.X() == i_2.a.TOP_INSIDE
					|| h.X() == i_2.a.BOTH_SIDED) {
				c.drawLine(a_4.h(), a_4.j(), a_4.i(), a_4.j(), f);
			}

			if (h.X() == i_2.a.BOTTOM
					|| h.X() == i_2.a.BOTTOM_INSIDE
					|| h.X() == i_2.a.BOTH_SIDED) {
				c.drawLine(a_4.h(), a_4.f(), a_4.m(), a_4.f(), f);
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
    	b.S(count, force);
    	
    	// The raw count goes to b.S, but the count kept here is clamped to at least 2.
    	labelCount = count < 2 ? 2 : count;
    }

}
