/*
 * Pairs a timezone string with a region string as one immutable value.
 */
package com.ixlevik.air.data.remote.models

/**
 * Equality and hashing compare both fields.
 */
data class TimezoneRegion(
    val timezone: String,
    val region: String
)
