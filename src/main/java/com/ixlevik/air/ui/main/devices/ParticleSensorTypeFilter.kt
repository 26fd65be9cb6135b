/*
 * Same six-type predicate as ParticleSensorFilter: true for pm1, pm4, pm10, ch2o, light or sound.
 */
package com.ixlevik.air.ui.main.devices

import com.ixlevik.air.data.remote.models.SensorV2

internal object ParticleSensorTypeFilter : (SensorV2) -> Boolean {
    override fun invoke(sensorV2: SensorV2): Boolean {
        // Uses exact, case-sensitive matches; any other sensorType returns false.
        return sensorV2.sensorType == "pm1" ||
            sensorV2.sensorType == "pm4" ||
            sensorV2.sensorType == "pm10" ||
            sensorV2.sensorType == "ch2o" ||
            sensorV2.sensorType == "light" ||
            sensorV2.sensorType == "sound"
    }
}
