/*
 * Wraps a default-thresholds response: the "data" object becomes Thresholds and "usersettings"
 * becomes NewUserSettings. When getThresholds returns the thresholds, it first writes the user's
 * setting for each sensor type into that sensor's ThresholdData type, which
 * Thresholds.getDecimalStep later reads.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

public class ThresholdsDefault extends BaseModel {
    @Expose
    @SerializedName("data")
    private Thresholds thresholds;
    @Expose
    @SerializedName("usersettings")
    private NewUserSettings userSettings;

    boolean isSettingsApplied;

    public Thresholds getThresholds() {
        // While isSettingsApplied is false, every call goes through the loop again, setting each
        // sensor's type from the user settings. Types with no threshold data are skipped, and a
        // null thresholds object is returned as is.
        if (!isSettingsApplied && thresholds != null) {
            NewUserSettings userSettings = getUserSettings();

            for (Sensor.Type type : NewSensorData.SENSOR_TYPES) {
                ThresholdData data = thresholds.getDataFor(type);
                if (data != null) {
                    data.setType(userSettings.getValueFor(type));
                }
            }
        }
        return thresholds;
    }

    public NewUserSettings getUserSettings() {
        // Creates an empty NewUserSettings when the response had none, so getThresholds never
        // works with null settings.
        if (userSettings == null) {
            userSettings = new NewUserSettings();
        }
        return userSettings;
    }
}
