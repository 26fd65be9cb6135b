package com.ixlevik.air.app.screens.main.test;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomYAxisRenderer extends YAxisRenderer {

	public CustomYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis,
			Transformer trans, boolean showSecondaryLabel) {
		super(viewPortHandler, yAxis, trans);
		this.showSecondaryLabel = showSecondaryLabel;
	}

	private boolean firstLabelEnabled = true;
	private boolean	lastLabelEnabled = true;
	
	@Override
	protected void drawYLabels(Canvas canvas, float fixedPosition,
			float[] positions, float offset) {
		// Index 0 is skipped when isDrawBottomYLabelEntry() is false. The last index is skipped when
		// isDrawTopYLabelEntry() is false.
		final int from = !mYAxis.isDrawBottomYLabelEntry() ? 1 : 0;
		final int to = mYAxis.isDrawTopYLabelEntry() ? mYAxis.mEntryCount
				: mYAxis.mEntryCount - 1;

		for (int i = from; i < to; i++) {
			
			if (!showSecondaryLabel) {
				
				// positions holds x,y pairs, so the y of label i is at i*2+1.
				canvas.drawText(mYAxis.getFormattedLabel(
						i).replaceAll(",", ""), fixedPosition, positions[i * 2 + 1]
						+ offset, this.mAxisLabelPaint);
				
			} else {
			
				Rect mainBounds = new Rect();
				Rect secondBounds = new Rect();
				
				String maintext = mYAxis.getFormattedLabel(i).replaceAll(",", "");
				
				String secondText = ((CustomYAxis) mYAxis).getSecondaryLabel() + "";
				
				mAxisLabelPaint.getTextBounds(maintext, 0, maintext.length(), mainBounds);
				mAxisLabelPaint.getTextBounds(secondText, 0, secondText.length(), secondBounds);
				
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
				
				canvas.drawText(maintext, fixedPosition - xShift, mainYPos, this.mAxisLabelPaint);
				
				canvas.drawText(secondText, fixedPosition - yShift, mainYPos + (mainBounds.height() + baseLineSpacing), this.mAxisLabelPaint);
			}
		}
	}
	
	private boolean showSecondaryLabel = false;
	
    /**
     * Stored here only. Drawing reads its counts from mYAxis.
     */
    private int labelCount =  5;
    
    /**
     * Sets the label count of the y-axis and keeps it here (at least 2).
     * 
     * @param count the amount
     * @param force whether to force
     */
    public void setLabelCount(int count, boolean force) {
    	mYAxis.setLabelCount(count, force);
    	
    	labelCount = count < 2 ? 2 : count;
    }
	
}
