/*
 * Gson fills the four strings from the keys named in SerializedName, and the class only reads them
 * back. A key missing from the reply leaves its field null, and nothing here checks or converts
 * the values, so utcOffset stays text.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

/**
 * Timezone record from the API (DEVICE_TIMEZONES): the name stored as a location, its zone id,
 * a display name and the offset from UTC, e.g. "+08:00".
 */
public class Timezone extends BaseModel {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("zoneId")
    private String zoneId;

    @Expose
    @SerializedName("displayName")
    private String displayName;

    @Expose
    @SerializedName("utcOffset")
    private String utcOffset;

    public String getName() {
        return name;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUtcOffset() {
        return utcOffset;
    }
}
