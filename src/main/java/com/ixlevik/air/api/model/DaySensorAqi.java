/*
 * Wraps a single integer index read from the aqi JSON key; it stays 0 when the key is absent.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;

public class DaySensorAqi extends BaseModel implements Serializable {

    @Expose
    @SerializedName("aqi")
    private int aqi;

}
