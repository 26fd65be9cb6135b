package com.ixlevik.air.data.remote.models

import android.content.Context

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SensorV2(

    @SerializedName("sensorType")
    @Expose
    val sensorType: String,

    @SerializedName("value")
    @Expose
    val value: Float,

    @SerializedName("color")
    @Expose
    val color: String,

    @SerializedName("dot")
    @Expose
    val dot: Float,

    @SerializedName("direction")
    @Expose
    val direction: String? = null

) : Serializable {

    enum class Color(var code: String) {
        GREEN("green"), YELLOW("yellow"), RED("red")
    }

    /**
     * The function [getIconRes] is getting a [Context] as a parameter
     * and it is used for getting the id(of type int) of the icon of the proper [Sensor][SensorV2]
     * ex. for the temperature(temp) R.drawable.ic_sensor_temp
     * is being returned
     *
     * @param context is required
     * @return icon id for the current sensor
     */
    fun getIconRes(context: Context): Int {
        // getIdentifier returns 0 when no drawable is named "ic_sensor_<sensorType>", so callers
        // must handle 0.
        return context.resources.getIdentifier("ic_sensor_$sensorType", "drawable", context.packageName)
    }

    /**
     * The function [getBigIconRes] is getting a [Context] as a parameter
     * and it is used for getting the id(of type int) of the bigger icon of the proper [Sensor][SensorV2]
     * ex. for the temperature(temp) R.drawable.ic_sensor_temp_big
     * is being returned
     *
     * @param context is required
     * @return icon id for the current sensor
     */
    fun getBigIconRes(context: Context): Int {
        // Appends "_big" after the type, e.g. "temp" gives ic_sensor_temp_big. Returns 0 if that
        // drawable is absent.
        return context.resources.getIdentifier("ic_sensor_${sensorType}_big", "drawable", context.packageName)
    }

    /**
     * The function [getMediumIconRes] is getting a [Context] as a parameter
     * and it is used for getting the id(of type int) of the icon of the proper [Sensor][SensorV2]
     * ex. for the temperature(temp) R.drawable.ic_sensor_temp
     * is being returned
     *
     * @param context is required
     * @return icon id for the current sensor
     */
    fun getMediumIconRes(context: Context): Int {
        // Builds the same name as getIconRes, so both return the same id.
        return context.resources.getIdentifier("ic_sensor_$sensorType", "drawable", context.packageName)
    }

    /**
     * The function [getNameRes] is getting a [Context] as a parameter
     * and it is used for getting the id(of type int) of the name of the proper [Sensor][SensorV2]
     * ex. for the temperature(temp) R.string.sensor_temp
     * is being returned
     *
     * @param context is required
     * @return name id for the current sensor
     */
    fun getNameRes(context: Context): Int {
        // Returns 0 when no matching string resource exists, e.g. for an unknown sensorType.
        return context.resources.getIdentifier("sensor_$sensorType", "string", context.packageName)
    }

    /**
     * The function [getFullNameRes] is getting a [Context] as a parameter
     * and it is used for getting the id(of type int) of the full name of the proper [Sensor][SensorV2]
     * ex. for the temperature(temp) R.string.sensor_temp_full
     * is being returned
     *
     * @param context is required
     * @return full name id for the current sensor
     */
    fun getFullNameRes(context: Context): Int {
        return context.resources.getIdentifier("sensor_${sensorType}_full", "string", context.packageName)
    }

    /**
     * The function [getShortNameRes] is getting a [Context] as a parameter
     * and it is used for getting the id(of type int) of the short name of the proper [Sensor][SensorV2]
     * ex. for the temperature(temp) R.string.sensor_temp_short
     * is being returned
     *
     * @param context is required
     * @return short name id for the current sensor
     */
    fun getShortNameRes(context: Context): Int {
        return context.resources.getIdentifier("sensor_${sensorType}_short", "string", context.packageName)
    }

    /**
     * [getSensorColor] returns the proper [Color] according to the [color] name
     *
     * @return suitable [Color]
     */
    fun getSensorColor(): Color {
        return getSensorColor(color)
    }

    /**
     * Null or empty maps to GREEN. Matching ignores case, so "Yellow" gives YELLOW, and any other
     * text gives RED.
     */
    fun getSensorColor(sensorValue: String?): Color {
        return if (sensorValue?.isNotEmpty() == true) {
            when {
                sensorValue.equals("green", true) -> Color.GREEN
                sensorValue.equals("yellow", true) -> Color.YELLOW
                else -> Color.RED
            }
        } else {
            Color.GREEN
        }
    }

    /**
     * The function [getSensorSortNumber] is getting the proper sort number from the [sensorType]
     * and returns it
     *
     * @return the sort order for the given [sensorType]
     */
    fun getSensorSortNumber(statusCard: Boolean): Int {
        // The status card ranks only nine types, and unknown ones get 0, so they sort first.
        return if (statusCard) {
            // "dust" ranks 6 here but 8 in the full list.
            when (sensorType) {
                "temp" -> 1
                "humidity" -> 2
                "pressure" -> 3
                "co2" -> 4
                "voc" -> 5
                "dust" -> 6
                "co" -> 7
                "no2" -> 8
                "ozone" -> 9
                else -> 0
            }
        } else {
            // Unknown types get 14 and sort after "sound" (13). Several unknown types tie at that
            // value.
            when (sensorType) {
                "temp" -> 1
                "humidity" -> 2
                "pressure" -> 3
                "co2" -> 4
                "voc" -> 5
                "ch2o" -> 6
                "pm1" -> 7
                "dust" -> 8
                "pm4" -> 9
                "pm10" -> 10
                "co" -> 11
                "light" -> 12
                "sound" -> 13
                else -> 14
            }
        }
    }
}
