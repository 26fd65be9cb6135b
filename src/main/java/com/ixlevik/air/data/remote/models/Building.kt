/*
 * Holds one building as Gson reads or writes it in JSON, with each exposed property bound to the
 * key named in its annotation.
 */
package com.ixlevik.air.data.remote.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixlevik.air.network.BaseModel

data class Building(

        @Expose	@SerializedName("buildingId") var buildingId: String = "",
        @Expose	@SerializedName("buildingName") var buildingName: String,
        @Expose	@SerializedName("address") var address: String,
        @Expose	@SerializedName("latitude") var latitude: String,
        @Expose	@SerializedName("longitude") var longitude: String,
        @Expose	@SerializedName("companies") var companies: List<String>? = emptyList(),

        var selected: Boolean = false

) : BaseModel()
