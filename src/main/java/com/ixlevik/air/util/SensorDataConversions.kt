/*
 * Converts a DeviceV2 into the NewSensorDeviceData model. Through copyTo, the latest reading's
 * values are sorted by sensor type code into NewSensorData fields. The device fields and the given
 * settings are copied across, and the sensor data becomes the result's data. A device with no
 * readings still gives a result with serial number, settings and the other device fields, but no
 * timestamp, date or sensor values.
 */
package com.ixlevik.air.util

import com.ixlevik.air.api.model.NewSensorData
import com.ixlevik.air.api.model.NewSensorDeviceData
import com.ixlevik.air.api.model.NewUserSettings
import com.ixlevik.air.api.model.Sensor
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.data.remote.models.SensorV2
import com.ixlevik.air.data.remote.models.SensorV2Kt

/**
 * The device's latest reading (the first of data) in the form the chart and offline screens read
 * from "extra_sensor_data", shown with the given settings.
 */
fun DeviceV2.toNewSensorData(userSettings: NewUserSettings): NewSensorDeviceData {
    val sensorData = NewSensorData()
    sensorData.setSerialNumber(serialNumber)
    data.firstOrNull()?.let { latest ->
        sensorData.setTimestamp(latest.timestamp)
        for (reading in latest.sensorValues) {
            // A value whose type matches none of the codes is skipped, and a code that appears
            // twice keeps its last value, since each setter overwrites the one before.
            when (reading.sensorType) {
                SensorV2Kt.CODE_TEMP -> sensorData.setTemp(reading.copyTo(Sensor.Temp()))
                SensorV2Kt.CODE_HUMIDITY -> sensorData.setHumidity(reading.copyTo(Sensor.Humidity()))
                SensorV2Kt.CODE_PRESSURE -> sensorData.setPressure(reading.copyTo(Sensor.Pressure()))
                SensorV2Kt.CODE_DUST -> sensorData.setDust(reading.copyTo(Sensor.Dust()))
                SensorV2Kt.CODE_CO -> sensorData.setCo(reading.copyTo(Sensor.Co()))
                SensorV2Kt.CODE_CO2 -> sensorData.setCo2(reading.copyTo(Sensor.Co2()))
                SensorV2Kt.CODE_VOC -> sensorData.setVoc(reading.copyTo(Sensor.Voc()))
                SensorV2Kt.CODE_NO2 -> sensorData.setNo2(reading.copyTo(Sensor.No2()))
                SensorV2Kt.CODE_OZONE -> sensorData.setOzone(reading.copyTo(Sensor.Ozone()))
                SensorV2Kt.CODE_PM1 -> sensorData.setPm1(reading.copyTo(Sensor.PM1()))
                SensorV2Kt.CODE_PM4 -> sensorData.setPm4(reading.copyTo(Sensor.PM4()))
                SensorV2Kt.CODE_PM10 -> sensorData.setPm10(reading.copyTo(Sensor.PM10()))
                SensorV2Kt.CODE_CH2O -> sensorData.setCh2O(reading.copyTo(Sensor.CH2O()))
                SensorV2Kt.CODE_LIGHT -> sensorData.setLight(reading.copyTo(Sensor.LIGHT()))
                SensorV2Kt.CODE_SOUND -> sensorData.setSound(reading.copyTo(Sensor.SOUND()))
            }
        }
    }
    val deviceData = NewSensorDeviceData()
    deviceData.serialNumber = serialNumber
    // The latest reading's time in the device's city, as the server sends "date": the screens take it as the device's time.
    data.firstOrNull()?.getCalendarDate(city)?.let { deviceData.setDate(DateUtils.formatDateWithPattern(it, NewSensorDeviceData.DATE_FORMAT)) }
    deviceData.ssid = ssid
    deviceData.calibration = calibration
    deviceData.timeDiff = timeDiff.toLong()
    deviceData.thresholds = threshold
    deviceData.setUserSettings(userSettings)
    deviceData.data = sensorData
    return deviceData
}

/**
 * Copies value, colour, dot and direction onto a fresh Sensor subclass and returns that same
 * instance as S, so each setter above gets its own subtype without a cast.
 */
private fun <S : Sensor> SensorV2.copyTo(sensor: S): S {
    sensor.value = value
    sensor.color = color
    sensor.dot = dot
    sensor.setDirection(direction)
    return sensor
}
