/*
 * Builds fifteen shared SettingsItem instances, one for each quantity coded in SensorV2Kt, once
 * when the class is initialized, and exposes each through a getter. Every item receives six
 * arguments: a key, a display string and an integer, then a second key, display string and
 * integer. The getters return the same instance on every call, so all callers share one object per
 * quantity.
 */
package com.ixlevik.air.data.remote.models;

public final class UserSettingsKt {
    /**
     * CO and CO2 take the same keys and text and differ only in their integers, 1 for CO and 0 for
     * CO2.
     */
    private static final UserSettings.SettingsItem CO = new UserSettings.SettingsItem("ppm", "ppm", 1, "mgm3", "mg/m3", 1);
    private static final UserSettings.SettingsItem CO2 = new UserSettings.SettingsItem("ppm", "ppm", 0, "mgm3", "mg/m3", 0);
    /**
     * Items with no alternative pass the constructor's defaults, null, null and 0, for it.
     */
    private static final UserSettings.SettingsItem DUST = new UserSettings.SettingsItem("ugm3", "\u00b5g/m3", 0, null, null, 0);
    private static final UserSettings.SettingsItem HUMIDITY = new UserSettings.SettingsItem("percent", "%", 1, null, null, 0);
    /**
     * NO2, OZONE, VOC and CH2O get identical arguments but remain four separate objects, so a
     * reference comparison tells them apart, while equality depends on SettingsItem's own equals.
     */
    private static final UserSettings.SettingsItem NO2 = new UserSettings.SettingsItem("ppb", "ppb", 0, "ugm3", "\u00b5g/m3", 0);
    private static final UserSettings.SettingsItem OZONE = new UserSettings.SettingsItem("ppb", "ppb", 0, "ugm3", "\u00b5g/m3", 0);
    /**
     * The key and display text need not match: the key mbar is shown as hPa, and this item's
     * second integer is 2.
     */
    private static final UserSettings.SettingsItem PRESSURE = new UserSettings.SettingsItem("mbar", "hPa", 1, "inHg", "inHg", 2);
    /**
     * Temperature pairs c, shown as °C, with f, shown as °F, both with integer 1.
     */
    private static final UserSettings.SettingsItem TEMP = new UserSettings.SettingsItem("c", "\u00b0C", 1, "f", "\u00b0F", 1);
    private static final UserSettings.SettingsItem VOC = new UserSettings.SettingsItem("ppb", "ppb", 0, "ugm3", "\u00b5g/m3", 0);
    private static final UserSettings.SettingsItem PM1 = new UserSettings.SettingsItem("ugm3", "\u00b5g/m3", 0, null, null, 0);
    private static final UserSettings.SettingsItem PM10 = new UserSettings.SettingsItem("ugm3", "\u00b5g/m3", 0, null, null, 0);
    private static final UserSettings.SettingsItem PM4 = new UserSettings.SettingsItem("ugm3", "\u00b5g/m3", 0, null, null, 0);
    private static final UserSettings.SettingsItem CH2O = new UserSettings.SettingsItem("ppb", "ppb", 0, "ugm3", "\u00b5g/m3", 0);
    private static final UserSettings.SettingsItem LIGHT = new UserSettings.SettingsItem("lux", "lux", 0, null, null, 0);
    private static final UserSettings.SettingsItem SOUND = new UserSettings.SettingsItem("dBA", "dBA", 0, null, null, 0);

    /**
     * Each getter returns the field itself; no copy is made.
     */
    public static final UserSettings.SettingsItem getCH2O() {
        return CH2O;
    }

    public static final UserSettings.SettingsItem getCO() {
        return CO;
    }

    public static final UserSettings.SettingsItem getCO2() {
        return CO2;
    }

    public static final UserSettings.SettingsItem getDUST() {
        return DUST;
    }

    public static final UserSettings.SettingsItem getHUMIDITY() {
        return HUMIDITY;
    }

    public static final UserSettings.SettingsItem getLIGHT() {
        return LIGHT;
    }

    public static final UserSettings.SettingsItem getNO2() {
        return NO2;
    }

    public static final UserSettings.SettingsItem getOZONE() {
        return OZONE;
    }

    public static final UserSettings.SettingsItem getPM1() {
        return PM1;
    }

    public static final UserSettings.SettingsItem getPM10() {
        return PM10;
    }

    public static final UserSettings.SettingsItem getPM4() {
        return PM4;
    }

    public static final UserSettings.SettingsItem getPRESSURE() {
        return PRESSURE;
    }

    public static final UserSettings.SettingsItem getSOUND() {
        return SOUND;
    }

    public static final UserSettings.SettingsItem getTEMP() {
        return TEMP;
    }

    public static final UserSettings.SettingsItem getVOC() {
        return VOC;
    }
}
