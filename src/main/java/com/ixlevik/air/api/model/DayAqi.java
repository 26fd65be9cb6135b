/*
 * Holds one day's index summary, with one DaySensorAqi per measured quantity under the same JSON
 * keys as the raw readings, plus an int day. A quantity missing from the JSON leaves its field
 * null.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;

public class DayAqi extends BaseModel implements Serializable {

    /**
     * Uses the same sensor order as NewSensorData.
     */
    public static final Sensor.Type SENSOR_TYPES[] = NewSensorData.SENSOR_TYPES;

    @Expose
    @SerializedName("co")
    private DaySensorAqi co;

    @Expose
    @SerializedName("co2")
    private DaySensorAqi co2;

    @Expose
    @SerializedName("dust")
    private DaySensorAqi dust;

    @Expose
    @SerializedName("humidity")
    private DaySensorAqi humidity;

    @Expose
    @SerializedName("no2")
    private DaySensorAqi no2;

    @Expose
    @SerializedName("ozone")
    private DaySensorAqi ozone;

    @Expose
    @SerializedName("pressure")
    private DaySensorAqi pressure;

    @Expose
    @SerializedName("temp")
    private DaySensorAqi temp;

    @Expose
    @SerializedName("voc")
    private DaySensorAqi voc;

    @Expose
    @SerializedName("day")
    private int day;
}
