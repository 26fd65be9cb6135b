/*
 * Builds five ordinal-indexed int arrays at class initialization, used for
 * ApiResponse.ResponseStatus, ApiRequests.Endpoint and ContractorDevice.DeviceStatus lookups.
 * Three arrays cover response statuses: the first numbers only SUCCESS and API_ERROR, while the
 * other two also number CONNECTION_ERROR as 3. Each array is sized by values().length, so any
 * ordinal is in range, and unlisted constants read 0.
 */
package com.ixlevik.air.ui.partner;

import com.ixlevik.air.api.model.ContractorDevice;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;

/**
 * Switch tables mapping enum ordinals to case indexes.
 */

public final class ContractorSwitchMap {
    public static final int[] responseStatusOrdinalsAlt;
    public static final int[] responseStatusOrdinalsAlt2;
    public static final int[] deviceStatusOrdinals;
    public static final int[] responseStatusOrdinals;
    public static final int[] endpointOrdinals;

    static {
        responseStatusOrdinals = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinals[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinals[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        responseStatusOrdinalsAlt = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.CONNECTION_ERROR.ordinal()] = 3;
        responseStatusOrdinalsAlt2 = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinalsAlt2[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinalsAlt2[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        responseStatusOrdinalsAlt2[ApiResponse.ResponseStatus.CONNECTION_ERROR.ordinal()] = 3;
        // Four endpoints are numbered 1 to 4 in the order DATA_LATEST, PARTNERS_BY_DEVICE,
        // PARTNER_ASSIGN_DEVICE and PARTNER_UNSHARE_DEVICE; PARTNER_ASSIGN_DEVICE reads 3 here but
        // 1 in PartnerSwitchMap.
        endpointOrdinals = new int[ApiRequests.Endpoint.values().length];
        endpointOrdinals[ApiRequests.Endpoint.DATA_LATEST.ordinal()] = 1;
        endpointOrdinals[ApiRequests.Endpoint.PARTNERS_BY_DEVICE.ordinal()] = 2;
        endpointOrdinals[ApiRequests.Endpoint.PARTNER_ASSIGN_DEVICE.ordinal()] = 3;
        endpointOrdinals[ApiRequests.Endpoint.PARTNER_UNSHARE_DEVICE.ordinal()] = 4;
        // Only TERMINATED is numbered (1), so every other device status reads 0.
        deviceStatusOrdinals = new int[ContractorDevice.DeviceStatus.values().length];
        deviceStatusOrdinals[ContractorDevice.DeviceStatus.TERMINATED.ordinal()] = 1;
    }
}
