/*
 * Models one air monitor as returned by the service: identity, owner, location, region server,
 * calibration flag and time since its last sync. Gson fills the annotated fields, while isChecked
 * and the cached creation Calendar are held only locally. Helpers turn raw values into decisions:
 * getServer converts a 1-based int into a region, isSyncStale compares timeDiff with 30, and
 * getSsid substitutes a placeholder. clone makes a shallow copy, so a copy shares strings and any
 * Calendar already cached.
 */
package com.ixlevik.air.api.model;

import app.transmit.Logger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.DateUtils;

import java.io.Serializable;
import java.util.Calendar;

public class Device extends BaseModel implements Serializable, Cloneable {
    /**
     * Pattern for createdAt: date and time with milliseconds, with the trailing Z matched as a
     * literal character.
     */
    public static final String CREATED_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("serialNumber")
    private String serialNumber;

    @Expose
    @SerializedName("macAddress")
    private String macAddress;

    @Expose
    @SerializedName("server")
    private int server;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    @Expose
    @SerializedName("lastSyncTime")
    private String lastSyncTime;

    @Expose
    @SerializedName("deviceName")
    private String deviceName;

    @Expose
    @SerializedName("company")
    private String company;

    @Expose
    @SerializedName("ssid")
    private String ssid;

    @Expose
    @SerializedName("OwnerName")
    private String OwnerName;

    @Expose
    @SerializedName("calibration")
    private Integer calibration;

    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("longitude")
    private double longitude;

    /**
     * Stays -1 unless the JSON supplies a value, and -1 is below 30, so isSyncStale reports such a
     * device as not stale.
     */
    @Expose
    @SerializedName("timeDiff")
    private long timeDiff = -1;

    /**
     * Has no Gson annotation, so it is not filled from the response.
     */
    private boolean isChecked;

    private Calendar createdAtCalendar;

    public Calendar getCreatedAtCalendar() {
        // Parses createdAt once and caches the result, so a later change to createdAt is not seen;
        // if parsing gives null, the cache stays empty and the next call parses again.
        if (createdAtCalendar == null) {
            createdAtCalendar = DateUtils.parseDateEnglish(createdAt, CREATED_FORMAT);
        }

        return createdAtCalendar;
    }

    public Integer getCalibration() {
        return calibration;
    }

    public String getDeviceName() {
        // Returns the name field, not deviceName; setDeviceName writes both so they agree.
        return getName();
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }

    // server is 1-based; values outside the known servers give null
    public Server getServer() {
        // With the constants ASIA then EU, 1 gives ASIA, 2 gives EU, and 0 or 3 give null.
        if (server >= 1 && server <= Server.values().length)
            return Server.values()[server - 1];
        else
            return null;
    }

    public String getSsid() {
        // A null ssid and the literal text ssid are both shown as --.
        if (ssid == null || ssid.equals("ssid")) return "--";
        else return this.ssid;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    /**
     * The device list names each device's owner; the signed-in user owns it when that is their
     * username.
     */
    public boolean isOwner(String username) {
        // The comparison ignores case, and a null OwnerName never matches.
        return OwnerName != null && OwnerName.equalsIgnoreCase(username);
    }

    public boolean isCalibrated() {
        // Only the values 1 and 2 count as calibrated; null, 0 or any other number do not.
        return calibration != null && (calibration == 1 || calibration == 2);
    }

    public void setName(String name) {
        this.name = name;
    }

    // stale once the time difference reaches 30
    public boolean isSyncStale() {
        return getTimeDiff() >= 30L;
    }

    public void markStale() {
        // 31 is past the threshold of 30, so isSyncStale returns true right after this call.
        setTimeDiff(31L);
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    public void setDeviceName(String deviceName) {
        // Sets name too, so getName and getDeviceName return the same value.
        this.setName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public Device clone() {
        try {
            // The class implements Cloneable, so Object.clone returns a field-by-field copy
            // instead of throwing; referenced objects are shared, not duplicated.
            return (Device) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.e(e);
            return null;
        }
    }

    public boolean isEnabled() {
        return true;
    }

    public enum Server {
        ASIA,
        EU;

        /**
         * Returns eu or asia; both constants are covered, so the null default is there only
         * because the method must return on every path.
         */
        public String getCode() {
            switch (this) {
                case EU:
                    return "eu";
                case ASIA:
                    return "asia";
                default:
                    return null;
            }
        }
    }
}
