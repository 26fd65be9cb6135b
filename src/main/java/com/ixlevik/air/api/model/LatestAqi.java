/*
 * Pairs one device's serial number with its latest raw readings and their index values, both read
 * from the response JSON.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

public class LatestAqi extends BaseModel {

    @Expose
    @SerializedName("data")
    private AqiSensorData data;

    @Expose
    @SerializedName("aqi")
    private Aqi aqi;

    @Expose
    @SerializedName("serialNumber")
    private String serialNumber;


    public String getSerialNumber() {
        return serialNumber;
    }

}
