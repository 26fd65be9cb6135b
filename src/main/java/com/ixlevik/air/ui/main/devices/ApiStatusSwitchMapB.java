/*
 * Holds two status tables and one endpoint table, each filled once by the static initializer and
 * read by a constant's ordinal(). Both status tables number SUCCESS 1, API_ERROR 2 and
 * CONNECTION_ERROR 3. The endpoint table numbers DEVICE_TRANSFER_OWNER and the three SHARE_UNSHARE
 * endpoints 1 to 4.
 */
package com.ixlevik.air.ui.main.devices;

import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;

public final class ApiStatusSwitchMapB {
    /**
     * Sized by values().length, so any status ordinal is in range. Statuses other than the three
     * listed read 0.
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
        // DEVICE_TRANSFER_OWNER gets 1 here but 2 in ApiStatusSwitchMapC, so a case number must be
        // matched against the table that produced it.
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type = new int[ApiRequests.Endpoint.values().length];
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.DEVICE_TRANSFER_OWNER.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.SHARE_UNSHARE_DEVICE_SUPERADMIN.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.SHARE_UNSHARE_DEVICE_ADMIN.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.SHARE_UNSHARE_DEVICE.ordinal()] = 4;
    }
}
