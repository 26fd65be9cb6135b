/*
 * Builds, once at class initialization, an int array keyed by Sensor.Type ordinal that numbers
 * five sensor types 1 to 5.
 */
package com.ixlevik.air.ui.main.index;

import com.ixlevik.air.api.model.Sensor;

/**
 * Switch tables mapping enum ordinals to case indexes.
 */

public final class SensorTypeSwitchMap {
    public static final int[] sensorTypeOrdinals;

    static {
        // The array is sized from values(), so every ordinal is a valid index, and types not
        // listed below keep Java's default 0.
        sensorTypeOrdinals = new int[Sensor.Type.values().length];
        sensorTypeOrdinals[Sensor.Type.TEMP.ordinal()] = 1;
        sensorTypeOrdinals[Sensor.Type.HUMIDITY.ordinal()] = 2;
        sensorTypeOrdinals[Sensor.Type.DUST.ordinal()] = 3;
        sensorTypeOrdinals[Sensor.Type.CO2.ordinal()] = 4;
        sensorTypeOrdinals[Sensor.Type.NO2.ordinal()] = 5;
    }
}
