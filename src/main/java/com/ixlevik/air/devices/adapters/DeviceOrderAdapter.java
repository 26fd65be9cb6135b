/*
 * Lists devices by name in rows that each carry a grab handle. Pressing a handle asks the
 * adapter's touchHelper field, if set, to start dragging that row's holder.
 */
package com.ixlevik.air.devices.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.ixlevik.air.api.model.Device;
import com.uhooair.biz.R;

import java.util.List;

public class DeviceOrderAdapter extends RecyclerView.Adapter<DeviceOrderAdapter.OrderViewHolder> {
	/**
	 * The list is held by reference, so changes to it show only after the adapter is notified.
	 */
	private List<Device> devices;
	private DragListener listener;
	private ItemTouchHelper touchHelper;
	
	public DeviceOrderAdapter(List<Device> devices, DragListener listener) {
		this.devices = devices;
		this.listener = listener;
	}
	
	@Override
	public void onBindViewHolder(final OrderViewHolder holder, int position) {
		Device device = devices.get(position);
		
		holder.nameView.setText(device.getDeviceName());
		// A new listener is set on each bind so the holder passed to startDrag is the one now
		// showing this row.
		holder.grabView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger-down event starts a drag; move and up events pass straight
				// through.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					ItemTouchHelper helper = touchHelper;
					// No touch helper is attached to this list, so a press starts no drag.
					if (helper != null) {
						helper.startDrag(holder);
					}
				}
				// Returning false leaves the event unconsumed, so it continues to the view's other
				// touch handling.
				return false;
			}
		});
	}
	
	@Override
	public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new OrderViewHolder(LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.item_device_order, parent, false));
	}
	
	@Override
	public int getItemCount() {
		return devices.size();
	}
	
	public interface DragListener {
	
	}
	
	public static class OrderViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public View grabView;
		
		public OrderViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.txt_name);
			grabView = itemView.findViewById(R.id.img_grab);
		}
		
	}
}
