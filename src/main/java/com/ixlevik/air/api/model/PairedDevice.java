/*
 * Gson model of a paired device identified by serial number and MAC address; only the serial
 * number has a getter.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;

public class PairedDevice extends BaseModel implements Serializable {

    @Expose
    @SerializedName("serialNumber")
    private String serialNumber;

    @Expose
    @SerializedName("macAddress")
    private String macAddress;

    public String getSerialNumber() {
        return serialNumber;
    }
}
