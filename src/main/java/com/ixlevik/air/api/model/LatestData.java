/*
 * Wraps the latest-data response: online devices, offline devices, sensor readings and the user's
 * settings. The lists start empty, so a key missing from the JSON leaves an empty list rather than
 * null.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class LatestData extends BaseModel {

    @Expose
    @SerializedName("devices")
    private List<Device> devices = new ArrayList<>();

    @Expose
    @SerializedName("offline")
    private List<Device> offlineDevices = new ArrayList<>();

    @Expose
    @SerializedName("data")
    private List<NewSensorData> data = new ArrayList<>();

    @Expose
    @SerializedName("userSettings")
    private NewUserSettings userSettings;

    public List<NewSensorData> getData() {
        return data;
    }

    public List<String> getOfflineSerialNumbers() {
        List<String> serialNumbers = new ArrayList<>();

        // Checks for null before looping; the result is a new list on each call, in the same order
        // as the offline devices.
        if (offlineDevices != null)
            for (Device device : offlineDevices) serialNumbers.add(device.getSerialNumber());

        return serialNumbers;
    }

    public NewUserSettings getUserSettings() {
        // Never returns null; when settings are missing it returns a new default object each time,
        // so changes made to that default are not kept here.
        return (userSettings != null) ? userSettings : new NewUserSettings();
    }

    public List<Device> getDevices() {
        return devices;
    }

}
