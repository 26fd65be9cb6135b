/*
 * Gives the three chart ranges the case numbers HOUR 1, DAY 2 and MONTH 3 in one table indexed by
 * ordinal(). Any other Range constant reads 0.
 */
package com.ixlevik.air.ui.main.devices;

public final class ChartPeriodSwitchMapB {
    public static final int[] $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod = new int[NewDeviceChartActivity.Range.values().length];

    static {
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[NewDeviceChartActivity.Range.HOUR.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[NewDeviceChartActivity.Range.DAY.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[NewDeviceChartActivity.Range.MONTH.ordinal()] = 3;
    }
}
