/*
 * Builds two ordinal-indexed int arrays at class initialization, one numbering
 * ApiResponse.ResponseStatus constants and one numbering ApiRequests.Endpoint constants, with
 * unlisted constants left at 0.
 */
package com.ixlevik.air.ui.menu.integrate;

import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;

/**
 * Switch tables mapping enum ordinals to case indexes.
 */

public final class IntegrateSwitchMap
{

    public static final int[] responseStatusOrdinals;

    public static final int[] endpointOrdinals;

    static {
        // Only SUCCESS (1) and API_ERROR (2) are numbered, so CONNECTION_ERROR reads 0 here,
        // unlike in AlertsResultSwitchMap.
        responseStatusOrdinals = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinals[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinals[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        endpointOrdinals = new int[ApiRequests.Endpoint.values().length];
        endpointOrdinals[ApiRequests.Endpoint.CONTRACTOR_LIST.ordinal()] = 1;
    }
}
