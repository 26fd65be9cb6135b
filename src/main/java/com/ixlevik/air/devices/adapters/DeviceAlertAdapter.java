/*
 * Shows a list of alert toggles: an optional summary row plus one row per sensor type, each with a
 * name and a switch. Each row is an AlertItem whose type tag is set by the subclass constructor,
 * and bind uses that tag to pick the subclass to cast to and how to draw the icon and switch. A
 * press on a switch is reported to the listener with the item, the switch's new state and the
 * row's current adapter position. The adapter itself never writes an item's enabled flag.
 */
package com.ixlevik.air.devices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.Sensor;
import com.uhooair.biz.R;

import java.util.List;

public class DeviceAlertAdapter extends RecyclerView.Adapter<DeviceAlertAdapter.AlertViewHolder> {
	private List<AlertItem> items;
	private OnAlertChangedListener listener;
	
	public DeviceAlertAdapter(List<AlertItem> items, OnAlertChangedListener listener) {
		this.items = items;
		this.listener = listener;
	}
	
	@Override
	public void onBindViewHolder(AlertViewHolder holder, int position) {
		holder.bind(items.get(position));
	}

	@Override
	public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AlertViewHolder(LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.item_device_alerts, parent, false));
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public static class SummaryAlertItem extends AlertItem {
		/**
		 * True when every sensor alert is on; together with enabled it decides in bind between the
		 * plain and the partial switch look.
		 */
		boolean allEnabled;
		
		public SummaryAlertItem(boolean enabled, boolean allEnabled) {
			super(R.string.all_sensors, enabled);
			type = ItemType.SUMMARY;
			this.allEnabled = allEnabled;
		}
	}
	
	public static class SensorAlertItem extends AlertItem {
		Sensor.Type sensorType;
		
		public SensorAlertItem(Context context, Sensor.Type sensorType, boolean enabled) {
			super(sensorType.getNameRes(context), enabled);
			type = ItemType.SENSOR;
			this.sensorType = sensorType;
		}
		
		public Sensor.Type getSensorType() {
			return sensorType;
		}
	}
	
	public static class AlertItem {
		int nameRes;
		boolean enabled;
		
		protected ItemType type;
		
		public AlertItem(int nameRes, boolean enabled) {
			this.nameRes = nameRes;
			this.enabled = enabled;
		}
		
		public int getNameRes() {
			return nameRes;
		}
		
		public ItemType getType() {
			return type;
		}
		
		public enum ItemType {
			SUMMARY, SENSOR
		}
	}
	
	public interface OnAlertChangedListener {
		void onAlertChanged(AlertItem item, boolean enabled, int position);
	}
	
	public class AlertViewHolder extends RecyclerView.ViewHolder {
		private ImageView iconView;
		private TextView sensorNameView;
		private Switch enableSwitch;
		
		public AlertViewHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.img_icon);
			sensorNameView = itemView.findViewById(R.id.txt_sensor);
			enableSwitch = itemView.findViewById(R.id.switch_enable);
		}
		
		public void bind(AlertItem item) {
			sensorNameView.setText(item.nameRes);
			enableSwitch.setChecked(item.enabled);
			// Holders are reused, so both branches set the icon visibility and both switch
			// drawables on every bind; otherwise a row could keep the partial look or hidden icon
			// of the item it showed before.
			if (item.type == AlertItem.ItemType.SUMMARY) {
				SummaryAlertItem summaryItem = (SummaryAlertItem)item;
				// INVISIBLE rather than GONE keeps the icon's space in the layout.
				iconView.setVisibility(View.INVISIBLE);
				// Partial drawables appear only when the summary is on but not every sensor is:
				// enabled=true, allEnabled=false gives partial, while enabled=false or
				// allEnabled=true gives the plain look.
				if (summaryItem.allEnabled || !summaryItem.enabled) {
					enableSwitch.setThumbResource(R.drawable.switch_thumb);
					enableSwitch.setTrackResource(R.drawable.switch_track);
				} else {
					enableSwitch.setThumbResource(R.drawable.switch_thumb_partial);
					enableSwitch.setTrackResource(R.drawable.switch_track_partial);
				}
			} else {
				SensorAlertItem sensorItem = (SensorAlertItem)item;
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(sensorItem.sensorType.getIconRes(iconView.getContext()));
				enableSwitch.setThumbResource(R.drawable.switch_thumb);
				enableSwitch.setTrackResource(R.drawable.switch_track);
			}
			
			if (listener != null) {
				enableSwitch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getAdapterPosition is read at click time rather than captured at bind,
						// so the reported position follows later inserts or removals.
						listener.onAlertChanged(item, enableSwitch.isChecked(), getAdapterPosition());
					}
				});
			}
		}
	}
}
