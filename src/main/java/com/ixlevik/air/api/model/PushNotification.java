/*
 * Gson model of a push payload whose typeId and level are integers, unlike Notification's string
 * fields, plus constants for the type values.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;

public class PushNotification extends BaseModel implements Serializable {
    /**
     * Evaluates to 11, one more than the ten entries in Notification.SENSOR_TYPES.
     */
    public static final int TYPE_SENSOR = Notification.SENSOR_TYPES.length + 1;
    public static final int TYPE_DAILY_SCORE = 89;

    public static final int TYPE_NEW_UHOO = 90;
    public static final int TYPE_DEVICE_OFFLINE = 91;
    public static final int TYPE_SHARED_NEW = 99;

    @Expose
    @SerializedName("serialNumber")
    private String serialNumber;

    @Expose
    @SerializedName("typeId")
    private int typeId;

    @Expose
    @SerializedName("deviceName")
    private String deviceName;

    @Expose
    @SerializedName("level")
    private int level;
}
