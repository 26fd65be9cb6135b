package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AigeStudio's WheelYearPicker (not served): a WheelPicker over the years 1900 to 2100.
 */
public class WheelYearPicker extends WheelPicker {

    /**
     * The library's year picker spans 1000 to 3000 by default and refuses setData; this range is
     * narrower.
     */
    private static final int FIRST_YEAR = 1900;
    private static final int LAST_YEAR = 2100;

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<Integer> years = new ArrayList<>();
        for (int year = FIRST_YEAR; year <= LAST_YEAR; year++) {
            years.add(year);
        }
        setData(years);
    }

    public int getSelectedYear() {
        return getCurrentYear();
    }

    public void setSelectedYear(int year) {
        setSelectedItemPosition(year - FIRST_YEAR);
    }

    public int getCurrentYear() {
        return (Integer) getData().get(getCurrentItemPosition());
    }
}
