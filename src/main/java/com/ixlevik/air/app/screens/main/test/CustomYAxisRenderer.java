package com.ixlevik.air.app.screens.main.test;

import android.graphics.Canvas;
import android.graphics.Rect;

import c.c.a.a.j.t;
import c.c.a.a.k.g_2;
import c.c.a.a.k.j_2;

public class CustomYAxisRenderer extends t {

	public CustomYAxisRenderer(j_2 viewPortHandler, c.c.a.a.c.j_2 yAxis,
			g_2 trans, boolean showSecondaryLabel) {
		super(viewPortHandler, yAxis, trans);
		this.showSecondaryLabel = showSecondaryLabel;
	}

	private boolean firstLabelEnabled = true;
	private boolean	lastLabelEnabled = true;
	
	@Override
	protected void e(Canvas canvas, float fixedPosition,
			float[] positions, float offset) {
		// Index 0 is skipped when h.g0() is false. The last index is skipped when h.h0() is false.
		final int from = !h.g0() ? 1 : 0;
		final int to = h.h0() ? h.n
				: h.n - 1;

		for (int i = from; i < to; i++) {
			
			if (!showSecondaryLabel) {
				
				// positions holds x,y pairs, so the y of label i is at i*2+1.
				canvas.drawText(h.q(
						i).replaceAll(",", ""), fixedPosition, positions[i * 2 + 1]
						+ offset, this.e);
				
			} else {
			
				Rect mainBounds = new Rect();
				Rect secondBounds = new Rect();
				
				String maintext = h.q(i).replaceAll(",", "");
				
				String secondText = ((CustomYAxis) h).getSecondaryLabel() + "";
				
				e.getTextBounds(maintext, 0, maintext.length(), mainBounds);
				e.getTextBounds(secondText, 0, secondText.length(), secondBounds);
				
				int xShift = 0;
				int yShift = 0;
				
				// The narrower string is shifted left by half the width difference. Widths 40 and
				// 20 shift it by 10.
				if (mainBounds.width() > secondBounds.width()) {
					yShift = (mainBounds.width() - secondBounds.width()) / 2;
				} else {
					xShift = (secondBounds.width() - mainBounds.width()) / 2;
				}
				
				float initYPos = positions[i * 2 + 1] + offset;
				
				// With a text height of 20, the spacing is 8. The main baseline sits 18 above the
				// label position, and the secondary one 28 below that, 10 below the position.
				float baseLineSpacing = mainBounds.height() * 0.4f;
				
				// main label above the label position, secondary label one line below it
				float mainYPos = initYPos - (mainBounds.height() / 2 + baseLineSpacing);
				
				canvas.drawText(maintext, fixedPosition - xShift, mainYPos, this.e);
				
				canvas.drawText(secondText, fixedPosition - yShift, mainYPos + (mainBounds.height() + baseLineSpacing), this.e);
			}
		}
	}
	
	private boolean showSecondaryLabel = false;
	
    /**
     * Stored here only. Drawing reads its counts from h.
     */
    private int labelCount =  5;
    
    /**
     * Sets the label count of the y-axis and keeps it here (at least 2).
     * 
     * @param count the amount
     * @param force whether to force
     */
    public void setLabelCount(int count, boolean force) {
    	h.S(count, force);
    	
    	labelCount = count < 2 ? 2 : count;
    }
	
}
