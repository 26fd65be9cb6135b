/*
 * Maps the payload's "room" array onto rooms, the only field this BaseModel subclass adds.
 */
package com.ixlevik.air.data.remote.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixlevik.air.api.model.RoomType
import com.ixlevik.air.network.BaseModel

data class Room(
    @SerializedName("room")
    @Expose
    var rooms: List<RoomType>
) : BaseModel()
