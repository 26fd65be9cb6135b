/*
 * Builds three ordinal-indexed int arrays once at class initialization. Two identical arrays turn
 * ApiResponse.ResponseStatus into 1 to 3, and one turns two ApiRequests.Endpoint constants into 1
 * and 2. Lookups index by ordinal(), and any constant without an assignment reads Java's default
 * 0.
 */
package com.ixlevik.air.ui.menu.language;

import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;

/**
 * Switch tables mapping enum ordinals to case indexes.
 */

public final class LanguageSwitchMap {
    public static final int[] responseStatusOrdinalsAlt;
    public static final int[] responseStatusOrdinals;
    public static final int[] endpointOrdinals;

    static {
        responseStatusOrdinals = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinals[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinals[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        responseStatusOrdinals[ApiResponse.ResponseStatus.CONNECTION_ERROR.ordinal()] = 3;
        responseStatusOrdinalsAlt = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.CONNECTION_ERROR.ordinal()] = 3;
        // USER_LANGUAGES reads 1 and USER_EDIT_DATA reads 2; every other endpoint, including
        // DATA_LATEST, reads 0.
        endpointOrdinals = new int[ApiRequests.Endpoint.values().length];
        endpointOrdinals[ApiRequests.Endpoint.USER_LANGUAGES.ordinal()] = 1;
        endpointOrdinals[ApiRequests.Endpoint.USER_EDIT_DATA.ordinal()] = 2;
    }
}
