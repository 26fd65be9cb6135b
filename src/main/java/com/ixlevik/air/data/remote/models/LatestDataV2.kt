package com.ixlevik.air.data.remote.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixlevik.air.network.BaseModel
import java.io.Serializable

/**
 * Either "devices" or "Devices" in the payload fills this list; absent, it stays empty. Every
 * parameter has a default, so Kotlin emits the no-arg constructor through which Gson keeps them.
 */
data class LatestDataV2(
    @Expose
    @SerializedName(value = "devices", alternate = ["Devices"])
    val devices: List<DeviceV2> = ArrayList(),
    @Expose
    @SerializedName("userSettings")
    val userSettings: UserSettings = UserSettings()
) : BaseModel(), Serializable
