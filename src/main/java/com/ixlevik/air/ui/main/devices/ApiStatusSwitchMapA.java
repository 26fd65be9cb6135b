package com.ixlevik.air.ui.main.devices;

import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiStatus;

/**
 * Lookup tables from ApiStatus.Status and ApiRequest.Type ordinals to case numbers. The four
 * status tables share one numbering (SUCCESS 1, API_ERROR 2, CONNECTION_ERROR 3), but each is a
 * separate array, so a write to one leaves the others unchanged.
 */
public final class ApiStatusSwitchMapA {
    /**
     * Created at declaration so it exists before the static block fills it. The remaining tables
     * are assigned inside the block.
     */
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status = new int[ApiStatus.Status.values().length];
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status$;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$$;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiRequest$Type;

    static {
        ApiStatus.Status success = ApiStatus.Status.SUCCESS;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[success.ordinal()] = 1;
        ApiStatus.Status apiError = ApiStatus.Status.API_ERROR;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[apiError.ordinal()] = 2;
        ApiStatus.Status connectionError = ApiStatus.Status.CONNECTION_ERROR;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[connectionError.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$ = new int[ApiStatus.Status.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[connectionError.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$ = new int[ApiStatus.Status.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[connectionError.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$$ = new int[ApiStatus.Status.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$$[connectionError.ordinal()] = 3;
        // Covers only the four device detail requests, numbered 1 to 4 in listed order; any other
        // request type reads 0.
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type = new int[ApiRequest.Type.values().length];
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequest.Type.DEVICE_GET_DETAILS.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequest.Type.DEVICE_ROOMS.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequest.Type.DEVICE_TIMEZONES.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequest.Type.DEVICE_EDIT_DETAILS.ordinal()] = 4;
    }
}
