/*
 * Models one alert about a device's sensor reading, either deserialized by Gson from server JSON
 * or built locally through the constructors. The server sends the sensor as a free-form typeId
 * string, which getType normalizes into a Sensor.Type by exact name or substring. The timestamp in
 * seconds is converted once into a Calendar that getLastUpdated then caches. When deviceId is
 * absent, the serial number stands in as the device identifier.
 */
package com.ixlevik.air.api.model;

import app.transmit.Logger;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;
import java.util.Calendar;

public class Notification extends BaseModel implements Serializable, Cloneable {
    public enum Type {SENSOR, OFFLINE}

    /**
     * Its length also sets PushNotification.TYPE_SENSOR, so adding or removing an entry shifts
     * that value.
     */
    public final static Sensor.Type[] SENSOR_TYPES = new Sensor.Type[]{
            Sensor.Type.TEMP,
            Sensor.Type.HUMIDITY,
            Sensor.Type.CO2,
            Sensor.Type.VOC,
            Sensor.Type.DUST,
            Sensor.Type.PRESSURE,
            Sensor.Type.CO,
            Sensor.Type.ETHANOL,
            Sensor.Type.OZONE,
            Sensor.Type.NO2
    };

    private static final int HOUR_MINUTES = 60;
    private static final int DAY_MINUTES = HOUR_MINUTES * 24;

    @Expose
    @SerializedName("counter")
    private int counter;

    @Expose
    @SerializedName("max")
    private float max;

    @Expose
    @SerializedName("min")
    private float min;

    @Expose
    @SerializedName("aMax")
    private float aMax;

    @Expose
    @SerializedName("aMin")
    private float aMin;

    @Expose
    @SerializedName("serialNumber")
    private String serialNumber;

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
    @SerializedName("sensorValue")
    private float sensorValue;

    @Expose
    @SerializedName("level")
    private String level;

    @Expose
    @SerializedName("close")
    private boolean close;

    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    @Expose
    @SerializedName("updatedAt")
    private long updatedAt;

    private Calendar lastUpdated;
    private boolean isMessageFormatted;

    /**
     * Stores typeId.getCode(), so getType gives the type back only for codes it recognizes; a null
     * type throws NullPointerException.
     */
    public Notification(String deviceId, String deviceName, Sensor.Type typeId, float sensorValue, String level, Calendar lastUpdated) {
        this.typeId = typeId.getCode();
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.sensorValue = sensorValue;
        this.level = level;
        this.lastUpdated = lastUpdated;
    }

    public Notification(String deviceId, String deviceName, String typeId, float sensorValue, String level, Calendar lastUpdated) {
        this.typeId = typeId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.sensorValue = sensorValue;
        this.level = level;
        this.lastUpdated = lastUpdated;
    }

    /**
     * Shallow copy via Object.clone: the copy shares the same lastUpdated Calendar, so changing it
     * affects both objects.
     */
    @Override
    public Notification clone() {
        try {
            return (Notification) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.e(e);
        }
        return null;
    }

    public String getDeviceId() {
        return deviceId == null ? getSerialNumber() : deviceId;
    }

    /**
     * Built once and then cached, by subtracting the default zone's raw offset, which ignores
     * daylight saving; for example, timestamp 3600 in a UTC+8 zone gives 3,600,000 - 28,800,000 =
     * -25,200,000 ms. A calendar passed to a constructor skips this step.
     */
    public Calendar getLastUpdated() {
        if (lastUpdated == null) {
            lastUpdated = Calendar.getInstance();
            lastUpdated.setTimeInMillis((getTimestampSeconds() * 1000L) - lastUpdated.getTimeZone().getRawOffset());
        }

        return lastUpdated;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Matching ignores case and runs in order: exact names first, then substring rules, so "tvoc"
     * gives VOC and "PM10" gives DUST. A null typeId is first replaced in the field by an empty
     * string, and any unmatched value returns null.
     */
    public Sensor.Type getType() {
        if (typeId == null) {
            typeId = "";
        }

        if (typeId.equalsIgnoreCase("temperature") || typeId.equalsIgnoreCase(Sensor.Type.TEMP.getCode())) {
            return Sensor.Type.TEMP;
        } else if (typeId.equalsIgnoreCase("humidity")) {
            return Sensor.Type.HUMIDITY;
        } else if (typeId.equalsIgnoreCase("ethanol")) {
            return Sensor.Type.ETHANOL;
        } else if (typeId.equalsIgnoreCase("ozone")) {
            return Sensor.Type.OZONE;
        } else if (typeId.equalsIgnoreCase("co")) {
            return Sensor.Type.CO;
        } else if (typeId.equalsIgnoreCase("co2")) {
            return Sensor.Type.CO2;
        } else if (typeId.equalsIgnoreCase("no2")) {
            return Sensor.Type.NO2;
        } else if (typeId.equalsIgnoreCase("voc") || typeId.toLowerCase().indexOf("voc") != -1) {
            return Sensor.Type.VOC;
        } else if (typeId.equalsIgnoreCase("air pressure") || typeId.equalsIgnoreCase(Sensor.Type.PRESSURE.getCode())) {
            return Sensor.Type.PRESSURE;
        } else if (typeId.equalsIgnoreCase("pm2.5") || typeId.toLowerCase().indexOf("pm") != -1 || typeId.equalsIgnoreCase(Sensor.Type.DUST.getCode())) {
            return Sensor.Type.DUST;
        }

        return null;
    }

    public float getSensorValue() {
        return sensorValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Same value as getTimestamp, which getLastUpdated treats as seconds.
     */
    public long getTimestampSeconds() {
        return getTimestamp();
    }

}
