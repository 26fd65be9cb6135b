/*
 * Holds one air device's registration data. The @SerializedName fields map to JSON keys for Gson,
 * and the remaining fields track local setup, import and naming progress. The nested QR class is
 * filled from a scanned code. The helper methods turn the stored raw values into display strings
 * and a typed status.
 */
package com.ixlevik.air.data.remote.models

import app.netconfig.model.ConfigResult
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.util.DateUtils
import java.util.Calendar
import java.util.Locale

/**
 * isCompleted takes its default from the deviceName, roomType and floor passed to the constructor,
 * and it is not recomputed when those vars change later.
 */
data class AuraDevice(
    @SerializedName("version")
    @Expose
    var version: Int = 0,
    @SerializedName("macAddress")
    @Expose
    val macAddress: String? = null,
    @SerializedName("serialNumber")
    @Expose
    val serialNumber: String,
    @SerializedName("statuscode")
    @Expose
    var statusCode: Int = 0,
    @SerializedName("email")
    @Expose
    var email: String = "",
    val wifiName: String? = null,
    var dateAdded: Calendar = Calendar.getInstance(),
    var setupStatus: SetupStatus = SetupStatus.NOT_STARTED,
    var configResultError: ConfigResult = ConfigResult.UNKNOWN_ERROR,
    var deviceName: String = "",
    var roomType: String = "",
    var roomTypeId: Int = 0,
    var floor: String = "",
    var importStatus: ImportStatus = ImportStatus.NOT_STARTED,
    var importErrors: MutableList<ImportError> = mutableListOf(),
    var isCompleted: Boolean =  (deviceName.isNotEmpty() && roomType.isNotEmpty() && floor.isNotEmpty())
) : BaseModel() {

    /**
     * macAddress is also filled from an "imei" key when the scanned JSON uses that name.
     */
    class AuraDeviceFromQR(
        val deviceType: String,
        @SerializedName(value = "macAddress", alternate = ["imei"])
        val macAddress: String,
        val serialNumber: String,
        val wifiName: String,
    )

    enum class SetupStatus {
        NOT_STARTED,
        IN_PROGRESS,
        SUCCESS,
        WITH_ERROR_WIFI_UNAVAILABLE,
        WITH_ERROR_FROM_CONFIG
    }

    enum class ImportStatus {
        NOT_STARTED,
        IN_PROGRESS,
        SUCCESS,
        WITH_ERROR
    }

    enum class ImportError {
        REGISTRATION_ERROR,
        EDIT_ERROR,
        OFFLINE_ERROR
    }

    /**
     * Maps the numeric statuscode from the server to named stages, which getStatusCodeEnum reads.
     */
    enum class StatusCode(var value: Int) {
        NEW(1011),
        PENDING(1012),
        LINKED_TO_EMAIL(1013),
        REGISTERED(1014),
        LINKED_TO_ACCOUNT(1015),
        REGISTERED_TO_ACCOUNT(1016),
    }

    fun getFormattedMacAddress(): String {
        if (macAddress.isNullOrEmpty()) return ""
        // Example: "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6", and a value that already contains a
        // colon is returned unchanged.
        return if (!macAddress.contains(":"))
            macAddress.chunked(2).joinToString(":")
        else {
            macAddress
        }
    }

    /*
    Returns the stored Wi-Fi name, or a default name built from the
    upper-cased MAC address of the device when none is stored.
     */
    fun getWiFiName(): String {
        // Example: with no stored name and MAC "ab12cd", the result is "Aeris_AB12CD", and a null
        // MAC leaves only the prefix.
        return wifiName ?: ("Aeris_" + (this.macAddress?.uppercase(Locale.getDefault()) ?: ""))
    }

    fun getFormattedDateAdded(): String {
        return DateUtils.formatDateWithPattern(dateAdded, "dd MMM yyyy hh:mm a")
    }

    /**
     * Any code missing from StatusCode, such as the default 0, falls back to NEW.
     */
    fun getStatusCodeEnum() =
        StatusCode.values().find { statusCode == it.value } ?: StatusCode.NEW
}
