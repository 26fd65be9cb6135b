/*
 * Checks the extension that turns a V2 device holding several readings into the sensor data used
 * by the chart and offline screens. Serial number and ssid are copied, and the settings object is
 * kept as given. The values come from the entry with timestamp 1700000060, which is both first in
 * the list and the newest.
 */
package com.ixlevik.air.util

import com.ixlevik.air.api.model.NewUserSettings
import com.ixlevik.air.api.model.Sensor
import com.ixlevik.air.data.remote.models.DeviceData
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.data.remote.models.SensorV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class SensorDataConversionsTest {

    @Test
    fun theChartAndOfflineScreensGetTheLatestReadingOfTheDevice() {
        val latest = DeviceData(
            sensorValues = listOf(
                SensorV2("temp", 24.5f, "green", 0.4f),
                SensorV2("co2", 1210f, "red", 0.9f, "up")
            ),
            timestamp = 1700000060, timeDiff = 1
        )
        val older = DeviceData(listOf(SensorV2("temp", 19f, "yellow", 0.1f)), timestamp = 1700000000, timeDiff = 2)
        val device = DeviceV2(name = "Office", serialNumber = "52ff6d", ssid = "home", timeDiff = 1, data = listOf(latest, older))
        val settings = NewUserSettings()

        val sensorData = device.toNewSensorData(settings)

        assertEquals("52ff6d", sensorData.serialNumber)
        assertEquals("home", sensorData.ssid)
        // assertSame checks identity, so the settings object must be passed through, not rebuilt.
        assertSame(settings, sensorData.userSettings)
        assertEquals(1700000060L, sensorData.data.timestamp)
        assertEquals(24.5f, sensorData.data.getSensor(Sensor.Type.TEMP).value)
        // The string "red" maps to Sensor.Color.RED, and the dot value 0.9 carries over unchanged.
        assertEquals(Sensor.Color.RED, sensorData.data.getSensor(Sensor.Type.CO2).colorLevel)
        assertEquals(0.9f, sensorData.data.getSensor(Sensor.Type.CO2).dot)
        // A sensor missing from the readings leaves its field null rather than filled with a
        // default.
        assertNull(sensorData.data.pm1)
    }
}
