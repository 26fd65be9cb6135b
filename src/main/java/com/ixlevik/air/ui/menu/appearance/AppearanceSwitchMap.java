/*
 * Builds four ordinal-indexed int arrays at class initialization. One numbers seven Sensor.Type
 * constants, two identical arrays number ApiResponse.ResponseStatus, and one numbers two
 * ApiRequests.Endpoint constants. The indexes come from ordinal() at run time, so reordering an
 * enum keeps each lookup right. A newly added constant reads 0 until a line here gives it a
 * number.
 */
package com.ixlevik.air.ui.menu.appearance;

import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;

/**
 * Switch tables mapping enum ordinals to case indexes.
 */

public final class AppearanceSwitchMap {
    public static final int[] responseStatusOrdinalsAlt;
    public static final int[] sensorTypeOrdinals;
    public static final int[] responseStatusOrdinals;
    public static final int[] endpointOrdinals;

    static {
        // The numbering differs from SensorTypeSwitchMap: HUMIDITY maps to 1 here but to 2 there,
        // and TEMP, CO2 and NO2 are not set here, so they read 0.
        sensorTypeOrdinals = new int[Sensor.Type.values().length];
        sensorTypeOrdinals[Sensor.Type.HUMIDITY.ordinal()] = 1;
        sensorTypeOrdinals[Sensor.Type.DUST.ordinal()] = 2;
        sensorTypeOrdinals[Sensor.Type.PM1.ordinal()] = 3;
        sensorTypeOrdinals[Sensor.Type.PM10.ordinal()] = 4;
        sensorTypeOrdinals[Sensor.Type.PM4.ordinal()] = 5;
        sensorTypeOrdinals[Sensor.Type.LIGHT.ordinal()] = 6;
        sensorTypeOrdinals[Sensor.Type.SOUND.ordinal()] = 7;
        responseStatusOrdinals = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinals[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinals[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        responseStatusOrdinals[ApiResponse.ResponseStatus.CONNECTION_ERROR.ordinal()] = 3;
        responseStatusOrdinalsAlt = new int[ApiResponse.ResponseStatus.values().length];
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.SUCCESS.ordinal()] = 1;
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.API_ERROR.ordinal()] = 2;
        responseStatusOrdinalsAlt[ApiResponse.ResponseStatus.CONNECTION_ERROR.ordinal()] = 3;
        // USER_SET_SETTINGS reads 1 and USER_SETTINGS reads 2; every other endpoint reads 0.
        endpointOrdinals = new int[ApiRequests.Endpoint.values().length];
        endpointOrdinals[ApiRequests.Endpoint.USER_SET_SETTINGS.ordinal()] = 1;
        endpointOrdinals[ApiRequests.Endpoint.USER_SETTINGS.ordinal()] = 2;
    }
}
