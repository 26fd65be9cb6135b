/*
 * Request body that sends device serial numbers under the key "serialNumbers".
 */
package com.ixlevik.air.data.remote.models

import com.google.gson.annotations.SerializedName

data class AuraDeviceRequest(
    @SerializedName("serialNumbers")
    val serialNumbers: List<String>
)
