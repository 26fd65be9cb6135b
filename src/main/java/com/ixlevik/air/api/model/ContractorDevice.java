/*
 * Represents one device in a contractor's list as parsed from JSON, and turns its numeric status
 * into a DeviceStatus value.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ContractorDevice implements Serializable {

    public enum DeviceStatus {
        PENDING,
        ACTIVE,
        TERMINATED,
    }

    /**
     * The JSON key here is status, and the name below is read from the capitalised key DeviceName.
     */
    @SerializedName("status")
    @Expose
    private int deviceStatus;

    @SerializedName("DeviceName")
    @Expose
    private String deviceName;

    @SerializedName("serialNumber")
    @Expose
    private String serialNumber;

    @SerializedName("macAddress")
    @Expose
    private String macAddress;

    /**
     * Maps 0 to PENDING and 1 to ACTIVE; 2 and every other int, including -1 or 7, return
     * TERMINATED because default shares the case 2 branch.
     */
    public final DeviceStatus getDeviceStatus() {
        switch (deviceStatus) {
            case 0:
                return DeviceStatus.PENDING;

            case 1:
                return DeviceStatus.ACTIVE;

            default:
            case 2:
                return DeviceStatus.TERMINATED;
        }
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final String getMacAddress() {
        return macAddress;
    }

    public final String getSerialNumber() {
        return serialNumber;
    }
}
