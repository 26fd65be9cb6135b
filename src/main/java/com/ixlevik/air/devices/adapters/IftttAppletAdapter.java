/*
 * Shows IFTTT applets as cards with the partner service's name, color and icon, the applet's
 * enabled-user count and an on/off switch. Binding picks which of the applet's services to display
 * and maps the applet's status onto the switch. A switch tap either reports a toggle or, for
 * applets not yet set up, reverts the switch and acts as a tap on the whole card, which reports a
 * click to the listener.
 */
package com.ixlevik.air.devices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.transmit.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ifttt.Applet;
import com.ifttt.Service;
import com.uhooair.biz.R;

import java.util.List;

public class IftttAppletAdapter extends RecyclerView.Adapter<IftttAppletAdapter.AppletViewHolder> {
	private List<Applet> applets;
	private Context context;
	private OnAppletClickListener listener;
	
	public IftttAppletAdapter(Context context, List<Applet> applets, OnAppletClickListener listener) {
		this.context = context;
		this.applets = applets;
		this.listener = listener;
	}
	
	@Override
	public void onBindViewHolder(AppletViewHolder holder, int position) {
		final Applet applet = applets.get(position);
		Service service = null;
		// Uses the first service not named uhoo in any letter case, and the first service if every
		// one is uhoo. For example, [uhoo, Nest] shows Nest, and [UHOO] shows UHOO.
		for (Service iService : applet.services) {
			if (!iService.name.equalsIgnoreCase("uhoo")) {
				service = iService;
				break;
			}
		}
		
		if (service == null) {
			service = applet.services.get(0);
		}
		
		final Service finalService = service;
		holder.nameView.setText(applet.name);
		holder.serviceView.setText(finalService.name);
		holder.usersView.setText(String.valueOf(applet.enabledCount));
		holder.cardView.setBackgroundColor(finalService.brandColor);
		
		RequestOptions options = new RequestOptions();
		// ALL caches both the downloaded icon and its resized version, so rebinding a row doesn't
		// fetch it again.
		options.diskCacheStrategy(DiskCacheStrategy.ALL);
		Glide
				.with(context)
				.load(finalService.colorIconUrl)
				.apply(options)
				.into(holder.serviceIcon);
		
		// Unknown and never_enabled both show off; any other status shows on only when it is
		// enabled.
		if (applet.status == Applet.Status.unknown ||
				applet.status == Applet.Status.never_enabled) {
			holder.enableSwitch.setChecked(false);
		} else {
			holder.enableSwitch.setChecked(applet.status == Applet.Status.enabled);
		}
		
		if (listener != null) {
			holder.enableSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.i(this, "switch");
					// By click time the switch has already flipped. For applets never enabled it
					// is flipped back and the row's click handler runs instead, so onAppletClicked
					// is sent rather than a toggle.
					if (applet.status == Applet.Status.unknown ||
							applet.status == Applet.Status.never_enabled) {
						holder.enableSwitch.setChecked(!holder.enableSwitch.isChecked());
						holder.itemView.performClick();
					} else {
						// isChecked already holds the state the user chose; position is the one
						// captured at bind.
						listener.onAppletToggled(applet, position, holder.enableSwitch.isChecked());
					}
				}
			});
		}
		
		if (listener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAppletClicked(applet, position);
				}
			});
		}
	}
	
	@Override
	public AppletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AppletViewHolder(
				LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_integrate_ifttt_applet, parent, false)
		);
	}
	
	@Override
	public int getItemCount() {
		return applets.size();
	}
	
	public interface OnAppletClickListener {
		void onAppletClicked(Applet applet, int position);
		
		void onAppletToggled(Applet applet, int position, boolean enabled);
	}
	
	public static class AppletViewHolder extends RecyclerView.ViewHolder {
		public View cardView;
		public TextView nameView, usersView, serviceView;
		public ImageView serviceIcon;
		public SwitchCompat enableSwitch;
		
		public AppletViewHolder(View itemView) {
			super(itemView);
			
			cardView = itemView.findViewById(R.id.view_card);
			nameView = itemView.findViewById(R.id.txt_name);
			usersView = itemView.findViewById(R.id.txt_users);
			serviceView = itemView.findViewById(R.id.txt_service);
			serviceIcon = itemView.findViewById(R.id.img_service);
			enableSwitch = itemView.findViewById(R.id.switch_enable);
		}
	}
}
