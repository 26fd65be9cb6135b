/*
 * Builds ten lookup tables in one static initializer that runs once, on first use of the class:
 * one for sensor types, four for chart ranges, three for response statuses and two for endpoints.
 * Each table is sized from its enum's values().length and indexed by ordinal(), so a lookup is one
 * array read. The range and status constants are read into locals once and reused across the
 * tables for that enum, so those tables agree on which slot belongs to which constant.
 */
package com.ixlevik.air.ui.main.devices;

import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;

/**
 * Lookup tables from enum ordinals to small case numbers, covering Sensor.Type, ChartPeriod,
 * ApiResponse.ResponseStatus and ApiRequests.Endpoint. Unlisted constants read 0, and a number is only comparable
 * with others from the same table.
 */
public final class SensorTypeSwitchMap {
    /**
     * Only TEMP, HUMIDITY and PRESSURE receive 1, 2 and 3; any other sensor type reads 0.
     */
    public static final int[] $SwitchMap$com$uhoo$air$api$model$Sensor$Type = new int[Sensor.Type.values().length];
    public static final int[] $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod;
    public static final int[] $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$;
    public static final int[] $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiRequest$Type;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status$;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiRequest$Type$;
    public static final int[] $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$;

    static {
        $SwitchMap$com$uhoo$air$api$model$Sensor$Type[Sensor.Type.TEMP.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$api$model$Sensor$Type[Sensor.Type.HUMIDITY.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$api$model$Sensor$Type[Sensor.Type.PRESSURE.ordinal()] = 3;
        // The four range tables use two orders. The first and last number HOUR 1, DAY 2, MONTH 3,
        // while the second and third reverse this to MONTH 1, DAY 2, HOUR 3. DAY gives 2 in all
        // four tables, but HOUR gives 1 or 3 depending on the table.
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod = new int[NewDeviceChartActivity.Range.values().length];
        NewDeviceChartActivity.Range hour = NewDeviceChartActivity.Range.HOUR;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[hour.ordinal()] = 1;
        NewDeviceChartActivity.Range day = NewDeviceChartActivity.Range.DAY;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[day.ordinal()] = 2;
        NewDeviceChartActivity.Range month = NewDeviceChartActivity.Range.MONTH;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[month.ordinal()] = 3;
        // Same three ranges as the table above but in reverse order, so HOUR reads 3 here instead
        // of 1.
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$ = new int[NewDeviceChartActivity.Range.values().length];
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$[month.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$[day.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$[hour.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$ = new int[NewDeviceChartActivity.Range.values().length];
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$[month.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$[day.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$[hour.ordinal()] = 3;
        // Each of the three status tables numbers SUCCESS 1, API_ERROR 2 and CONNECTION_ERROR 3 in
        // its own array. The three hold equal values but are distinct objects.
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status = new int[ApiResponse.ResponseStatus.values().length];
        ApiResponse.ResponseStatus success = ApiResponse.ResponseStatus.SUCCESS;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[success.ordinal()] = 1;
        ApiResponse.ResponseStatus apiError = ApiResponse.ResponseStatus.API_ERROR;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[apiError.ordinal()] = 2;
        ApiResponse.ResponseStatus connectionError = ApiResponse.ResponseStatus.CONNECTION_ERROR;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[connectionError.ordinal()] = 3;
        // DATA_HOUR, DATA_DAY and DATA_MONTH get 1 to 3, in the same order as HOUR, DAY and MONTH
        // in the first range table. Other endpoints read 0.
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type = new int[ApiRequests.Endpoint.values().length];
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.DATA_HOUR.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.DATA_DAY.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.DATA_MONTH.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$ = new int[ApiResponse.ResponseStatus.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[connectionError.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$ = new int[ApiResponse.ResponseStatus.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[connectionError.ordinal()] = 3;
        // This second endpoint table sets only DEVICE_DATA to 1. Every other endpoint, including
        // the three DATA_ endpoints numbered above, reads 0 here.
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type$ = new int[ApiRequests.Endpoint.values().length];
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type$[ApiRequests.Endpoint.DEVICE_DATA.ordinal()] = 1;
        // Created last but filled from the hour, day and month locals set up earlier, giving the
        // same HOUR 1, DAY 2, MONTH 3 order as the first range table.
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$ = new int[NewDeviceChartActivity.Range.values().length];
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$[hour.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$[day.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$[month.ordinal()] = 3;
    }
}
