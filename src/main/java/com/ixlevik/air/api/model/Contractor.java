/*
 * Describes a contractor account that Gson reads from JSON: contact details, logo, payment fields,
 * a device limit and the list of regions it serves. deviceStatus has no Gson annotations, so it is
 * set through setDeviceStatus instead.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;
import java.util.List;

public final class Contractor extends BaseModel implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("website")
    @Expose
    private String website;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("logo")
    @Expose
    private String logo;

    @SerializedName("paymentStatus")
    @Expose
    private String paymentStatus;

    @SerializedName("paymentType")
    @Expose
    private String paymentType;

    @SerializedName("paymentId")
    @Expose
    private String paymentId;

    @SerializedName("deviceLimit")
    @Expose
    private int deviceLimit;

    @SerializedName("paymentPlanId")
    @Expose
    private String paymentPlanId;

    /**
     * The JSON key is all lowercase (supportemail), unlike the camel-case field name.
     */
    @SerializedName("supportemail")
    @Expose
    private String supportEmail;

    @SerializedName("activatedOn")
    @Expose
    private String activatedOn;

    /**
     * Each DeviceRegion holds a name and a code; the list is null when the key is absent from the
     * JSON.
     */
    @SerializedName("countries")
    @Expose
    private List<DeviceRegion> countries;

    /**
     * A plain int, read and written only through the accessors below, with no mapping to an enum
     * in this class.
     */
    private int deviceStatus;


    public final List<DeviceRegion> getCountries() {
        return countries;
    }

    public final String getDescription() {
        return description;
    }

    public final int getDeviceStatus() {
        return deviceStatus;
    }

    public final void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public final String getEmail() {
        return email;
    }

    public final String getLogo() {
        return logo;
    }

    public final String getName() {
        return name;
    }

    public final String getSupportEmail() {
        return supportEmail;
    }

    public final String getWebsite() {
        return website;
    }

}
