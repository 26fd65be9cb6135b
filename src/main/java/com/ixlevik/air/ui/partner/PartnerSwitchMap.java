/*
 * Builds two ordinal-indexed int arrays at class initialization. The ApiResponse.ResponseStatus
 * values SUCCESS, API_ERROR and CONNECTION_ERROR become 1 to 3, and only
 * ApiRequests.Endpoint.PARTNER_ASSIGN_DEVICE is numbered, as 1.
 */
package com.ixlevik.air.ui.partner;

import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;

/**
 * Switch tables mapping enum ordinals to case indexes.
 */

public final class PartnerSwitchMap
{

    public static final int[] responseStatusOrdinals;

    public static final int[] endpointOrdinals;

    static {
        responseStatusOrdinals = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinals[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinals[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        responseStatusOrdinals[ApiResponse.ResponseStatus.CONNECTION_ERROR.ordinal()] = 3;
        // All other endpoints keep the default 0, including PARTNERS_BY_DEVICE and
        // PARTNER_UNSHARE_DEVICE.
        endpointOrdinals = new int[ApiRequests.Endpoint.values().length];
        endpointOrdinals[ApiRequests.Endpoint.PARTNER_ASSIGN_DEVICE.ordinal()] = 1;
    }
}
