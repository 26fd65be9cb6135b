/*
 * Holds integer index values for CO, CO2, dust, NO2, VOC and ozone, and maps any index value to
 * one of six severity bands, each with a display string and a color resource.
 */
package com.ixlevik.air.api.model;

import com.ixlevik.air.network.BaseModel;
import com.uhooair.biz.R;

public class Aqi extends BaseModel {

    /**
     * Lists the six pollutants in the order CO2, VOC, dust, NO2, CO, ozone, which differs from the
     * order of the fields below.
     */
    public static final Sensor.Type SENSOR_TYPES[] = {
            Sensor.Type.CO2, Sensor.Type.VOC, Sensor.Type.DUST, Sensor.Type.NO2, Sensor.Type.CO, Sensor.Type.OZONE};

    private int co;
    private int co2;
    private int dust;
    private int no2;
    private int voc;
    private int ozone;

    private int highest = -1;


    public enum Level {
        GOOD(0, 50, R.string.good, R.color.aqiGood),
        MODERATE(51, 100, R.string.moderate, R.color.aqiModerate),
        UNHEALTHY_SENSITIVE(101, 150, R.string.aqi_unhealthy_sensitive, R.color.aqiUnhealthySensitive),
        UNHEALTHY(151, 200, R.string.aqi_unhealthy, R.color.aqiUnhealthy),
        VERY_UNHEALTHY(201, 300, R.string.aqi_very_unhealthy, R.color.aqiVeryUnhealthy),
        HAZARDOUS(301, 500, R.string.aqi_hazardous, R.color.aqiHazardous);

        public int min, max, nameRes, colorRes;

        Level(int min, int max, int nameRes, int colorRes) {
            this.min = min;
            this.max = max;
            this.nameRes = nameRes;
            this.colorRes = colorRes;
        }

        /**
         * Scans the bands from HAZARDOUS down and returns the first whose min the value reaches,
         * so max is never checked: 75 stops at MODERATE, 900 gives HAZARDOUS, and any negative
         * value falls through to GOOD.
         */
        public static Level get(int value) {
            for (int i = values().length - 1; i >= 0; i--) {
                if (value >= values()[i].min) return values()[i];
            }

            return GOOD;
        }
    }
}
