package com.ixlevik.air.data.remote.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Model class for score
 * object has a type and a value
 */
data class Score(

    @SerializedName("type")
    @Expose
    val type: String,

    @SerializedName("value")
    @Expose
    val value: Int) : Serializable {

    /**
     * Wire values for [type]. [type] stays a raw String, so unlisted values still deserialize.
     */
    enum class ScoreType(var code: String) {
        VIRUS("virus"), AQI("aqi"), DISCOMFORT("discomfort")
    }
}
