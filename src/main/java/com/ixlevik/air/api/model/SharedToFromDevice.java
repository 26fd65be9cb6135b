/*
 * Holds one device-sharing record: the device serial and name, the other party's email and names,
 * three share and notification flags, and an active marker. Only the names and the owner share
 * flag can be read, and only the owner share flag can be changed.
 */
package com.ixlevik.air.api.model;

import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;

public class SharedToFromDevice extends BaseModel implements Serializable {
    /**
     * All three flags start at 1 until something else sets them. Only OwnerDeviceShare has a
     * getter and setter here.
     */
    private int OwnerDeviceShare = 1;
    private int UserNotifAccept = 1;
    private int OwnerNotifShare = 1;
    private String SerialNumber;
    private String DeviceName;
    private String Email;
    private String GivenName;
    private String LastName;
    private String notificationId;
    /**
     * Active is a boxed Integer, so it stays null when nothing sets it.
     */
    private Integer Active;

    public String getGivenName() {
        return GivenName;
    }

    public String getLastName() {
        return LastName;
    }

    public Integer getOwnerDeviceShare() {
        return OwnerDeviceShare;
    }

    public String getEmail() {
        // Replaces a null email with "" and keeps it, so callers never get null back.
        if (Email == null) {
            Email = "";
        }
        return Email;
    }

    public void setOwnerDeviceShare(Integer ownerDeviceShare) {
        OwnerDeviceShare = ownerDeviceShare;
    }
}
