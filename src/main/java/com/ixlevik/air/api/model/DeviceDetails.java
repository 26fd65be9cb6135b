/*
 * Holds a device's detail record: identity, firmware info, last sync time, network name and the
 * placement fields location, floor and room. Only the device name and the three placement fields
 * have setters; firmware, MAC address and serial number are read-only here.
 */
package com.ixlevik.air.api.model;

import com.ixlevik.air.network.BaseModel;

public class DeviceDetails extends BaseModel {

    private String deviceName;

    private String macAddress;

    private String serialNumber;

    private String firmwareInfo;

    private String lastSyncTime;

    private String location;

    private String floor;

    private String room;

    private String ssid;

    public String getFirmwareInfo() {
        return firmwareInfo;
    }

    public String getLocation() {
        return location;
    }

    public String getRoom() {
        return room;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFloor() {
        return floor;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSsid() {
        // Follows the same rule as Device: a null ssid or the literal text ssid is shown as --.
        if (ssid == null || ssid.equals("ssid")) return "--";
        else return this.ssid;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }
}
