/*
 * A chart marker that shows an entry's attached data as text, with a smaller text size for longer
 * strings. It is placed centred above the point and shifted so that it stays inside the chart
 * view.
 */
package com.ixlevik.air.app.screens.main.test;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class CustomMarkerView extends MarkerView {

	private TextView textView;

	public CustomMarkerView(Context context, int layoutId) {
		super(context, layoutId);
		textView = (TextView) findViewById(R.id.text);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		try {
			// String.valueOf turns null data into "null".
			String text = String.valueOf(e.getData());
			
			
			textView.setText(text);
			
			
			// Up to 6 characters use text, 7 to 9 use text_small, and 10 or more use text_small2,
			// so "1234567" gets text_small.
			UiUtils.setTextSizeRes(textView, text.length() > 6 ? (text.length() > 9 ? R.dimen.text_small2 : R.dimen.text_small) : R.dimen.text);
			textView.setTag(highlight);
			super.refreshContent(e, highlight);
		} catch (Exception ex) {

		}
	}

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
    	MPPointF customOffset = new MPPointF();
    	
    	customOffset.x = offset.x;
    	customOffset.y = offset.y;
    	
    	ViewGroup chart = getChartView();
    	
    	float width = getWidth();
    	float height = getHeight();
    	
    	if (posX + customOffset.x < 0) {
    		customOffset.x = -posX;
    	} else if (chart != null && posX + width + customOffset.x > chart.getWidth()) {
    		customOffset.x = chart.getWidth() - posX - width;
    	}
    	
    	if (posY + customOffset.y < 0) {
    		customOffset.y = -posY;
    	} else if (chart != null && posY + height + customOffset.y > chart.getHeight()) {
    		customOffset.y = chart.getHeight() - posY - height;
    	}
    	
    	return customOffset;
    }
    
    @Override
    public MPPointF getOffset() {
        MPPointF mOffset;
        // The offset is half the width to the left and the full height upward, so the marker's
        // bottom centre sits on the point. The width is halved with integer division, so 101 gives
        // -50.
        mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        return mOffset;
    }
}
