/*
 * Predicate that accepts a sensor only when its sensorType equals exactly "no2" or "ozone".
 */
package com.ixlevik.air.ui.main.devices

import com.ixlevik.air.data.remote.models.SensorV2

internal object NoGasSensorFilter : (SensorV2) -> Boolean {
    override fun invoke(sensorV2: SensorV2): Boolean {
        return sensorV2.sensorType == "no2" ||
            sensorV2.sensorType == "ozone"
    }
}
