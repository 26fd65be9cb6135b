package com.ixlevik.air.ui.main.devices;

import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiStatus;

/**
 * Uses the same status numbering as the sibling tables; unlisted constants read 0.
 */
public final class ApiStatusSwitchMapC {
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status = new int[ApiStatus.Status.values().length];
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status$;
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
        // DEVICE_TRANSFER_OWNER is 2 here but 1 in ApiStatusSwitchMapB, so case numbers must never
        // be carried from one table to another.
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type = new int[ApiRequest.Type.values().length];
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequest.Type.SHARE_TO_LIST.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequest.Type.DEVICE_TRANSFER_OWNER.ordinal()] = 2;
    }
}
