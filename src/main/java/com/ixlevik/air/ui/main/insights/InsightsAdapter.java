/*
 * Feeds a RecyclerView of air-quality insight cards, one card per InsightItem in dataList.
 * onCreateViewHolder inflates a card, and InsightsViewHolder.bind fills it, showing exactly one of
 * three layouts: offline, all green, or details for a single sensor. The details branch builds
 * threshold, title and action texts from the sensor type, its colour and the thresholds. It loads
 * the title and action strings by composed resource names. Only detailed cards are clickable, and
 * a click hands the item to the OnInsightClickListener passed in.
 */
package com.ixlevik.air.ui.main.insights;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.Thresholds;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.widget.InsightsRangeSeekBar;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.data.remote.models.SensorV2;
import com.ixlevik.air.data.remote.models.UserSettings;
import com.ixlevik.air.util.SensorUtils;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.util.List;
import java.util.Objects;
import java.util.Random;

public final class InsightsAdapter extends RecyclerView.Adapter<InsightsAdapter.InsightsViewHolder> {


    private final Context context;
    private final UhooApp app;
    /**
     * The device of the page this list belongs to. bind compares its serial number with the
     * summary string to decide whether each card shows its own device name.
     */
    private final DeviceV2 device;
    /**
     * Held by reference, so after the list changes the usual RecyclerView notify calls are needed
     * before the cards redraw.
     */
    private final List<InsightItem> dataList;
    private final OnInsightClickListener listener;


    public InsightsAdapter(Context context, UhooApp app, DeviceV2 device, List<InsightItem> dataList, OnInsightClickListener listener) {
        this.context = context;
        this.app = app;
        this.device = device;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(InsightsAdapter.InsightsViewHolder holder, int position) {
        holder.bind(dataList.get(position));
    }

    @Override
    public InsightsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating against the parent without attaching keeps the layout params from
        // item_insights. RecyclerView adds the view itself.
        View view = layoutInflater.inflate(R.layout.item_insights, parent, false);
        return new InsightsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * An inner, non-static class, so the holder can read the adapter's context, app, device and
     * listener directly.
     */
    public final class InsightsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view as the inherited itemView; bind looks up all child views through it.
         */
        private View itemView;
        /**
         * Read once when the holder is created, not on each bind. It formats values and supplies
         * units for every sensor type in the text builders and in bind.
         */
        private final UserSettings settings;

        /**
         * Returns the user's threshold as text. Most sensor types give the "below" label, the
         * minimum and the unit, separated by spaces. Humidity and temp give a "min - max" range
         * with the unit attached without a space. A null sensor or null thresholds, or a type not
         * listed in the switch, gives an empty string. Example: if getFormattedValue gives "20"
         * and "26" and the unit is "°C", temp yields "20 - 26°C".
         */
        private String buildThresholdText(SensorV2 sensor, Thresholds thresholds) {
            if ((sensor != null) && (thresholds != null)) {
                String valueText = "";
                // The unit is looked up once before the switch and reused by whichever case
                // matches.
                String sensorUnit = settings.getSensorUnit(sensor.getSensorType());
                switch (sensor.getSensorType()) {
                    case "co":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getCo().getMin()) + " " + sensorUnit;
                        break;
                    case "co2":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getCo2().getMin()) + " " + sensorUnit;
                        break;
                    case "dust":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getDust().getMin()) + " " + sensorUnit;
                        break;
                    case "humidity":
                        valueText = settings.getFormattedValue(sensor.getSensorType(), thresholds.getHumidity().getMin()) + " - " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getHumidity().getMax()) + sensorUnit;
                        break;
                    case "pm1":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getPm1().getMin()) + " " + sensorUnit;
                        break;
                    case "pm10":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getPm10().getMin()) + " " + sensorUnit;
                        break;
                    case "pm4":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getPm4().getMin()) + " " + sensorUnit;
                        break;
                    case "pressure":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getPressure().getMin()) + " " + sensorUnit;
                        break;
                    case "temp":
                        valueText = settings.getFormattedValue(sensor.getSensorType(), thresholds.getTemp().getMin()) + " - " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getTemp().getMax()) + sensorUnit;
                        break;
                    case "voc":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getVoc().getMin()) + " " + sensorUnit;
                        break;
                    case "light":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getLight().getMin()) + " " + sensorUnit;
                        break;
                    case "sound":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getSound().getMin()) + " " + sensorUnit;
                        break;
                    case "ch2o":
                        valueText = context.getString(R.string.below_label) + " " +
                                settings.getFormattedValue(sensor.getSensorType(), thresholds.getCh2o().getMin()) + " " + sensorUnit;
                        break;
                }

                return valueText;

            }
            return "";
        }

        /**
         * Builds a string resource name from the sensor type, a colour word and, for temp and
         * humidity only, a direction, then loads that string by name. Any colour other than RED
         * maps to "yellow". Example: humidity at 72 with a humidity max of 60 and colour RED gives
         * insights_title_humidity_red_higher. If no resource has that name, getIdentifier returns
         * 0 and getString throws. The catch then lets the method fall through to the empty string.
         */
        private String buildTitleText(SensorV2 sensor, Thresholds thresholds) {
            if ((sensor != null) && (thresholds != null)) {
                try {
                    String color = (sensor.getSensorColor() == SensorV2.Color.RED) ? "red" : "yellow";
                    String key = sensor.getSensorType() + "_" + color;
                    String contId;
                    String text;
                    switch (sensor.getSensorType()) {
                        case "temp":
                            // Inside the temp case the type test is always true, so the temp
                            // thresholds are used. A value at or above the max gives "higher";
                            // every other value, whether in range or below the min, gives "lower".
                            float tempHiThresh = (sensor.getSensorType().equals("temp")) ? thresholds.getTemp().getMax() : thresholds.getHumidity().getMax();
                            float tempLoThresh = (sensor.getSensorType().equals("temp")) ? thresholds.getTemp().getMin() : thresholds.getHumidity().getMin();
                            String type = (sensor.getValue() >= tempHiThresh) ? "higher" : (sensor.getValue() < tempLoThresh) ? "lower" : "lower";
                            contId = "insights_title_" + key + "_" + type;
                            text = context.getString(context.getResources().getIdentifier(contId, "string", context.getPackageName()));
                            break;
                        case "humidity":
                            // Here the type is humidity, so the test picks the humidity
                            // thresholds. The higher/lower rule is the same as in the temp case.
                            float humHiThresh = (sensor.getSensorType().equals("temp")) ? thresholds.getTemp().getMax() : thresholds.getHumidity().getMax();
                            float humLoThresh = (sensor.getSensorType().equals("temp")) ? thresholds.getTemp().getMin() : thresholds.getHumidity().getMin();
                            String humType = (sensor.getValue() >= humHiThresh) ? "higher" : (sensor.getValue() < humLoThresh) ? "lower" : "lower";
                            contId = "insights_title_" + key + "_" + humType;
                            text = context.getString(context.getResources().getIdentifier(contId, "string", context.getPackageName()));
                            break;
                        default:
                            contId =  "insights_title_" + key;
                            text = context.getString(context.getResources().getIdentifier(contId, "string", context.getPackageName()));
                    }
                    return text;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        /**
         * Uses the same naming scheme as buildTitleText, but with an insights_ prefix and an
         * _action suffix plus a number, so each sensor state has three alternative action strings.
         * Example: temp, yellow, a value below the max and rand 2 give
         * insights_temp_yellow_lower_action2. A missing name is handled as in buildTitleText and
         * yields an empty string.
         */
        private String buildActionText(SensorV2 sensor, Thresholds thresholds) {
            if ((sensor != null) && (thresholds != null)) {
                try {
                    // nextInt(3) yields 0 to 2, so rand is 1, 2 or 3. A new pick is made on each
                    // call, so a rebound card may show a different action.
                    int rand = new Random().nextInt((3 - 1) + 1) + 1;
                    String color = (sensor.getSensorColor() == SensorV2.Color.RED) ? "red" : "yellow";
                    String key = sensor.getSensorType() + "_" + color;
                    String contId;
                    String text;
                    switch (sensor.getSensorType()) {
                        case "temp":
                            float tempHiThresh = (sensor.getSensorType().equals("temp")) ? thresholds.getTemp().getMax() : thresholds.getHumidity().getMax();
                            float tempLoThresh = (sensor.getSensorType().equals("temp")) ? thresholds.getTemp().getMin() : thresholds.getHumidity().getMin();
                            String type = (sensor.getValue() >= tempHiThresh) ? "higher" : (sensor.getValue() < tempLoThresh) ? "lower" : "lower";
                            contId = "insights_" + key + "_" + type + "_action" + rand;
                            text = context.getString(context.getResources().getIdentifier(contId, "string", context.getPackageName()));
                            break;
                        case "humidity":
                            float humHiThresh = (sensor.getSensorType().equals("temp")) ? thresholds.getTemp().getMax() : thresholds.getHumidity().getMax();
                            float humLoThresh = (sensor.getSensorType().equals("temp")) ? thresholds.getTemp().getMin() : thresholds.getHumidity().getMin();
                            String humType = (sensor.getValue() >= humHiThresh) ? "higher" : (sensor.getValue() < humLoThresh) ? "lower" : "lower";
                            contId = "insights_" + key + "_" + humType + "_action" + rand;
                            text = context.getString(context.getResources().getIdentifier(contId, "string", context.getPackageName()));
                            break;
                        default:
                            contId =  "insights_" + key + "_action" + rand;
                            text = context.getString(context.getResources().getIdentifier(contId, "string", context.getPackageName()));
                    }
                    return text;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        public InsightsViewHolder(View v) {
            super(v);
            itemView = v;

            // Settings are fetched from the app's session store when the holder is created. bind
            // and the three text builders all use this object.
            UserSettings userSettings = app.getSessionStore().getRemoteUserSettings();
            this.settings = userSettings;
        }

        /**
         * Resets and fills the views on each call because holders are reused across items. The
         * order of the branches sets priority: an offline device, or one with null or empty data,
         * shows the offline layout even if the item is marked all green.
         */
        public void bind(final InsightItem item) {

            ConstraintLayout insightsDetailsLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_insights_details);
            ConstraintLayout insightsOfflineLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_insights_offline);
            ConstraintLayout insightsAllGreenLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_insights_all_green);
            TextView deviceName = (TextView) itemView.findViewById(R.id.txt_device_name);
            ImageView iconIv = (ImageView) itemView.findViewById(R.id.img_icon);
            TextView sensorNameTv = (TextView) itemView.findViewById(R.id.txt_sensor_name);
            TextView sensorValueTv = (TextView) itemView.findViewById(R.id.txt_sensor_value);
            TextView sensorDescTv = (TextView) itemView.findViewById(R.id.txt_sensor_description);
            TextView thresholdValueTv = (TextView) itemView.findViewById(R.id.txt_my_threshold_value);
            InsightsRangeSeekBar rangeSeekBar = (InsightsRangeSeekBar) itemView.findViewById(R.id.range_insights);
            TextView rangeTv = (TextView) itemView.findViewById(R.id.txt_range_title);
            TextView rangeActionDescTv = (TextView) itemView.findViewById(R.id.txt_range_description);
            TextView wifiTv = (TextView) itemView.findViewById(R.id.txt_wifi);

            // The device name line is shown when the adapter device is null or its serial number
            // equals the summary string. Otherwise the card hides the name, since the page already
            // belongs to one device.
            if (device != null && !Objects.equals(device.getSerialNumber(), context.getString(R.string.summary))) {
                deviceName.setVisibility(View.GONE);
            } else {
                deviceName.setVisibility(View.VISIBLE);
                deviceName.setText(item.getDevice().getName());
            }

            // Cleared first so a holder reused from a detailed card is not clickable in the
            // offline or all-green state. Only the detail branch turns clicking back on.
            itemView.setClickable(false);

            if (item.getDevice().isOffline() || item.getDevice().getData() == null || item.getDevice().getData().isEmpty()) {
                insightsDetailsLayout.setVisibility(View.GONE);
                insightsOfflineLayout.setVisibility(View.VISIBLE);
                insightsAllGreenLayout.setVisibility(View.GONE);
                // The offline card shows the device's Wi-Fi SSID in place of sensor details.
                wifiTv.setText(item.getDevice().getSsid());
            } else if (item.isAllGreen()) {
                insightsDetailsLayout.setVisibility(View.GONE);
                insightsOfflineLayout.setVisibility(View.GONE);
                insightsAllGreenLayout.setVisibility(View.VISIBLE);
            } else {
                insightsDetailsLayout.setVisibility(View.VISIBLE);
                insightsOfflineLayout.setVisibility(View.GONE);
                insightsAllGreenLayout.setVisibility(View.GONE);

                //only make clickable if not all green
                itemView.setClickable(true);
                // The anonymous listener captures this bind's item, so each rebind replaces it
                // with a listener for the new item.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onInsightClick(item);
                    }
                });

                // Without a sensor, the icon, texts and colours keep whatever the recycled view
                // showed before.
                if (item.getSensor() != null) {

                    iconIv.setImageResource(item.getSensor().getIconRes(context));
                    // The same colour from getSensorV2TextColor tints the icon, the value and the
                    // range title, so they all match the sensor's state.
                    iconIv.setColorFilter(SensorUtils.getSensorV2TextColor(context, item.getSensor().getSensorColor()), PorterDuff.Mode.SRC_ATOP);
                    sensorNameTv.setText(UiUtils.capitalize(context.getString(item.getSensor().getShortNameRes(context))));
                    // Requires a string named health_effects_ followed by the sensor type. Unlike
                    // the title and action helpers, no catch surrounds this lookup, so a missing
                    // name makes getString throw here.
                    sensorDescTv.setText(context.getString(context.getResources().getIdentifier("health_effects_" + item.getSensor().getSensorType(), "string", context.getPackageName())));

                    // Value and unit are joined with a space: for example, a formatted "850" and a
                    // unit "ppm" give "850 ppm".
                    String valueText = settings.getFormattedValue(item.getSensor().getSensorType(), item.getSensor().getValue()) + " " + settings.getSensorUnit(item.getSensor().getSensorType());
                    sensorValueTv.setText(valueText);
                    sensorValueTv.setTextColor(SensorUtils.getSensorV2TextColor(context, item.getSensor().getSensorColor()));
                    thresholdValueTv.setText(buildThresholdText(item.getSensor(), item.getThresholds()));
                    rangeTv.setText(buildTitleText(item.getSensor(), item.getThresholds()));
                    rangeTv.setTextColor(SensorUtils.getSensorV2TextColor(context, item.getSensor().getSensorColor()));
                    rangeActionDescTv.setText(buildActionText(item.getSensor(), item.getThresholds()));

                }

                // Runs outside the sensor check, so the seek bar receives the item's sensor and
                // thresholds even when the sensor is null.
                rangeSeekBar.setSensorData(item.getSensor(), item.getThresholds());

            }
        }

    }


    /**
     * Called only from cards in the detail layout, with the item bound at the time of the click.
     */
    public interface OnInsightClickListener {
        void onInsightClick(InsightItem item);
    }

    /**
     * Inputs for one card: the device, one sensor with its thresholds, and allGreen. bind checks
     * allGreen after the offline test to pick the all-green layout. The class has no setters, so
     * an item's values are fixed once it is built.
     */
    public static final class InsightItem {
        private DeviceV2 device;
        private SensorV2 sensor;
        private Thresholds thresholds;
        private boolean allGreen;

        public InsightItem(DeviceV2 device, SensorV2 sensor, Thresholds thresholds, boolean allGreen) {
            this.device = device;
            this.sensor = sensor;
            this.thresholds = thresholds;
            this.allGreen = allGreen;
        }

        public boolean isAllGreen() {
            return allGreen;
        }

        public DeviceV2 getDevice() {
            return device;
        }

        public SensorV2 getSensor() {
            return sensor;
        }

        public Thresholds getThresholds() {
            return thresholds;
        }
    }

}
