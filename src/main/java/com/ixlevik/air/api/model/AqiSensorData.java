/*
 * Carries one set of raw readings as floats: six pollutants plus humidity, pressure and
 * temperature.
 */
package com.ixlevik.air.api.model;

import com.ixlevik.air.network.BaseModel;

public class AqiSensorData extends BaseModel {

    /**
     * Refers to the same array as NewSensorData.
     */
    public static final Sensor.Type SENSOR_TYPES[] = NewSensorData.SENSOR_TYPES;

    private float co;
    private float co2;


    private float dust;
    private float humidity;


    private float no2;

    private float ozone;
    private float pressure;
    private float temp;
    private float voc;
}
