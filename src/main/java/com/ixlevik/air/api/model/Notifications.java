/*
 * Gson container for a notifications response: the notification list, related devices and the
 * user's unit settings. The constructor starts both lists empty so they stay non-null when the
 * JSON omits them.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class Notifications extends BaseModel {
    @Expose
    @SerializedName("notification")
    private List<Notification> notification;

    @Expose
    @SerializedName("devices")
    private List<Device> devices;

    @Expose
    @SerializedName("userSettings")
    private NewUserSettings userSettings;

    public Notifications() {
        notification = new ArrayList<>();
        devices = new ArrayList<>();
    }

}
