package com.ixlevik.air.app.screens.main.test;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import c.c.a.a.c.h_2;
import c.c.a.a.e.d_2;
import c.c.a.a.k.e_2;

import com.github.mikephil.charting.data.Entry;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class CustomMarkerView extends h_2 {

	private TextView textView;

	public CustomMarkerView(Context context, int layoutId) {
		super(context, layoutId);
		textView = (TextView) findViewById(R.id.text);
	}

	@Override
	public void a(Entry e, d_2 highlight) {
		try {
			String text = String.valueOf(e.a());
			
			
			textView.setText(text);
			
			
			// Text longer than 9 characters uses text_small2, 7 to 9 characters uses text_small,
			// and anything shorter uses text.
			UiUtils.setTextSizeRes(textView, text.length() > 6 ? (text.length() > 9 ? R.dimen.text_small2 : R.dimen.text_small) : R.dimen.text);
			textView.setTag(highlight);
		} catch (Exception ex) {

		}
	}

    /**
     * Adjusts the offset so the marker stays inside the chart. With posX 10 and offset -40, the
     * offset becomes -10, putting the left edge at 0. With no chart view, only the 0 lower bound
     * applies.
     */
    @Override
    public e_2 c(float posX, float posY) {
        e_2 offset = getOffset();
    	e_2 customOffset = new e_2();
    	
    	customOffset.e = offset.e;
    	customOffset.f = offset.f;
    	
    	ViewGroup chart = getChartView();
    	
    	float width = getWidth();
    	float height = getHeight();
    	
    	if (posX + customOffset.e < 0) {
    		customOffset.e = -posX;
    	} else if (chart != null && posX + width + customOffset.e > chart.getWidth()) {
    		customOffset.e = chart.getWidth() - posX - width;
    	}
    	
    	if (posY + customOffset.f < 0) {
    		customOffset.f = -posY;
    	} else if (chart != null && posY + height + customOffset.f > chart.getHeight()) {
    		customOffset.f = chart.getHeight() - posY - height;
    	}
    	
    	return customOffset;
    }
    
    @Override
    public e_2 getOffset() {
        e_2 mOffset;
        // Centers the marker horizontally above the point. Width 80 and height 30 give (-40, -30).
        // The int division makes width 81 give -40.
        mOffset = new e_2(-(getWidth() / 2), -getHeight());
        return mOffset;
    }
}
