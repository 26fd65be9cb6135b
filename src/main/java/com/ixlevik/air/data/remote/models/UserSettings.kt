/*
 * Stores the unit code a user picked for each sensor, with Gson field names for JSON, and turns a
 * sensor type plus a raw reading into a unit label or display text. The top-level SettingsItem
 * constants give each sensor a primary unit and an optional alternative, each with its own decimal
 * count. A lookup maps the sensor type string to its item through getDefaultItem and to the stored
 * code through getSensorSettings. The item then compares that code with its alternative to choose
 * the unit and the decimals. Both lookups fall back to temperature for any unlisted type.
 */
package com.ixlevik.air.data.remote.models

import androidx.annotation.StringRes
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixlevik.air.api.model.Sensor
import com.uhooair.biz.R
import java.io.Serializable
import java.util.Locale

/**
 * Each item has a primary unit (code, label, number) and then an alternative unit in the same
 * layout. Items with no alternative leave the alternative to the constructor's defaults.
 */
val CO = UserSettings.SettingsItem("ppm", "ppm", 1, "mgm3", "mg/m3", 1)
val CO2 = UserSettings.SettingsItem("ppm", "ppm", 0, "mgm3", "mg/m3", 0)
/**
 * These items have a null optionCode, so isDefault is always true for them and the stored code
 * never changes their unit or decimals.
 */
val DUST = UserSettings.SettingsItem("ugm3", "\u00b5g/m3", 0)
val HUMIDITY = UserSettings.SettingsItem("percent", "%", 1)
val NO2 = UserSettings.SettingsItem("ppb", "ppb", 0, "ugm3", "\u00b5g/m3", 0)
val OZONE = UserSettings.SettingsItem("ppb", "ppb", 0, "ugm3", "\u00b5g/m3", 0)
/**
 * The primary code "mbar" is shown with the label "hPa". A stored "inHg" switches to inches with
 * two decimals.
 */
val PRESSURE = UserSettings.SettingsItem("mbar", "hPa", 1, "inHg", "inHg", 2)
val TEMP = UserSettings.SettingsItem("c", "\u00b0C", 1, "f", "\u00b0F", 1)
val VOC = UserSettings.SettingsItem("ppb", "ppb", 0, "ugm3", "\u00b5g/m3", 0)
val PM1 = UserSettings.SettingsItem("ugm3", "\u00b5g/m3", 0)
val PM10 = UserSettings.SettingsItem("ugm3", "\u00b5g/m3", 0)
val PM4 = UserSettings.SettingsItem("ugm3", "\u00b5g/m3", 0)
val CH2O = UserSettings.SettingsItem("ppb", "ppb", 0, "ugm3", "\u00b5g/m3", 0)
val LIGHT = UserSettings.SettingsItem("lux", "lux", 0)
val SOUND = UserSettings.SettingsItem("dBA", "dBA", 0)

/**
 * Each field holds a unit code, and its default is the primary code of the matching item, so
 * UserSettings() shows every sensor in primary units.
 */
data class UserSettings(
    @SerializedName("dataview")
    @Expose
    val dataView: String = DataView.DEFAULT.code,

    @SerializedName("temp")
    @Expose
    val temp: String = TEMP.defaultCode,

    @SerializedName("humidity")
    @Expose
    val humidity: String = HUMIDITY.defaultCode,

    @SerializedName("pressure")
    @Expose
    val pressure: String = PRESSURE.defaultCode,

    @SerializedName("dust")
    @Expose
    val dust: String = DUST.defaultCode,

    @SerializedName("co")
    @Expose
    val co: String = CO.defaultCode,

    @SerializedName("co2")
    @Expose
    val co2: String = CO2.defaultCode,

    @SerializedName("voc")
    @Expose
    val voc: String = VOC.defaultCode,

    @SerializedName("no2")
    @Expose
    val no2: String = NO2.defaultCode,

    @SerializedName("ozone")
    @Expose
    val ozone: String = OZONE.defaultCode,

    @SerializedName("pm1")
    @Expose
    val pm1: String = PM1.defaultCode,

    @SerializedName("pm4")
    @Expose
    val pm4: String = PM4.defaultCode,

    @SerializedName("pm10")
    @Expose
    val pm10: String = PM10.defaultCode,

    @SerializedName("ch2o")
    @Expose
    val ch2o: String = CH2O.defaultCode,

    @SerializedName("light")
    @Expose
    val light: String = LIGHT.defaultCode,

    @SerializedName("sound")
    @Expose
    val sound: String = SOUND.defaultCode
) : Serializable {

    // Only null or "bar" (any case) gives the default view, and any other string, even an unknown
    // one, gives TILE.
    fun getDataViewType() =
        if (DataView.isDefault(dataView)) DataView.DEFAULT else DataView.TILE

    // The alternative unit is chosen only when the stored code equals optionCode, ignoring case.
    // Any other code, null or unknown, falls back to the primary unit.
    class SettingsItem(
        var defaultCode: String,
        var defaultUnit: String,
        var defaultDecimal: Int,
        var optionCode: String? = null,
        var optionUnit: String? = null,
        var optionDecimal: Int = 0
    ) : Serializable {

        /**
         * Format current value with specific decimal based on current settings
         */
        fun formatValue(settings: String?, value: Float): String {
            // Decimal count 1 uses one place, and any other nonzero count uses two.
            val formatDecimal = getDecimal(settings)
            val format = if (formatDecimal == 1) {
                "%.1f"
            } else {
                "%.2f"
            }
            // With zero decimals the value is cut toward zero, not rounded: 412.7 gives "412".
            if (value.toInt().toString() == value.toString() || formatDecimal == 0) {
                return value.toInt().toString()
            }
            // Locale.ENGLISH keeps a dot as the separator whatever the device locale. For example,
            // 23.46 with TEMP's primary unit gives "23.5".
            return String.format(Locale.ENGLISH, format, value)
        }

        fun getDecimal(settings: String?) = if (isDefault(settings)) {
            defaultDecimal
        } else {
            optionDecimal
        }

        fun getUnit(settings: String?) = if (isDefault(settings)) {
            defaultUnit
        } else {
            // This branch runs only when optionCode is non-null, and every shown item with an
            // optionCode also sets optionUnit.
            optionUnit!!
        }

        fun hasOptions() = optionCode != null

        /**
         * Comparison ignores case, so a stored "F" still selects the Fahrenheit option of TEMP.
         */
        fun isDefault(settings: String?) =
            settings == null || optionCode == null || !settings.equals(optionCode!!, true)
    }

    companion object {

        /**
         * Matching is case-sensitive on the lowercase JSON names. "temp", unknown names and
         * differently cased names all give TEMP.
         */
        @JvmStatic
        fun getDefaultItem(sensorType: String) = when (sensorType) {
            "dust" -> DUST
            "humidity" -> HUMIDITY
            "pressure" -> PRESSURE
            "co" -> CO
            "co2" -> CO2
            "no2" -> NO2
            "voc" -> VOC
            "ch2o" -> CH2O
            "ozone" -> OZONE
            "pm1" -> PM1
            "pm4" -> PM4
            "pm10" -> PM10
            "light" -> LIGHT
            "sound" -> SOUND
            else -> TEMP
        }
    }

    enum class DataView(var code: String, @StringRes var nameRes: Int) {
        BAR("bar", R.string.default_view), TILE("tile", R.string.grid_view);

        companion object {
            val DEFAULT = BAR
            /**
             * A null view code counts as the default, so a missing value shows bars.
             */
            fun isDefault(type: String?) =
                type == null || type.equals(DEFAULT.code, ignoreCase = true)
        }
    }

    /**
     * Return current sensor settings code
     */
    fun getSensorSettings(sensorType: String) = when (sensorType) {
        "dust" -> dust
        "humidity" -> humidity
        "pressure" -> pressure
        "co" -> co
        "co2" -> co2
        "no2" -> no2
        "voc" -> voc
        "ch2o" -> ch2o
        "ozone" -> ozone
        "pm1" -> pm1
        "pm4" -> pm4
        "pm10" -> pm10
        "light" -> light
        "sound" -> sound
        else -> temp
    }

    /**
     * Return current sensor settings code for the given sensor type
     */
    fun getSensorSettings(sensorType: Sensor.Type) = when (sensorType) {
        // Types not listed here fall to temp, as in the string overload.
        Sensor.Type.HUMIDITY -> humidity
        Sensor.Type.PRESSURE -> pressure
        Sensor.Type.DUST -> dust
        Sensor.Type.CO -> co
        Sensor.Type.CO2 -> co2
        Sensor.Type.VOC -> voc
        Sensor.Type.NO2 -> no2
        Sensor.Type.OZONE -> ozone
        Sensor.Type.PM1 -> pm1
        Sensor.Type.PM4 -> pm4
        Sensor.Type.PM10 -> pm10
        Sensor.Type.CH2O -> ch2o
        Sensor.Type.LIGHT -> light
        Sensor.Type.SOUND -> sound
        else -> temp
    }

    /**
     * Return current sensor unit
     */
    fun getSensorUnit(sensorType: String): String {
        // For example, with temp = "f", getSensorUnit("temp") asks TEMP.getUnit("f") and gets
        // "°F".
        return getDefaultItem(sensorType).getUnit(getSensorSettings(sensorType))
    }

    /**
     * Format current value with specific decimal based on current settings
     */
    fun getFormattedValue(sensorType: String, value: Float): String {
        // Item and stored code come from the same type string, so an unknown type is formatted
        // with TEMP and the temp code. For example, with pressure = "inHg", the value 29.921
        // becomes "29.92".
        val item = getDefaultItem(sensorType)
        return item.formatValue(getSensorSettings(sensorType), value)
    }

}
