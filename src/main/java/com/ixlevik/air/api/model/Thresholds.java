/*
 * Groups a ThresholdData for each sensor kind and hands them out by Sensor.Type through
 * getDataFor. getDecimalStep combines a sensor's threshold type with the default user settings to
 * pick an editing step of 0.1 or 1. deepCopy clones the per-sensor data, including the extended
 * sensor set only on request. Level names the three bands that ThresholdData.getLevelForValue
 * returns and maps each band to a display color, which depends on the sensor type.
 */
package com.ixlevik.air.api.model;

import app.transmit.Logger;

import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.data.remote.models.UserSettings;

import java.io.Serializable;

public class Thresholds extends BaseModel implements Serializable, Cloneable {
    /**
     * Lists every Sensor.Type except ETHANOL, in declaration order.
     */
    public static final Sensor.Type[] SENSOR_TYPES = {
            Sensor.Type.TEMP,
            Sensor.Type.HUMIDITY,
            Sensor.Type.CO2,
            Sensor.Type.VOC,
            Sensor.Type.DUST,
            Sensor.Type.PRESSURE,
            Sensor.Type.CO,
            Sensor.Type.OZONE,
            Sensor.Type.NO2,
            Sensor.Type.PM1,
            Sensor.Type.PM4,
            Sensor.Type.PM10,
            Sensor.Type.CH2O,
            Sensor.Type.LIGHT,
            Sensor.Type.SOUND,
    };
    private ThresholdData temp;
    private ThresholdData humidity;
    private ThresholdData co2;
    private ThresholdData voc;
    private ThresholdData dust;
    private ThresholdData pressure;
    /**
     * ethanol has a getter and is copied by deepCopy, but getDataFor never returns it.
     */
    private ThresholdData ethanol;
    private ThresholdData co;
    private ThresholdData ozone;
    private ThresholdData no2;
    private ThresholdData pm1;
    private ThresholdData pm4;
    private ThresholdData pm10;
    private ThresholdData ch2o;
    private ThresholdData light;
    private ThresholdData sound;

    public ThresholdData getCh2o() {
        return ch2o;
    }

    public ThresholdData getCo() {
        return co;
    }

    public ThresholdData getCo2() {
        return co2;
    }

    public ThresholdData getDust() {
        return dust;
    }

    public ThresholdData getEthanol() {
        return ethanol;
    }

    public ThresholdData getHumidity() {
        return humidity;
    }

    public ThresholdData getLight() {
        return light;
    }

    public ThresholdData getNo2() {
        return no2;
    }

    public ThresholdData getOzone() {
        return ozone;
    }

    public ThresholdData getPm1() {
        return pm1;
    }

    public ThresholdData getPm10() {
        return pm10;
    }

    public ThresholdData getPm4() {
        return pm4;
    }

    public ThresholdData getPressure() {
        return pressure;
    }

    public ThresholdData getSound() {
        return sound;
    }

    public ThresholdData getTemp() {
        return temp;
    }

    public ThresholdData getDataFor(Sensor.Type sensorType) {
        switch (sensorType) {
            case TEMP:
                return getTemp();
            case HUMIDITY:
                return getHumidity();
            case PRESSURE:
                return getPressure();
            case CO2:
                return getCo2();
            case VOC:
                return getVoc();
            case DUST:
                return getDust();
            case CO:
                return getCo();
            case OZONE:
                return getOzone();
            case NO2:
                return getNo2();
            case PM1:
                return getPm1();
            case PM4:
                return getPm4();
            case PM10:
                return getPm10();
            case CH2O:
                return getCh2o();
            case LIGHT:
                return getLight();
            case SOUND:
                return getSound();

            default:
                // ETHANOL reaches this default, so it always yields null even when the ethanol
                // field is set.
                return null;
        }
    }

    public float getDecimalStep(Sensor.Type sensorType) {
        // Needs getDataFor(sensorType) to be non-null, so it fails for ETHANOL or a missing entry.
        // When the default settings item for the sensor code reports 1 decimal for this data's
        // type string, the step is 0.1f; any other count gives 1f.
        return UserSettings.getDefaultItem(sensorType.getCode()).getDecimal(getDataFor(sensorType).getType()) == 1 ? 0.1f : 1f;
    }


    public ThresholdData getVoc() {
        return voc;
    }

    public Thresholds deepCopy(boolean isGoleemPlusDevice) {
        try {
            // super.clone() copies only the references, so each assignment below replaces a shared
            // ThresholdData with its own clone. The ten base fields must all be non-null.
            Thresholds copy = (Thresholds) super.clone();
            copy.temp = getTemp().clone();
            copy.humidity = getHumidity().clone();
            copy.dust = getDust().clone();
            copy.voc = getVoc().clone();
            copy.co2 = getCo2().clone();
            copy.co = getCo().clone();
            copy.pressure = getPressure().clone();
            copy.ethanol = getEthanol().clone();
            copy.ozone = getOzone().clone();
            copy.no2 = getNo2().clone();
            // When the flag is false, pm1, pm4, pm10, ch2o, light and sound stay shared with the
            // original, so changes to them through the copy also change the source.
            if (isGoleemPlusDevice) {
                copy.pm1 = getPm1().clone();
                copy.pm4 = getPm4().clone();
                copy.pm10 = getPm10().clone();
                copy.ch2o = getCh2o().clone();
                copy.light = getLight().clone();
                copy.sound = getSound().clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            Logger.e(e);
            return null;
        }
    }

    public enum Level {
        MIN, CENTER, MAX;

        /**
         * For humidity, pressure and temperature, both ends of the range are warnings: MIN gives
         * YELLOW, CENTER gives GREEN, and MAX gives YELLOW as well.
         */
        public Sensor.Color getColor(Sensor.Type sensorType) {
            switch (sensorType) {
                case HUMIDITY:
                case PRESSURE:
                case TEMP:
                    switch (this) {
                        case MIN:
                            return Sensor.Color.YELLOW;
                        case CENTER:
                            return Sensor.Color.GREEN;
                    }
                    return Sensor.Color.YELLOW;
            }

            // For all other sensors, a lower reading is better: MIN gives GREEN, CENTER gives
            // YELLOW, and MAX gives RED.
            switch (this) {
                case CENTER:
                    return Sensor.Color.YELLOW;
                case MIN:
                    return Sensor.Color.GREEN;
            }

            return Sensor.Color.RED;
        }
    }
}
