/*
 * Maps response statuses and request endpoints to fixed case numbers, so each lookup is one array
 * read at a constant's ordinal(). All five arrays are filled once by the static initializer, which
 * runs on first use of the class, before any array can be read. Nothing here writes to them again.
 * Any constant left unassigned reads 0, the int array default.
 */
package com.ixlevik.air.ui.main.devices;

import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;

/**
 * Lookup tables from ApiResponse.ResponseStatus and ApiRequests.Endpoint ordinals to case numbers. The four
 * status tables share one numbering (SUCCESS 1, API_ERROR 2, CONNECTION_ERROR 3), but each is a
 * separate array, so a write to one leaves the others unchanged.
 */
public final class ApiStatusSwitchMapA {
    /**
     * Created in its declaration, so it already exists when the static block runs. Like every
     * table here, it is sized from values().length so that every ordinal of the enum is a valid
     * index.
     */
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status = new int[ApiResponse.ResponseStatus.values().length];
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status$;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$$;
    public static final int[] $SwitchMap$com$uhoo$air$network$ApiRequest$Type;

    static {
        // The three status constants are kept in locals and reused for each status table, so every
        // table is indexed with the same ordinals.
        ApiResponse.ResponseStatus success = ApiResponse.ResponseStatus.SUCCESS;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[success.ordinal()] = 1;
        ApiResponse.ResponseStatus apiError = ApiResponse.ResponseStatus.API_ERROR;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[apiError.ordinal()] = 2;
        ApiResponse.ResponseStatus connectionError = ApiResponse.ResponseStatus.CONNECTION_ERROR;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status[connectionError.ordinal()] = 3;
        // Filled in the same way as the first table, so a CONNECTION_ERROR response looks up 3 in
        // every status table.
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$ = new int[ApiResponse.ResponseStatus.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$[connectionError.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$ = new int[ApiResponse.ResponseStatus.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$[connectionError.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$$ = new int[ApiResponse.ResponseStatus.values().length];
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$$[success.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$$[apiError.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiStatus$Status$$$[connectionError.ordinal()] = 3;
        // Only four endpoints get numbers, 1 to 4, here. A lookup for any other endpoint reads 0
        // from this table.
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type = new int[ApiRequests.Endpoint.values().length];
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.DEVICE_GET_DETAILS.ordinal()] = 1;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.DEVICE_ROOMS.ordinal()] = 2;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.DEVICE_TIMEZONES.ordinal()] = 3;
        $SwitchMap$com$uhoo$air$network$ApiRequest$Type[ApiRequests.Endpoint.DEVICE_EDIT_DETAILS.ordinal()] = 4;
    }
}
