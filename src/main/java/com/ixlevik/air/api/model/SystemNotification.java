/*
 * Describes one system notification, with its id, read flag, update time, device, type id, level
 * and counter, all mapped from JSON by Gson. Type.getType turns the typeId string into a sharing
 * notification kind. isMessageFormatted and lastUpdated hold extra state beside the mapped fields.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;
import java.util.Calendar;

public class SystemNotification extends BaseModel implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("read")
    private int read;
    @Expose
    @SerializedName("updatedAt")
    private long updatedAt;
    @Expose
    @SerializedName("deviceId")
    private String deviceId;
    @Expose
    @SerializedName("deviceName")
    private String deviceName;
    @Expose
    @SerializedName("typeId")
    private String typeId;
    @Expose
    @SerializedName("level")
    private int level;
    @Expose
    @SerializedName("counter")
    private int counter;

    private boolean isMessageFormatted;
    private Calendar lastUpdated;

    public enum Type {
        SHARED, NEW_SHARED, ACCEPTED, INVALID;

        /**
         * Maps "97" to SHARED, "99" to NEW_SHARED and "98" to ACCEPTED; a null id or any other
         * string gives INVALID. On digit strings, equalsIgnoreCase acts the same as equals.
         */
        public static Type getType(String typeId) {
            if (typeId != null) {
                if (typeId.equalsIgnoreCase("97")) {
                    return SHARED;
                } else if (typeId.equalsIgnoreCase("99")) {
                    return NEW_SHARED;
                } else if (typeId.equalsIgnoreCase("98")) {
                    return ACCEPTED;
                }
            }
            return INVALID;
        }
    }
}
