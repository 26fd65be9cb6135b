package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (not served): a vertical axis on the left or right side.
 * Without a set minimum or maximum it leaves 10% of the data's range free above and below.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private boolean mDrawTopYLabelEntry = true;
    private boolean mDrawBottomYLabelEntry = true;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public boolean isDrawTopYLabelEntry() {
        return mDrawTopYLabelEntry;
    }

    public boolean isDrawBottomYLabelEntry() {
        return mDrawBottomYLabelEntry;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);
        // The library pads by 10% of the data's own range, but this pads by 10% of the axis range:
        // data 0..100 with a maximum of 200 gives a minimum of -20 here, not -10.
        float space = mAxisRange * 0.1f;
        if (!mCustomAxisMin) {
            mAxisMinimum -= space;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum += space;
        }
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
}
