/*
 * Lists devices as alert-menu rows, each showing the device name and how many sensors have alerts
 * enabled. A row's NotificationSettings is found in the map by the device's serial number, so the
 * list and the map must be keyed alike; rows with no matching entry hide the sensor line. A tap
 * passes the device, its settings (which may be null) and the row position to the listener given
 * at construction.
 */
package com.ixlevik.air.devices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.NotificationSettings;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.uhooair.biz.R;

import java.util.List;
import java.util.Map;

public class AlertsMenuAdapter extends RecyclerView.Adapter<AlertsMenuAdapter.AlertsViewHolder> {
    public interface OnAlertItemClickListener {
        void onAlertItemClicked(DeviceV2 device, NotificationSettings settings, int position);
    }
    private List<DeviceV2> devices;
    /**
     * Keyed by device serial number; a missing key means the row shows no sensor count.
     */
    private Map<String, NotificationSettings> notificationSettings;
    private OnAlertItemClickListener listener;

    public static class AlertsViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceNameText;
        public TextView sensorsText;

        public AlertsViewHolder(View view) {
            super(view);

            deviceNameText = view.findViewById(R.id.txt_device);
            sensorsText = view.findViewById(R.id.txt_sensors);
        }
    }

    public AlertsMenuAdapter(List<DeviceV2> devices, Map<String, NotificationSettings> settings, OnAlertItemClickListener listener) {
        super();

        this.devices = devices;
        this.notificationSettings = settings;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final AlertsViewHolder holder, final int position) {
        final DeviceV2 device = devices.get(position);
        final NotificationSettings settings = notificationSettings.get(device.getSerialNumber());
        Context context = holder.deviceNameText.getContext();

        holder.deviceNameText.setText(device.getName());

        if (settings != null) {
            // The label depends on the enabled count: equal to SENSOR_TYPES.length gives the
            // all-sensors text, 1 gives "1 sensor", and e.g. 3 gives "3 sensors".
            int enabledSensors = settings.getEnabledTypes().size();
            String sensorsDisplayText = enabledSensors == NotificationSettings.SENSOR_TYPES.length ?
                    context.getString(R.string.all_sensors) : enabledSensors + " " +
                    (enabledSensors == 1 ? context.getString(R.string.sensor) : context.getString(R.string.sensors));

            holder.sensorsText.setText(sensorsDisplayText);
            holder.sensorsText.setVisibility(View.VISIBLE);

        } else {
            // Hidden explicitly because a recycled holder may still show a count from an earlier
            // device.
            holder.sensorsText.setVisibility(View.GONE);
        }

        // The listener is fixed at construction, so when it is null no row ever gets a click
        // handler.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // settings is null here when the map has no entry for this device's serial
                    // number.
                    listener.onAlertItemClicked(device, settings, position);
                }
            });
        }
    }

    @Override
    public AlertsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlertsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_alerts, parent, false));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
