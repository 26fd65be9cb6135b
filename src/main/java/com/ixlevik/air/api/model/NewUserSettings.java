/*
 * Holds a user's chosen unit code for each sensor plus the dashboard view mode, mapped to JSON
 * keys by Gson, and turns raw sensor readings into display strings. Each sensor type has a fixed
 * SettingsItem with a default unit and, for some, an alternative unit, each with its own decimal
 * count. formatValue, getUnit and isDefaultType all take the same path: getSettingsItem picks the
 * item for the type, getValueFor reads the stored code (filling in the default when it is null),
 * and the item decides which unit branch that code selects.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;
import com.uhooair.biz.R;

import java.io.Serializable;
import java.util.Locale;

public class NewUserSettings extends BaseModel implements Serializable {

    /**
     * Per-sensor unit tables: settings key, then default code, label and decimals, then
     * alternative code, label and decimals; items built with four arguments have no alternative,
     * so every code resolves to the default.
     */
    public static final SettingsItem TEMP = new SettingsItem("temp", "c", "°C", 1, "f", "°F", 1);
    public static final SettingsItem HUMIDITY = new SettingsItem("humidity", "percent", "%", 1);
    public static final SettingsItem PRESSURE = new SettingsItem("pressure", "mbar", "hPa", 1, "inHg", "inHg", 2);
    public static final SettingsItem DUST = new SettingsItem("dust", "ugm3", "µg/m3", 0);
    public static final SettingsItem CO = new SettingsItem("co", "ppm", "ppm", 1, "mgm3", "mg/m3", 1);
    public static final SettingsItem CO2 = new SettingsItem("co2", "ppm", "ppm", 0, "mgm3", "mg/m3", 0);
    public static final SettingsItem VOC = new SettingsItem("voc", "ppb", "ppb", 0, "ugm3", "µg/m3", 0);
    public static final SettingsItem NO2 = new SettingsItem("no2", "ppb", "ppb", 0, "ugm3", "µg/m3", 0);
    public static final SettingsItem OZONE = new SettingsItem("ozone", "ppb", "ppb", 0, "ugm3", "µg/m3", 0);
    public static final SettingsItem PM1 = new SettingsItem("pm1", "ugm3", "µg/m3", 0);
    public static final SettingsItem PM10 = new SettingsItem("pm10", "ugm3", "µg/m3", 0);
    public static final SettingsItem PM4 = new SettingsItem("pm4", "ugm3", "µg/m3", 0);
    public static final SettingsItem CH2O = new SettingsItem("ch2o", "ppb", "ppb", 0, "ugm3", "µg/m3", 0);
    public static final SettingsItem LIGHT = new SettingsItem("light", "lux", "lux", 0);
    public static final SettingsItem SOUND = new SettingsItem("sound", "dBA", "dBA", 0);

    /**
     * TEMP and any type not listed here, such as ETHANOL, fall through to the TEMP table; a null
     * type throws NullPointerException at the switch.
     */
    public static SettingsItem getSettingsItem(Sensor.Type sensorType) {
        switch (sensorType) {
            case HUMIDITY:
                return HUMIDITY;
            case PRESSURE:
                return PRESSURE;
            case DUST:
                return DUST;
            case CO:
                return CO;
            case CO2:
                return CO2;
            case VOC:
                return VOC;
            case NO2:
                return NO2;
            case OZONE:
                return OZONE;
            case PM1:
                return PM1;
            case PM4:
                return PM4;
            case PM10:
                return PM10;
            case CH2O:
                return CH2O;
            case LIGHT:
                return LIGHT;
            case SOUND:
                return SOUND;

            case TEMP:
            default:
                return TEMP;
        }
    }

    /**
     * Unit codes per sensor as the server stores them; each stays null until a setter or the
     * matching getter assigns it.
     */
    @Expose
    @SerializedName("ch2o")
    private String ch2o;

    @Expose
    @SerializedName("co")
    private String co;

    @Expose
    @SerializedName("co2")
    private String co2;

    /**
     * View mode code, serialized under the key held in DataView.SETTINGS_CODE.
     */
    @Expose
    @SerializedName(DataView.SETTINGS_CODE)
    private String dataView;

    @Expose
    @SerializedName("dust")
    private String dust;

    @Expose
    @SerializedName("humidity")
    private String humidity;

    @Expose
    @SerializedName("light")
    private String light;

    @Expose
    @SerializedName("no2")
    private String no2;

    @Expose
    @SerializedName("ozone")
    private String ozone;

    @Expose
    @SerializedName("pm1")
    private String pm1;

    @Expose
    @SerializedName("pm10")
    private String pm10;

    @Expose
    @SerializedName("pm4")
    private String pm4;

    @Expose
    @SerializedName("pressure")
    private String pressure;

    @Expose
    @SerializedName("sound")
    private String sound;

    @Expose
    @SerializedName("temp")
    private String temp;

    @Expose
    @SerializedName("voc")
    private String voc;

    public void setCh2o(String ch2o) {
        this.ch2o = ch2o;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public void setDataView(String dataView) {
        this.dataView = dataView;
    }

    public void setDust(String dust) {
        this.dust = dust;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setLight(String light) {
        this.light = light;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public void setOzone(String ozone) {
        this.ozone = ozone;
    }

    public void setPm1(String pm1) {
        this.pm1 = pm1;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public void setPm4(String pm4) {
        this.pm4 = pm4;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setVoc(String voc) {
        this.voc = voc;
    }

    /**
     * Example: PRESSURE with stored code "inHg" and a reading of 29.921 gives "29.92", while the
     * default "mbar" with 1013.0 gives "1013".
     */
    public String formatValue(Sensor.Type sensorType, float sensorData) {
        SettingsItem settingsItem = getSettingsItem(sensorType);
        String code = getValueFor(sensorType);

        return settingsItem.formatValue(code, sensorData);
    }

    public String getCh2o() {
        // The default is written back into the field, so after any getter call the field is
        // non-null and is serialized with that value.
        if (ch2o == null) {
            ch2o = CH2O.defaultCode;
        }
        return ch2o;
    }

    public String getCo() {
        if (co == null) {
            co = CO.defaultCode;
        }
        return co;
    }

    public String getCo2() {
        if (co2 == null) {
            co2 = CO2.defaultCode;
        }
        return co2;
    }

    public String getDataView() {
        if (dataView == null) {
            dataView = DataView.DEFAULT.code;
        }
        return dataView;
    }

    /**
     * Any stored code other than "bar", compared case-insensitively, maps to TILE, including
     * unrecognized values.
     */
    public DataView getDataViewType() {
        if (DataView.isDefault(getDataView())) {
            return DataView.DEFAULT;
        }

        return DataView.TILE;
    }

    public String getDust() {
        if (dust == null) {
            dust = DUST.defaultCode;
        }
        return dust;
    }

    public String getHumidity() {
        if (humidity == null) {
            humidity = HUMIDITY.defaultCode;
        }
        return humidity;
    }

    public String getLight() {
        if (light == null) {
            light = LIGHT.defaultCode;
        }
        return light;
    }

    public String getNo2() {
        if (no2 == null) {
            no2 = NO2.defaultCode;
        }
        return no2;
    }

    public String getOzone() {
        if (ozone == null) {
            ozone = OZONE.defaultCode;
        }
        return ozone;
    }

    public String getPm1() {
        if (pm1 == null) {
            pm1 = PM1.defaultCode;
        }
        return pm1;
    }

    public String getPm10() {
        if (pm10 == null) {
            pm10 = PM10.defaultCode;
        }
        return pm10;
    }

    public String getPm4() {
        if (pm4 == null) {
            pm4 = PM4.defaultCode;
        }
        return pm4;
    }

    public String getPressure() {
        if (pressure == null) {
            pressure = PRESSURE.defaultCode;
        }
        return pressure;
    }

    /**
     * Must stay in step with getSettingsItem: each case reads the field whose item that method
     * returns, and TEMP plus unlisted types read temp.
     */
    public String getValueFor(Sensor.Type sensorType) {
        switch (sensorType) {
            case HUMIDITY:
                return getHumidity();
            case PRESSURE:
                return getPressure();
            case DUST:
                return getDust();
            case CO:
                return getCo();
            case CO2:
                return getCo2();
            case VOC:
                return getVoc();
            case NO2:
                return getNo2();
            case OZONE:
                return getOzone();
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

            case TEMP:
            default:
                return getTemp();
        }
    }

    /**
     * Codes compare case-insensitively, so a stored temp of "F" selects the "°F" label.
     */
    public String getUnit(Sensor.Type sensorType) {
        SettingsItem settingsItem = getSettingsItem(sensorType);
        String code = getValueFor(sensorType);

        return settingsItem.getUnit(code);
    }

    public String getSound() {
        if (sound == null) {
            sound = SOUND.defaultCode;
        }
        return sound;
    }

    public String getTemp() {
        if (temp == null) {
            temp = TEMP.defaultCode;
        }
        return temp;
    }

    public String getVoc() {
        if (voc == null) {
            voc = VOC.defaultCode;
        }
        return voc;
    }

    /**
     * True unless the stored code equals the item's alternative code, so it is always true for
     * sensors that have no alternative.
     */
    public boolean isDefaultType(Sensor.Type sensorType) {
        SettingsItem settingsItem = getSettingsItem(sensorType);
        String code = getValueFor(sensorType);
        return settingsItem.isDefaultCode(code);
    }

    /**
     * Fields are public and the static instances are shared by every NewUserSettings, so assigning
     * to one changes formatting everywhere.
     */
    public static class SettingsItem implements Serializable {

        public String settingsCode;

        public String defaultCode;
        public String defaultUnit;
        public int defaultDecimal;

        public String optionCode;
        public String optionUnit;
        public int optionDecimal;

        public SettingsItem(String code, String default_code, String default_unit, int default_decimal) {
            // With a null alternative code isDefaultCode is true for every input, so the zero
            // alternative decimal count is never read.
            this(code, default_code, default_unit, default_decimal, null, null, 0);
        }

        public SettingsItem(String settingsCode,
                            String defaultCode, String defaultUnit, int defaultDecimal,
                            String optionCode, String optionUnit, int optionDecimal) {
            this.settingsCode = settingsCode;

            this.defaultCode = defaultCode;
            this.defaultUnit = defaultUnit;
            this.defaultDecimal = defaultDecimal;

            this.optionCode = optionCode;
            this.optionUnit = optionUnit;
            this.optionDecimal = optionDecimal;
        }

        /**
         * A decimal count of 1 uses "%.1f" and any other nonzero count uses "%.2f"; Locale.ENGLISH
         * forces a dot as the decimal separator whatever the device locale.
         */
        public String formatValue(String code, float sensorData) {
            int decimal = getDecimal(code);

            String formatString;
            if (decimal == 1) {
                formatString = "%.1f";
            } else {
                formatString = "%.2f";
            }

            // Whole readings and zero-decimal units print as a truncated int, so CO2 at 415.7
            // gives "415" and -0.5 gives "0"; the cast saturates at the int range for very large
            // values.
            if (sensorData == (int) sensorData || decimal == 0) {
                return String.valueOf((int) sensorData);
            } else {
                return String.format(Locale.ENGLISH, formatString, sensorData);
            }
        }

        public int getDecimal(String code) {
            return isDefaultCode(code) ? defaultDecimal : optionDecimal;
        }

        public String getUnit(String code) {
            return isDefaultCode(code) ? defaultUnit : optionUnit;
        }

        /**
         * Only a non-null code equal, ignoring case, to a non-null optionCode counts as the
         * alternative; null and unrecognized codes select the default.
         */
        public boolean isDefaultCode(String code) {
            return !(code != null &&
                    optionCode != null &&
                    code.equalsIgnoreCase(optionCode));
        }
    }

    /**
     * Dashboard layouts; code is the stored settings value and nameRes is an Android string
     * resource id for the label.
     */
    public enum DataView {
        BAR("bar", R.string.default_view),
        TILE("tile", R.string.grid_view);

        public static final String SETTINGS_CODE = "dataview";
        public static final DataView DEFAULT = BAR;

        public String code;
        public int nameRes;

        DataView(String code, int nameRes) {
            this.code = code;
            this.nameRes = nameRes;
        }

        public static boolean isDefault(String value) {
            // Null counts as the default, matching getDataView's fallback to BAR.
            return value == null || value.equalsIgnoreCase(DEFAULT.code);
        }
    }
}
