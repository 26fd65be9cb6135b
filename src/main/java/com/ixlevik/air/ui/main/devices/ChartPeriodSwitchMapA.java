/*
 * Builds five tables that give each chart range a case number through its ordinal(). The first two
 * number MONTH 1, DAY 2, HOUR 3, and the fifth uses the reverse order. The third uses HOUR 1,
 * MONTH 2, DAY 3, and the fourth assigns only HOUR. All five are filled once by the static
 * initializer on first use of the class.
 */
package com.ixlevik.air.ui.main.devices;

/**
 * Holds lookup tables that turn a NewDeviceChartActivity.Range constant into a small case
 * number, indexed by ordinal(). Each table numbers the periods in its own order, so a number from
 * one table means nothing in another.
 */
public final class ChartPeriodSwitchMapA {
    /**
     * Sized from values().length so every Range ordinal is in range; any Range constant not
     * assigned below reads 0.
     */
    public static final int[] $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod = new int[NewDeviceChartActivity.Range.values().length];
    public static final int[] $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$;
    public static final int[] $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$;
    public static final int[] $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$;
    public static final int[] $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$$;

    static {
        // The three Range constants are held in locals and reused, so every table below is indexed
        // with the same ordinals.
        NewDeviceChartActivity.Range month = NewDeviceChartActivity.Range.MONTH;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[month.ordinal()] = 1;
        NewDeviceChartActivity.Range day = NewDeviceChartActivity.Range.DAY;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[day.ordinal()] = 2;
        NewDeviceChartActivity.Range hour = NewDeviceChartActivity.Range.HOUR;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[hour.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$ = new int[NewDeviceChartActivity.Range.values().length];
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$[month.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$[day.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$[hour.ordinal()] = 3;
        // Worked example: looking up DAY gives 3 here, but 2 in the two tables above and in the
        // last table.
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$ = new int[NewDeviceChartActivity.Range.values().length];
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$[hour.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$[month.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$[day.ordinal()] = 3;
        // Only HOUR is set, so DAY and MONTH both read 0 from this table and cannot be told apart
        // by it.
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$ = new int[NewDeviceChartActivity.Range.values().length];
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$[hour.ordinal()] = 1;
        // Reverses the order of the first two tables: HOUR 1, DAY 2, MONTH 3.
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$$ = new int[NewDeviceChartActivity.Range.values().length];
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$$[hour.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$$[day.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$$[month.ordinal()] = 3;
    }
}
