package com.ixlevik.air.ui.main.devices;

import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiStatus;

/**
 * Lookup tables from enum ordinals to small case numbers, covering Sensor.Type, ChartPeriod,
 * ApiStatus.Status and ApiRequest.Type. Unlisted constants read 0, and a number is only comparable
 * with others from the same table.
 */
public final class SensorTypeSwitchMap {
    /**
     * Initialized at its declaration, which runs before the static block that writes into it.
     * Every other table is created inside the block, where each blank final must be assigned
     * exactly once.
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
        // Only TEMP, HUMIDITY and PRESSURE get numbers; every other sensor type reads 0.
        $SwitchMap$com$uhoo$air$api$model$Sensor$Type[Sensor.Type.TEMP.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$api$model$Sensor$Type[Sensor.Type.HUMIDITY.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$api$model$Sensor$Type[Sensor.Type.PRESSURE.ordinal()] = 3;
        // The hour, day and month locals taken here are reused by the later ChartPeriod tables, so
        // this step must come before them.
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod = new int[NewDeviceChartActivity.ChartPeriod.values().length];
        NewDeviceChartActivity.ChartPeriod hour = NewDeviceChartActivity.ChartPeriod.HOUR;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[hour.ordinal()] = 1;
        NewDeviceChartActivity.ChartPeriod day = NewDeviceChartActivity.ChartPeriod.DAY;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[day.ordinal()] = 2;
        NewDeviceChartActivity.ChartPeriod month = NewDeviceChartActivity.ChartPeriod.MONTH;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod[month.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$ = new int[NewDeviceChartActivity.ChartPeriod.values().length];
        // Reversed order: MONTH 1, DAY 2, HOUR 3, the opposite of the table above.
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$[month.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$[day.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$[hour.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$ = new int[NewDeviceChartActivity.ChartPeriod.values().length];
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$[month.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$[day.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$[hour.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status = new int[ApiStatus.Status.values().length];
        // The success, apiError and connectionError locals are shared by all three status tables,
        // which all use the same numbering.
        ApiStatus.Status success = ApiStatus.Status.SUCCESS;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[success.ordinal()] = 1;
        ApiStatus.Status apiError = ApiStatus.Status.API_ERROR;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[apiError.ordinal()] = 2;
        ApiStatus.Status connectionError = ApiStatus.Status.CONNECTION_ERROR;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[connectionError.ordinal()] = 3;
        // Covers only the three data-range request types; every other request type reads 0.
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type = new int[ApiRequest.Type.values().length];
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequest.Type.DATA_HOUR.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequest.Type.DATA_DAY.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequest.Type.DATA_MONTH.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$ = new int[ApiStatus.Status.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[connectionError.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$ = new int[ApiStatus.Status.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[connectionError.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type$ = new int[ApiRequest.Type.values().length];
        // Single entry: DEVICE_DATA is 1 and every other request type reads 0.
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type$[ApiRequest.Type.DEVICE_DATA.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$ = new int[NewDeviceChartActivity.ChartPeriod.values().length];
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$[hour.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$[day.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$ui$main$devices$NewDeviceChartActivity$ChartPeriod$$$[month.ordinal()] = 3;
    }
}
