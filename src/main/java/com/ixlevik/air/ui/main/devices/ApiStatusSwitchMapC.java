/*
 * Maps response statuses to 1 to 3 in two tables with equal contents, and two endpoints to 1 and
 * 2, each indexed by the constant's ordinal(). The tables are filled once, when the static
 * initializer runs on first use of the class.
 */
package com.ixlevik.air.ui.main.devices;

import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;

public final class ApiStatusSwitchMapC {
    /**
     * Sized by values().length so every status ordinal is a valid index; unlisted statuses read 0.
     */
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status = new int[ApiResponse.ResponseStatus.values().length];
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status$;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiRequest$Type;

    static {
        ApiResponse.ResponseStatus success = ApiResponse.ResponseStatus.SUCCESS;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[success.ordinal()] = 1;
        ApiResponse.ResponseStatus apiError = ApiResponse.ResponseStatus.API_ERROR;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[apiError.ordinal()] = 2;
        ApiResponse.ResponseStatus connectionError = ApiResponse.ResponseStatus.CONNECTION_ERROR;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[connectionError.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$ = new int[ApiResponse.ResponseStatus.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[connectionError.ordinal()] = 3;
        // Only SHARE_TO_LIST (1) and DEVICE_TRANSFER_OWNER (2) are set, so a lookup for any other
        // endpoint yields 0.
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type = new int[ApiRequests.Endpoint.values().length];
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.SHARE_TO_LIST.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.DEVICE_TRANSFER_OWNER.ordinal()] = 2;
    }
}
