/*
 * Holds one device reading from JSON, with sensor values, scores, a timestamp and a time
 * difference, and turns the timestamp into a Calendar for a time zone.
 */
package com.ixlevik.air.data.remote.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixlevik.air.util.DateUtils
import java.io.Serializable
import java.util.Calendar

data class DeviceData (

	@Expose	@SerializedName("sensor_values") val sensorValues: List<SensorV2> = ArrayList(),
	@Expose	@SerializedName("scores") val scores: List<Score> = ArrayList(),
	@Expose	@SerializedName("timestamp") val timestamp: Long,
	@Expose	@SerializedName("timeDiff") val timeDiff: Int): Serializable {

	/**
	 * Because it sits outside the constructor, the generated equals, hashCode and toString ignore
	 * it.
	 */
	private var calendarDate: Calendar? = null

	// Computed once from the timestamp and cached afterwards
	fun getCalendarDate(timeZone: String): Calendar? {
		// Only the first call converts, and later calls return that Calendar whatever timeZone
		// they pass.
		if (calendarDate == null) {
			calendarDate = Calendar.getInstance()
			calendarDate = DateUtils.getCalendarInTimezone(timestamp, timeZone)
		}
		return calendarDate
	}
}
