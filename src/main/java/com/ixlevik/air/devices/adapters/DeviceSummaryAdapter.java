/*
 * Renders one summary card per device held by the shared SummaryState, choosing among offline,
 * loading and sensor-readout layouts. Each bind first hides every optional view, then the branch
 * that applies turns some back on. A stale sync shows the offline state with the SSID. Missing
 * sensor data shows a loading state only for devices created in the last half hour. Otherwise the
 * card shows the virus score, and red and yellow sensors fill numbered slots, red first. Colours
 * are resolved once in the constructor, and unit settings are read from the app's session store on
 * each bind.
 */
package com.ixlevik.air.devices.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.VirusIndex;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.core.floor.SummaryState;
import com.ixlevik.air.util.SensorUtils;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceSummaryAdapter extends RecyclerView.Adapter<DeviceSummaryAdapter.DeviceSummaryViewHolder> {
    public interface DeviceSummaryListener {
        void onDeviceClicked(Device device, int position);
        void onDeviceActionClicked(Device device, int position);
    }

    public static class DeviceSummaryViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup deviceNameGroup;
        public ViewGroup sensorsGroup;
        public TextView statusText;
        public TextView wifiText;
        public TextView virusText;
        public TextView dateText;
        public View calibratingView;
        public View progressView;
        public View offlineView;

        public DeviceSummaryViewHolder(View itemView) {
            super(itemView);

            deviceNameGroup = itemView.findViewById(R.id.view_device_name);
            sensorsGroup = itemView.findViewById(R.id.view_sensors);
            statusText = itemView.findViewById(R.id.txt_status);
            offlineView = itemView.findViewById(R.id.view_offline);
            dateText = itemView.findViewById(R.id.txt_date);
            wifiText = itemView.findViewById(R.id.txt_wifi);
            virusText = itemView.findViewById(R.id.txt_virus);
            calibratingView = itemView.findViewById(R.id.view_calibrating);
            progressView = itemView.findViewById(R.id.progress_nodata);
        }
    }

    /**
     * Fixed order in which sensors are scanned; the slot-hiding loop also walks view_sensor_N ids
     * up to this length.
     */
    private static final Sensor.Type[] sensorTypes = NewSensorData.SENSOR_TYPES;
    /**
     * Held weakly; get() must still return the app both at construction and on each bind, since
     * both dereference it.
     */
    private WeakReference<UhooApp> appRef;
    private SummaryState state;
    private DeviceSummaryListener listener;
    /**
     * Resolved once from the application context so binding does not look colours up per row.
     */
    private int redColor, yellowColor, greenColor, grayColor;

    public DeviceSummaryAdapter(WeakReference<UhooApp> uhooApp, SummaryState state, DeviceSummaryListener listener) {
        this.state = state;
        this.appRef = uhooApp;
        this.listener = listener;

        Context context = uhooApp.get().getApplicationContext();
        this.redColor = SensorUtils.getSensorTextColor(context, Sensor.Color.RED);
        this.yellowColor = SensorUtils.getSensorTextColor(context, Sensor.Color.YELLOW);
        this.greenColor = SensorUtils.getSensorTextColor(context, Sensor.Color.GREEN);
        this.grayColor =  ContextCompat.getColor(context, R.color.textGrayLight);
    }

    /**
     * Looks the id up by name at runtime, so index 2 resolves to the id named view_sensor_2 in the
     * given package; Resources.getIdentifier returns 0 when no such id exists.
     */
    private int getSensorViewId(Context context, String packageName, int index) {
        return context.getResources().getIdentifier("view_sensor_" + index, "id", packageName);
    }

    /**
     * Fills one sensor slot: makes it visible, sets the type's medium icon, and shows the value
     * formatted with the user's settings followed by their unit, in the given colour.
     */
    private void bindSensorView(Context context, Sensor.Type type, View sensorView,
                                float value, int color, NewUserSettings userSettings) {

        sensorView.setVisibility(View.VISIBLE);
        ((ImageView) sensorView.findViewById(R.id.img_sensor)).setImageResource(type.getMediumIconRes(context));
        ((TextView) sensorView.findViewById(R.id.txt_value)).setText(userSettings.formatValue(type, value) +
                userSettings.getUnit(type));
        ((TextView) sensorView.findViewById(R.id.txt_value)).setTextColor(color);
    }

    /**
     * Inflates a fresh name view on each bind and clears the container first, so the group holds
     * only the current device's name however often the holder is rebound.
     */
    private void showDeviceName(Context context, String deviceName, ViewGroup container) {
        TextView textView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.item_summary_device_name, null, false);

        textView.setText(deviceName);
        container.removeAllViews();
        container.addView(textView);
    }

    @Override
    public void onBindViewHolder(DeviceSummaryViewHolder holder, final int position) {
        final Device device = state.getDevices().get(position);
        Context context = holder.deviceNameGroup.getContext();
        String packageName = context.getPackageName();

        showDeviceName(context, device.getDeviceName(), holder.deviceNameGroup);

        NewSensorData sensorData = state.getSensorData().get(device.getSerialNumber());

        // Holders are reused, so every optional view starts hidden and each branch below shows
        // only what it needs.
        holder.statusText.setVisibility(View.GONE);
        holder.offlineView.setVisibility(View.GONE);
        holder.calibratingView.setVisibility(View.GONE);
        holder.sensorsGroup.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.wifiText.setVisibility(View.GONE);
        holder.dateText.setVisibility(View.GONE);
        holder.virusText.setVisibility(View.GONE);

        // A stale sync takes precedence over any sensor data that may exist for the device.
        if (device.isSyncStale()) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(context.getString(R.string.offline).toUpperCase());
            holder.statusText.setTextColor(redColor);
            holder.offlineView.setVisibility(View.VISIBLE);
            holder.wifiText.setVisibility(View.VISIBLE);
            holder.wifiText.setText(device.getSsid());
        } else if (sensorData == null || sensorData.getSerialNumber() == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(calendar.getTimeInMillis() - calendar.getTimeZone().getRawOffset());  // gmt 0
            // The cutoff is 30 minutes before the shifted current time; e.g. at 10:00 in that
            // frame, a device created at 09:45 still counts as loading and one created at 09:15
            // does not.
            calendar.add(Calendar.MINUTE, -30);
            // Older devices without data fall through with every status view hidden, leaving only
            // the name.
            Calendar deviceCreatedAt = device.getCreatedAtCalendar();

            // devices created within the last 30 minutes are shown as loading
            if (!deviceCreatedAt.before(calendar)) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.offlineView.setVisibility(View.VISIBLE);
                holder.dateText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.loading_without_trailing_periods);
                holder.statusText.setTextColor(grayColor);

                holder.dateText.setText(R.string.device_automatic_refresh);
            }
        }  else {
            if (sensorData.getSerialNumber() != null) {
                holder.virusText.setVisibility(View.VISIBLE);
                holder.sensorsGroup.setVisibility(View.VISIBLE);
                // The score picks a level whose colour tints the label's background with SRC_ATOP,
                // which keeps the drawable's shape; the text reads e.g. "7/10 VIRUS".
                VirusIndex.Level virusLevel = VirusIndex.Level.get(sensorData.getVirusScore());
                holder.virusText.setText(sensorData.getVirusScore() + "/10 VIRUS");
                holder.virusText.getBackground().setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(context, virusLevel.colorRes), PorterDuff.Mode.SRC_ATOP));

                // Sensors are grouped by colour level in sensorTypes order; sensors at other
                // levels get no slot.
                List<Sensor.Type> redSensors = new ArrayList<>();
                List<Sensor.Type> yellowSensors = new ArrayList<>();

                Sensor.Color sensorColor;
                for (Sensor.Type type : sensorTypes) {
                    sensorColor = sensorData.getSensor(type).getColorLevel();

                    if (sensorColor == Sensor.Color.RED) {
                        redSensors.add(type);
                    } else if (sensorColor == Sensor.Color.YELLOW) {
                        yellowSensors.add(type);
                    }
                }

                NewUserSettings userSettings = appRef.get().getSessionStore().getUserSettings();

                // With nothing red or yellow, the card shows the good-air status in green and
                // hides the sensor slots instead.
                if (redSensors.isEmpty() && yellowSensors.isEmpty()) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(context.getString(R.string.home_air_quality_good).toUpperCase());
                    holder.statusText.setTextColor(greenColor);
                    holder.sensorsGroup.setVisibility(View.GONE);
                } else {
                    holder.sensorsGroup.setVisibility(View.VISIBLE);
                    // Slots are filled contiguously: with 2 red sensors and 1 yellow, slots 0 and
                    // 1 take the red ones, slot 2 takes the yellow one, and the last loop hides
                    // slots 3 up to sensorTypes.length - 1.
                    for (int i = 0; i < redSensors.size(); i++) {
                        bindSensorView(context, redSensors.get(i), holder.itemView.findViewById(getSensorViewId(context, packageName, i)),
                                sensorData.getSensor(redSensors.get(i)).getValue(), redColor, userSettings);
                    }

                    for (int i = 0; i < yellowSensors.size(); i++) {
                        bindSensorView(context, yellowSensors.get(i), holder.itemView.findViewById(getSensorViewId(context, packageName, redSensors.size() + i)),
                                sensorData.getSensor(yellowSensors.get(i)).getValue(), yellowColor, userSettings);
                    }

                    // Hides slots left over from an earlier bind that showed more sensors.
                    for (int i = redSensors.size() + yellowSensors.size(); i < sensorTypes.length; i++) {
                        holder.sensorsGroup.findViewById(getSensorViewId(context, packageName, i)).setVisibility(View.GONE);
                    }
                }
            }
        }

        // Both handlers capture this bind's device and position; a tap on the calibrating view
        // goes to onDeviceActionClicked instead of the row handler.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeviceClicked(device, position);
                }
            });

            holder.calibratingView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeviceActionClicked(device, position);
                }
            });
        }
    }

    @Override
    public DeviceSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceSummaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_device_summary, parent, false));
    }

    @Override
    public int getItemCount() {
        // Reads the list from SummaryState on each call, so changes there appear only after this
        // adapter is notified.
        return state.getDevices().size();
    }
}
