/*
 * Holds three int arrays that are filled once at class initialization. Each is indexed by an enum
 * constant's ordinal() and gives a case number. Two of them cover ApiResponse.ResponseStatus and
 * hold identical values; the third covers ApiRequests.Endpoint.
 */
package com.ixlevik.air.ui.menu.alerts;

import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;

/**
 * Switch tables mapping enum ordinals to case indexes.
 */

public final class AlertsResultSwitchMap {
    public static final int[] responseStatusOrdinalsAlt;
    public static final int[] responseStatusOrdinals;
    public static final int[] endpointOrdinals;

    static {
        // SUCCESS, API_ERROR and CONNECTION_ERROR read 1, 2 and 3, and any status not listed reads
        // 0.
        responseStatusOrdinals = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinals[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinals[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        responseStatusOrdinals[ApiResponse.ResponseStatus.CONNECTION_ERROR.ordinal()] = 3;
        responseStatusOrdinalsAlt = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.CONNECTION_ERROR.ordinal()] = 3;
        // Only DATA_LATEST is numbered (1), so every other endpoint reads 0.
        endpointOrdinals = new int[ApiRequests.Endpoint.values().length];
        endpointOrdinals[ApiRequests.Endpoint.DATA_LATEST.ordinal()] = 1;
    }
}
