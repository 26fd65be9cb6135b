/*
 * Models one sensor reading as received from the API: a numeric value, a color level string, a dot
 * position and a direction string, plus a Type that is set only in code. The Type enum turns each
 * sensor kind into a lowercase code, and builds Android resource names from that code to look up
 * icons and strings at runtime. The Color enum and parseColor turn the color string into one of
 * three levels. getSensorSortNumber gives the position of each type in the two display layouts.
 */
package com.ixlevik.air.api.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;
import com.uhooair.biz.R;

import java.io.Serializable;

public class Sensor extends BaseModel implements Serializable {
    public static final String CODE_TEMP = "temp";
    public static final String CODE_HUMIDITY = "humidity";
    public static final String CODE_VOC = "voc";
    public static final String CODE_CO2 = "co2";
    public static final String CODE_DUST = "dust";
    public static final String CODE_PRESSURE = "pressure";
    public static final String CODE_CO = "co";
    public static final String CODE_OZONE = "ozone";
    public static final String CODE_NO2 = "no2";
    public static final String CODE_PM1 = "pm1";
    public static final String CODE_PM4 = "pm4";
    public static final String CODE_PM10 = "pm10";
    public static final String CODE_CH2O = "ch2o";
    public static final String CODE_LIGHT = "light";
    public static final String CODE_SOUND = "sound";
    public Type type;
    @Expose
    @SerializedName("value")
    private float value;
    @Expose
    @SerializedName("color")
    private String color;
    @Expose
    @SerializedName("dot")
    private float dot = -1;
    @Expose
    @SerializedName("direction")
    private String direction;

    public Sensor() {
    }

    public Sensor(Type type, float value, String color) {
        this.type = type;
        this.value = value;
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public float getDot() {
        // Clamps dot into the range 0 to 1 and writes the clamped value back, so a later toString
        // shows it too; for example 1.4 becomes 1 and -1 becomes 0.
        if (dot < 0) {
            dot = 0;
        } else if (dot > 1) {
            dot = 1;
        }
        return dot;
    }

    /**
     * The match ignores case, so "Yellow" gives YELLOW; null or "" gives GREEN, and any other
     * unknown text, such as "orange", falls through to RED.
     */
    public static Color parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return Color.GREEN;
        }

        if (color.equalsIgnoreCase(Color.GREEN.getCode())) {
            return Color.GREEN;
        } else if (color.equalsIgnoreCase(Color.YELLOW.getCode())) {
            return Color.YELLOW;
        } else {
            return Color.RED;
        }
    }

    public Color getColorLevel() {
        return parseColor(color);
    }

    public float getValue() {
        return value;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setDot(float dot) {
        this.dot = dot;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // message and status are inherited from BaseModel, so the output also shows the response
        // status fields.
        return "Sensor{" +
                "value=" + value +
                ", color='" + color + '\'' +
                ", dot=" + dot +
                ", direction='" + direction + '\'' +
                ", type=" + type +
                ", message='" + message + '\'' +
                ", status=" + status +
                '}';
    }

    /**
     * Every resource lookup below passes getCode() into Resources.getIdentifier, which returns 0
     * when no resource of that name and type exists, so callers must check for 0.
     */
    public enum Type {
        TEMP, HUMIDITY, CO2, VOC, DUST, PRESSURE, CO, ETHANOL, OZONE, NO2, PM1, PM4, PM10, CH2O, LIGHT, SOUND;

        public int getBigIconRes(Context context) {
            // For CO2 this looks up the drawable "ic_sensor_co2_big".
            return context.getResources().getIdentifier("ic_sensor_" + getCode() + "_big", "drawable", context.getPackageName());
        }

        public String getCode() {
            switch (this) {
                case HUMIDITY:
                    return CODE_HUMIDITY;
                case CO2:
                    return CODE_CO2;
                case VOC:
                    return CODE_VOC;
                case DUST:
                    return CODE_DUST;
                case PRESSURE:
                    return CODE_PRESSURE;
                case CO:
                    return CODE_CO;
                case OZONE:
                    return CODE_OZONE;
                case NO2:
                    return CODE_NO2;
                case PM1:
                    return CODE_PM1;
                case PM4:
                    return CODE_PM4;
                case PM10:
                    return CODE_PM10;
                case CH2O:
                    return CODE_CH2O;
                case LIGHT:
                    return CODE_LIGHT;
                case SOUND:
                    return CODE_SOUND;
                // ETHANOL has no case of its own, so it lands here along with TEMP and shares the
                // "temp" code and every resource name built from it.
                default:
                    // temp
                    return CODE_TEMP;
            }
        }

        public int getFullNameRes(Context context) {
            return context.getResources().getIdentifier("sensor_" + getCode() + "_full", "string", context.getPackageName());
        }

        public int getIconRes(Context context) {
            return context.getResources().getIdentifier("ic_sensor_" + getCode(), "drawable", context.getPackageName());
        }

        public int getMediumIconRes(Context context) {
            // Tries "ic_sensor_<code>_medium" first and, when that returns 0, uses the plain
            // "ic_sensor_<code>" icon; for PM1 this means "ic_sensor_pm1_medium", then
            // "ic_sensor_pm1".
            int res = context.getResources().getIdentifier("ic_sensor_" + getCode() + "_medium", "drawable", context.getPackageName());
            if (res == 0) {
                res = context.getResources().getIdentifier("ic_sensor_" + getCode(), "drawable", context.getPackageName());
            }
            return res;
        }

        public int getNameRes(Context context) {
            return context.getResources().getIdentifier("sensor_" + getCode(), "string", context.getPackageName());
        }

        public int getSensorSortNumber(boolean formatShortBar) {
            if (formatShortBar) {
                // This branch switches on ordinal(), so it depends on the declaration order above:
                // 0 TEMP gives 1, 1 HUMIDITY gives 2, 5 PRESSURE gives 3, 2 CO2 gives 4, 3 VOC
                // gives 5, 4 DUST gives 6, 6 CO gives 7, 9 NO2 gives 8 and 8 OZONE gives 9.
                // ETHANOL (7) and every later constant get 0 from the default. Reordering the
                // constants would change these results.
                switch (this.ordinal()) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    case 9:
                        return 8;
                    case 8:
                        return 9;
                    case 6:
                        return 7;
                    case 5:
                        return 3;
                    case 3:
                        return 5;
                    case 2:
                        return 4;
                    case 4:
                        return 6;
                    default:
                        return 0;
                }
            } else {
                // This switch has no default, so ETHANOL, OZONE and NO2 fall out of it to the
                // value 14 below.
                switch (this) {
                    case TEMP:
                        return 1;
                    case HUMIDITY:
                        return 2;
                    case CO2:
                        return 4;
                    case VOC:
                        return 5;
                    case CH2O:
                        return 6;
                    case PM1:
                        return 7;
                    case PM4:
                        return 9;
                    case PM10:
                        return 10;
                    case DUST:
                        return 8;
                    case PRESSURE:
                        return 3;
                    case CO:
                        return 11;
                    case LIGHT:
                        return 12;
                    case SOUND:
                        return 13;
                }
            }

            // Only the long layout reaches this line, because the short branch returns from its
            // own default.
            return 14;
        }

        public int getShortNameRes(Context context) {
            return context.getResources().getIdentifier("sensor_" + getCode() + "_short", "string", context.getPackageName());
        }

        public int getUnitRes(Context context) {
            try {
                // A missing "sensor_<code>_unit" string does not throw; it returns 0. The catch
                // below only runs if the lookup itself throws, for example when context is null.
                return context.getResources().getIdentifier("sensor_" + getCode() + "_unit", "string", context.getPackageName());
            } catch (Exception e) {
                // falls back to the humidity unit
                return R.string.sensor_humidity_unit;
            }
        }

    }

    /**
     * The lowercase codes are the strings that parseColor compares against, ignoring case.
     */
    public enum Color {
        GREEN("green"), YELLOW("yellow"), RED("red");
        String code;

        Color(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * These per-sensor subclasses add no fields or methods; each inherits all state and behaviour
     * of Sensor unchanged.
     */
    public static class CH2O extends Sensor {
    }

    public static class Co2 extends Sensor {
    }

    public static class Co extends Sensor {
    }

    public static class Dust extends Sensor {
    }

    public static class Humidity extends Sensor {
    }

    public static class LIGHT extends Sensor {
    }

    public static class No2 extends Sensor {
    }

    public static class Ozone extends Sensor {
    }

    public static class PM1 extends Sensor {
    }

    public static class PM10 extends Sensor {
    }

    public static class PM4 extends Sensor {
    }

    public static class Pressure extends Sensor {
    }

    public static class SOUND extends Sensor {
    }

    public static class Temp extends Sensor {
    }

    public static class Voc extends Sensor {
    }

}
