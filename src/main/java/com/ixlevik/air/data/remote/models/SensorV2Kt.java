/*
 * Defines fifteen lower-case string codes, one per measured quantity. As static final String
 * literals they are compile-time constants that javac copies into calling classes, so a changed
 * value takes effect only where those callers are recompiled.
 */
package com.ixlevik.air.data.remote.models;

public final class SensorV2Kt {

    public static final String CODE_CO = "co";

    public static final String CODE_CO2 = "co2";

    public static final String CODE_DUST = "dust";

    public static final String CODE_HUMIDITY = "humidity";

    public static final String CODE_NO2 = "no2";

    public static final String CODE_OZONE = "ozone";

    public static final String CODE_PRESSURE = "pressure";

    public static final String CODE_SOUND = "sound";

    public static final String CODE_TEMP = "temp";

    public static final String CODE_VOC = "voc";

    public static final String CODE_PM1 = "pm1";

    public static final String CODE_PM10 = "pm10";

    public static final String CODE_PM4 = "pm4";

    public static final String CODE_CH2O = "ch2o";

    public static final String CODE_LIGHT = "light";
}
