/*
 * Holds one device record as Gson reads it from the remote payload, with defaults for most fields
 * the payload may leave out. Properties in the body derive state from the fields: isOffline
 * combines the offline flag with timeDiff, and calendarCreatedDate parses createdAt once and keeps
 * the Calendar in a private cache.
 */
package com.ixlevik.air.data.remote.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixlevik.air.api.model.Thresholds
import com.ixlevik.air.util.DateUtils
import java.io.Serializable
import java.util.Calendar

data class DeviceV2(
    @SerializedName("name")
    @Expose
    var name: String,
    @SerializedName("serialNumber")
    @Expose
    var serialNumber: String? = null,
    @SerializedName("macAddress")
    @Expose
    val macAddress: String = "",
    @SerializedName("status")
    @Expose
    var status: Int = 0,
    @SerializedName("latitude")
    @Expose
    val latitude: Double = 0.0,
    @SerializedName("home")
    @Expose
    val home: String = "",
    @SerializedName("longitude")
    @Expose
    val longitude: Double = 0.0,
    @SerializedName("createdAt")
    @Expose
    val createdAt: String = "",
    @SerializedName("server")
    @Expose
    val server: String = "",
    @SerializedName("calibration")
    @Expose
    val calibration: Int = 0,
    @SerializedName("ssid")
    @Expose
    var ssid: String? = null,
    @SerializedName("location")
    @Expose
    var location: String = "",
    @SerializedName("city")
    @Expose
    var city: String = "",
    @SerializedName("city_ios")
    @Expose
    val city_ios: String = "",
    @SerializedName("version")
    @Expose
    var version: Int? = null,
    @SerializedName("threshold")
    @Expose
    var threshold: Thresholds? = null,
    @SerializedName("data")
    @Expose
    var data: List<DeviceData> = mutableListOf(),
    @SerializedName("offline")
    @Expose
    var offline: Int = 1,
    @SerializedName("offline_timestamp")
    @Expose
    var offlineTimestamp: Long = 0,
    @SerializedName("timeDiff")
    @Expose
    var timeDiff: Int = 0,
    @SerializedName("roomName")
    @Expose
    var roomName: String? = "",
    @SerializedName("floor")
    @Expose
    var floor: Int? = 0,
    @SerializedName("register")
    @Expose
    var register: Int? = 0,
    var lastFetchtTimeStamp:Long? = null
) : Serializable {
    // With offline 0, a timeDiff of 31 gives true and a timeDiff of 30 gives false. Because
    // offline defaults to 1, a device counts as offline until the payload sends 0.
    val isOffline: Boolean
        get() = offline == 1 || timeDiff > 30

    val isMyDevice: Boolean
        get() {
            return true
        }

    // Declared in the body, so equals, hashCode and copy ignore it, and a copy starts uncached.
    private var createdAtCalendar: Calendar? = null
    val calendarCreatedDate: Calendar?
        get() {
            // createdAt is a val, so a cached value stays valid. A null parse result is not kept,
            // so the next read parses again.
            if (createdAtCalendar == null) createdAtCalendar =
                DateUtils.parseDateEnglish(createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            return createdAtCalendar
        }
}
