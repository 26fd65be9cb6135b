/*
 * Renders insight cards for sensors, each built from an InsightItem that pairs a device with an
 * optional sensor reading, its thresholds and an all-green flag. On bind, the view holder shows
 * exactly one of three panels: offline when the device sync is stale, all-green when the flag is
 * set, and otherwise a details panel. Title, action and description texts for the details panel
 * come from string resources whose names are assembled at runtime from the sensor code, its color
 * level and, for temperature and humidity, whether the value is above its range. Units and number
 * formatting come from user settings, which each holder reads from the session store once, when it
 * is created.
 */
package com.ixlevik.air.app.screens.main.insights;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.Thresholds;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.widget.InsightsRangeSeekBar;
import com.ixlevik.air.util.SensorUtils;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import kotlin.random.Random;

import java.util.List;
import java.util.Objects;

public final class InsightsAdapter extends RecyclerView.Adapter<InsightsAdapter.InsightViewHolder> {

    private final UhooApp app;
    private final Context context;
    /**
     * The list is read by position and not copied, so changes to it only show after the usual
     * RecyclerView notify calls.
     */
    private final List<InsightItem> items;
    private final OnInsightClickListener listener;
    /**
     * The device whose list this is; when it is null or its serial equals the summary string, the
     * list mixes devices and each card shows its own device name.
     */
    private final Device device;


    public InsightsAdapter(@NonNull Context context, @NonNull UhooApp app, Device device,
                    @NonNull List<InsightItem> dataList, @NonNull OnInsightClickListener listener) {
        this.context = context;
        this.app = app;
        this.device = device;
        this.items = dataList;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull InsightViewHolder holder, final int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public InsightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for correct layout params but not attached, because
        // RecyclerView attaches holder views itself.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_insights, parent, false);

        return new InsightViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Plain data for one card; sensor and thresholds may be null, and then the text builders
     * return empty strings.
     */
    public static final class InsightItem {
        private Device device;
        private Sensor sensor;
        private boolean allGreen;
        private Thresholds thresholds;

        public InsightItem(Device device, Sensor sensor, Thresholds thresholds, boolean allGreen) {
            this.device = device;
            this.sensor = sensor;
            this.thresholds = thresholds;
            this.allGreen = allGreen;
        }



        public boolean isAllGreen() {
            return allGreen;
        }

        @NonNull
        public Device getDevice() {
            return device;
        }

        @Nullable
        public Sensor getSensor() {
            return sensor;
        }

        @Nullable
        public Thresholds getThresholds() {
            return thresholds;
        }

        /**
         * The only mutable field; a new value shows only when the item is bound again.
         */
        public void setThresholds(Thresholds thresholds) {
            this.thresholds = thresholds;
        }
    }

    public interface OnInsightClickListener {
        /**
         * Invoked when insight item has been clicked.
         *
         * @param item Insight item.
         */
        void onInsightClick(InsightItem item);
    }

    /**
     * Inner rather than static so that it can reach the adapter's app, context, listener and
     * device.
     */
    public final class InsightViewHolder extends RecyclerView.ViewHolder {

        private final NewUserSettings userSettings;
        private View rootView;

        public InsightViewHolder(View v) {
            super(v);
            rootView = v;
            // Captured once per holder, so a recycled holder keeps the units and formatting it was
            // created with even if the settings change later.
            userSettings = app.getSessionStore().getUserSettings();
        }

        /**
         * Resolves the suggested-action text by resource name, for example a red reading on a
         * sensor with code c and variant 2 looks up "insights_c_red_action2", and an empty string
         * results if anything along the way fails.
         */
        private String buildActionText(Sensor sensor, Thresholds thresholds) {
            if (sensor == null || thresholds == null) {
                return "";
            }

            String actionText = "";
            int random = 0;

            try {
                // picks one of the action variants 1..3
                random = (Random.Default.nextInt(1, 4));
                // Every color other than RED, including green, maps to the "yellow" key.
                String sensorStatus = "yellow";
                if (sensor.getColorLevel() == Sensor.Color.RED) {
                    sensorStatus = "red";
                }

                String key = sensor.type.getCode() + "_" + sensorStatus;

                switch (sensor.type) {
                    case TEMP:
                    case HUMIDITY:
                        float higher = sensor.type == Sensor.Type.TEMP ?
                                thresholds.getTemp().getMax() : thresholds.getHumidity().getMax();
                        float lower = sensor.type == Sensor.Type.TEMP ?
                                thresholds.getTemp().getMin() : thresholds.getHumidity().getMin();
                        // Only a value at or above the max gives "higher"; below the min and
                        // inside the range both give "lower", for example min 20, max 26, value 23
                        // gives "lower".
                        String direction = "lower";
                        if (sensor.getValue() >= higher) {
                            direction = "higher";
                        } else if (sensor.getValue() < lower) {
                            direction = "lower";
                        }
                        // getIdentifier returns 0 when no resource has the built name, and
                        // getString(0) then throws Resources.NotFoundException, which the catch
                        // below turns into empty text.
                        actionText = context.getString(context.getResources().getIdentifier(
                                "insights_" + key + "_" + direction + "_action" + random,
                                "string", context.getPackageName()));
                        break;
                    default:
                        actionText = context.getString(
                                context.getResources().getIdentifier("insights_" + key
                                                + "_action" + random,
                                        "string", context.getPackageName()));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return actionText;
        }

        /**
         * Same key scheme as the action text but without a variant number, for example
         * "insights_title_c_red", or "insights_title_c_yellow_higher" for a temperature at or
         * above its max.
         */
        private String buildTitle(Sensor sensor, Thresholds thresholds) {
            if (sensor == null || thresholds == null) {
                return "";
            }

            String title = "";
            try {
                String sensorStatus = "yellow";
                if (sensor.getColorLevel() == Sensor.Color.RED) {
                    sensorStatus = "red";
                }

                String key = sensor.type.getCode() + "_" + sensorStatus;
                switch (sensor.type) {
                    case TEMP:
                    case HUMIDITY:
                        float higher = sensor.type == Sensor.Type.TEMP ?
                                thresholds.getTemp().getMax() : thresholds.getHumidity().getMax();
                        float lower = sensor.type == Sensor.Type.TEMP ?
                                thresholds.getTemp().getMin() : thresholds.getHumidity().getMin();
                        String direction = "lower";
                        if (sensor.getValue() >= higher) {
                            direction = "higher";
                        } else if (sensor.getValue() < lower) {
                            direction = "lower";
                        }
                        title = context.getString(context.getResources().getIdentifier(
                                "insights_title_" + key + "_" + direction,
                                "string", context.getPackageName()));
                        break;
                    default:
                        title = context.getString(
                                context.getResources().getIdentifier(
                                        "insights_title_" + key,
                                        "string", context.getPackageName()));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return title;
        }

        /**
         * Temperature and humidity show the whole range with the unit joined directly, as "min -
         * max" plus unit; every other listed type shows the below label, the range's min and then
         * the unit separated by a space.
         */
        private String buildThresholdText(Sensor sensor, Thresholds th) {
            if (sensor == null || th == null) {
                return "";
            }

            String result = "";
            String unit = userSettings.getUnit(sensor.type);
            // Returning here keeps a null type out of the switch, where switching on a null enum
            // would throw.
            if (sensor.type == null) {
                return result;
            }

            // Sensor types without a case leave the result empty.
            switch (sensor.type) {
                case TEMP:
                    result = userSettings.formatValue(sensor.type, th.getTemp().getMin()) +
                            " - " +
                            userSettings.formatValue(sensor.type, th.getTemp().getMax()) +
                            unit;
                    break;
                case HUMIDITY:
                    result = userSettings.formatValue(sensor.type, th.getHumidity().getMin()) +
                            " - " +
                            userSettings.formatValue(sensor.type, th.getHumidity().getMax()) +
                            unit;
                    break;
                case CO2:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getCo2().getMin()) +
                            " " + unit;
                    break;
                case VOC:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getVoc().getMin()) +
                            " " + unit;
                    break;
                case DUST:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getDust().getMin()) +
                            " " + unit;
                    break;
                case PRESSURE:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getPressure().getMin()) +
                            " " + unit;
                    break;
                case CO:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getCo().getMin()) +
                            " " + unit;
                    break;
                case PM1:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getPm1().getMin()) +
                            " " + unit;
                    break;
                case PM4:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getPm4().getMin()) +
                            " " + unit;
                    break;
                case PM10:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getPm10().getMin()) +
                            " " + unit;
                    break;
                case CH2O:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getCh2o().getMin()) +
                            " " + unit;
                    break;

                case LIGHT:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getLight().getMin()) +
                            " " + unit;
                    break;
                case SOUND:
                    result = context.getString(R.string.below_label) + " " +
                            userSettings.formatValue(sensor.type, th.getSound().getMin()) +
                            " " + unit;
                    break;
            }

            return result;
        }

        /**
         * Binds the given data to the view.
         *
         * @param item Data.
         */
        public void bind(InsightItem item) {
            ConstraintLayout detailsLayout = rootView.findViewById(R.id.layout_insights_details);
            ConstraintLayout offlineLayout = rootView.findViewById(R.id.layout_insights_offline);
            ConstraintLayout allGreenLayout = rootView.findViewById(R.id.layout_insights_all_green);

            TextView deviceName = rootView.findViewById(R.id.txt_device_name);
            ImageView iconView = rootView.findViewById(R.id.img_icon);
            TextView sensorNameTv = rootView.findViewById(R.id.txt_sensor_name);
            TextView sensorValueTv = rootView.findViewById(R.id.txt_sensor_value);
            TextView sensorDescTv = rootView.findViewById(R.id.txt_sensor_description);
            TextView thresholdValueTv = rootView.findViewById(R.id.txt_my_threshold_value);
            InsightsRangeSeekBar rangeSeekBar = rootView.findViewById(R.id.range_insights);
            TextView rangeTv = rootView.findViewById(R.id.txt_range_title);
            TextView rangeActionDescTv = rootView.findViewById(R.id.txt_range_description);
            TextView wifiTv = rootView.findViewById(R.id.txt_wifi);

            // The device name row appears only on mixed-device lists and is hidden on a single
            // device's tab.
            if (device == null || Objects.equals(device.getSerialNumber(),
                    context.getString(R.string.summary))) {
                deviceName.setVisibility(View.VISIBLE);
                deviceName.setText(item.getDevice().getName());
            } else {
                deviceName.setVisibility(View.GONE);
            }

            // Cleared first because recycled holders may carry a clickable state from a details
            // card; only the details branch turns it back on.
            rootView.setClickable(false);
            // A stale sync wins over the all-green flag, so an offline device never shows the
            // all-green panel.
            if (item.getDevice().isSyncStale()) { // offline
                detailsLayout.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.VISIBLE);
                allGreenLayout.setVisibility(View.GONE);
                // Shows the device's Wi-Fi network name on the offline panel.
                wifiTv.setText(item.getDevice().getSsid());
            } else if (item.isAllGreen()) {
                detailsLayout.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
                allGreenLayout.setVisibility(View.VISIBLE);
            } else {
                detailsLayout.setVisibility(View.VISIBLE);
                offlineLayout.setVisibility(View.GONE);
                allGreenLayout.setVisibility(View.GONE);
                rootView.setClickable(true);
                // Set again on every bind so that a recycled holder reports its current item
                // rather than an earlier one.
                rootView.setOnClickListener(v -> listener.onInsightClick(item));

                // Without a sensor the details texts and icon are not set here, and only the seek
                // bar below receives the item.
                if (item.getSensor() != null) {
                    iconView.setImageResource(item.getSensor().type.getIconRes(context));
                    // SRC_ATOP tints the icon's opaque pixels with the sensor's level color, the
                    // same color used for the value and title text.
                    iconView.setColorFilter(SensorUtils.getSensorTextColor(context,
                            item.getSensor().getColorLevel()), PorterDuff.Mode.SRC_ATOP);

                    sensorNameTv.setText(UiUtils.capitalize(
                            context.getString(item.getSensor().type.getShortNameRes(context))));

                    // The description resource name is built as "health_effects_" followed by the
                    // sensor code, with no color or direction part, so it is the same for every
                    // level of a sensor.
                    sensorDescTv.setText(context.getString(
                            context.getResources().getIdentifier("health_effects_" +
                                            item.getSensor().type.getCode(),
                                    "string", context.getPackageName())));

                    // Formatted as value, a space, then the unit, for example a formatted value v
                    // with unit u reads "v u".
                    String sensorValue = userSettings.formatValue(item.getSensor().type,
                            item.getSensor().getValue()) + " " +
                            userSettings.getUnit(item.getSensor().type);

                    sensorValueTv.setText(sensorValue);
                    sensorValueTv.setTextColor(SensorUtils.getSensorTextColor(context,
                            item.getSensor().getColorLevel()));
                    thresholdValueTv.setText(buildThresholdText(item.getSensor(),
                            item.getThresholds()));
                    rangeTv.setText(buildTitle(item.getSensor(), item.getThresholds()));
                    rangeTv.setTextColor(SensorUtils.getSensorTextColor(context,
                            item.getSensor().getColorLevel()));
                    rangeActionDescTv.setText(buildActionText(item.getSensor(),
                            item.getThresholds()));
                }

                // Called even when the sensor is null, and passes the same thresholds used for the
                // texts above.
                rangeSeekBar.applySensor(item.getSensor(), item.getThresholds());
            }
        }
    }
}
