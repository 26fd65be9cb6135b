/*
 * Holds per-sensor on/off flags for notifications and uses isEnabled to split the types in
 * NewSensorData.SENSOR_TYPE_HOMES into enabled and disabled lists. The fields have no setters
 * here, so every flag starts false in a new instance.
 */
package com.ixlevik.air.api.model;

import com.ixlevik.air.network.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationSettings extends BaseModel implements Serializable {

    /**
     * Assigns the same array reference as NewSensorData.SENSOR_TYPE_HOMES rather than a copy.
     */
    public final static Sensor.Type[] SENSOR_TYPES = NewSensorData.SENSOR_TYPE_HOMES;

    private boolean temp;
    private boolean humidity;
    private boolean co2;
    private boolean voc;
    private boolean dust;
    private boolean pressure;
    private boolean co;
    private boolean no2;
    private boolean ozone;

    public boolean isCo() {
        return this.co;
    }

    public boolean isCo2() {
        return this.co2;
    }

    /**
     * Together with getEnabledTypes this divides SENSOR_TYPE_HOMES in that array's order; types
     * that have no flag always land here.
     */
    public List<Sensor.Type> getDisabledTypes() {
        List<Sensor.Type> list = new ArrayList<>();
        for (Sensor.Type type : NewSensorData.SENSOR_TYPE_HOMES) {
            if (!isEnabled(type)) {
                list.add(type);
            }
        }
        return list;
    }

    public boolean isDust() {
        return this.dust;
    }

    public List<Sensor.Type> getEnabledTypes() {
        List<Sensor.Type> list = new ArrayList<>();
        for (Sensor.Type type : NewSensorData.SENSOR_TYPE_HOMES) {
            if (isEnabled(type)) {
                list.add(type);
            }
        }
        return list;
    }

    public boolean isHumidity() {
        return this.humidity;
    }

    public boolean isNo2() {
        return this.no2;
    }

    public boolean isOzone() {
        return this.ozone;
    }

    public boolean isPressure() {
        return this.pressure;
    }

    public boolean isTemp() {
        return this.temp;
    }

    public boolean isVoc() {
        return this.voc;
    }

    /**
     * The result is boxed; types with no case, such as ETHANOL, report false, and a null type
     * throws NullPointerException at the switch.
     */
    public Boolean isEnabled(Sensor.Type type) {
        switch (type) {
            case HUMIDITY:
                return isHumidity();

            case PRESSURE:
                return isPressure();

            case DUST:
                return isDust();

            case CO:
                return isCo();

            case CO2:
                return isCo2();

            case VOC:
                return isVoc();

            case NO2:
                return isNo2();

            case OZONE:
                return isOzone();

            case TEMP:
                return isTemp();
        }

        return false;
    }
}
