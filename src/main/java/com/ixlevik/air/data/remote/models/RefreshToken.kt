/*
 * Carries the token pair from a refresh response along with gdpr and language values. Every field
 * is nullable and defaults to null, so a missing key leaves null.
 */
package com.ixlevik.air.data.remote.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixlevik.air.api.model.Language
import com.ixlevik.air.network.BaseModel
import java.io.Serializable

data class RefreshToken(
    @SerializedName("refreshToken")
    @Expose
    val refreshToken: String? = null,
    @SerializedName("token")
    @Expose
    val token: String? = null,
    @SerializedName("gdpr")
    @Expose
    val gdpr: String? = null,
    @SerializedName("language")
    @Expose
    val language: Language? = null
) : BaseModel(), Serializable
