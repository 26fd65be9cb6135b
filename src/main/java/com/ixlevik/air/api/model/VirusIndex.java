/*
 * Maps sensor readings to comfort ranges, and maps a ten-point index to severity bands.
 * SensorFactor picks the min/max cutoff row for a sensor type and display unit. Temperature, CO2
 * and NO2 each have one row per unit. Level turns an index value up to MAX into a band that
 * carries its label, fill colour and text colour resources. The two enums share no state and can
 * be used on their own.
 */
package com.ixlevik.air.api.model;

import com.uhooair.biz.R;

public class VirusIndex {
    /**
     * Top of the index scale; it equals the upper bound of SEVERE, the highest band in Level.
     */
    public static final int MAX = 10;

    //sensor value cutoffs
    public enum SensorFactor {
        TEMP_C(19, 24), TEMP_F(66, 75),
        HUMIDITY(40, 60),
        DUST(-1, 15),
        CO2_PPM(-1, 800),//ppm
        CO2_MGM3(-1, 1440), //mg/m³
        NO2_PPB(-1, 54),  //ppb
        NO2_UGM3(-1, 101), //	µg/m³
        ;
        public int min;
        public int max;

        SensorFactor(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Picks a row by enum type, and any type not named in the switch falls through to the
         * temperature rows. For CO2, NO2 and temperature, sensorUnit must be non-null because
         * equalsIgnoreCase is called on it. A unit matching the settings' default code selects the
         * first row (ppm, ppb, Celsius), and any other unit selects the alternate row.
         */
        public static SensorFactor get(Sensor.Type type, String sensorUnit) {
            switch (type) {
                case HUMIDITY:
                    return HUMIDITY;
                case DUST:
                    return DUST;
                case CO2:
                    if (sensorUnit.equalsIgnoreCase(NewUserSettings.CO2.defaultCode)) {
                        return CO2_PPM;
                    }
                    return CO2_MGM3;
                case NO2:
                    if (sensorUnit.equalsIgnoreCase(NewUserSettings.NO2.defaultCode)) {
                        return NO2_PPB;
                    }
                    return NO2_UGM3;
            }
            //default to TEMP
            if (sensorUnit.equalsIgnoreCase(NewUserSettings.TEMP.defaultCode)) {
                return TEMP_C;
            }
            return TEMP_F;
        }

        /**
         * String form of the enum lookup. The switch is case-sensitive, so only lower-case type
         * names match, and any other string, such as "temp" or "CO2", ends up on the temperature
         * rows. A null sensorType makes the string switch throw a NullPointerException.
         */
        public static SensorFactor get(String sensorType, String sensorUnit) {
            switch (sensorType) {
                case "humidity":
                    return HUMIDITY;
                case "dust":
                    return DUST;
                case "co2":
                    if (sensorUnit.equalsIgnoreCase(NewUserSettings.CO2.defaultCode)) {
                        return CO2_PPM;
                    }
                    return CO2_MGM3;
                case "no2":
                    if (sensorUnit.equalsIgnoreCase(NewUserSettings.NO2.defaultCode)) {
                        return NO2_PPB;
                    }
                    return NO2_UGM3;
                //default to TEMP
            }
            if (sensorUnit.equalsIgnoreCase(NewUserSettings.TEMP.defaultCode)) {
                return TEMP_C;
            }
            return TEMP_F;
        }
    }

    //virus level value
    public enum Level {
        GOOD(1, 3, R.string.good, R.color.aqiGood, R.color.levelGreenText),
        MILD(4, 6, R.string.mild_label, R.color.aqiModerate, R.color.levelYellowText),
        BAD(7, 8, R.string.bad_label, R.color.aqiUnhealthySensitive, R.color.levelOrangeText),
        SEVERE(9, 10, R.string.severe_label, R.color.aqiUnhealthy, R.color.levelRedText),
        ;

        public int min;
        public int max;
        public int nameLabelRes;
        public int colorRes;
        public int textColorRes;

        Level(int min, int max, int nameLabelRes, int colorRes, int textColorRes) {
            this.min = min;
            this.max = max;
            this.nameLabelRes = nameLabelRes;
            this.colorRes = colorRes;
            this.textColorRes = textColorRes;
        }

        /**
         * Scans bands in declaration order and returns the first whose max is at least the value,
         * so only upper bounds decide. For example, 6.5 fails GOOD (3) and MILD (6) and lands in
         * BAD (8), and 3.5 lands in MILD. Any value at or below 3, including negatives, gives
         * GOOD.
         */
        public static Level get(float indexValue) {
            for (int i = 0; i < values().length; i++) {
                if (indexValue <= values()[i].max) {
                    return values()[i];
                }
            }
            return GOOD;
        }
    }
}
