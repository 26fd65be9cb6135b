/*
 * Lists shared users as a single-choice list and shows a check mark on the chosen row. The adapter
 * keeps the selection as selectedPosition (-1 for none) plus the holder showing that check, so a
 * new pick can hide the old check directly without rebinding. Each new pick is reported to the
 * listener.
 */
package com.ixlevik.air.devices.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.SharedToFromDevice;
import com.uhooair.biz.R;

import java.util.List;

public class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.TransferViewHolder> {
	private List<SharedToFromDevice> items;
	/**
	 * Stays -1 until the first pick, and getSelectedPosition returns it as is.
	 */
	private int selectedPosition = -1;
	/**
	 * Takes the prior selection on each new pick; for example, picking row 3 after row 1 leaves
	 * previous at 1 and selected at 3.
	 */
	private int previousPosition = -1;
	private TransferViewHolder selectedHolder;
	
	private OnTransferSelectListener listener;
	
	public TransferAdapter(List<SharedToFromDevice> items, OnTransferSelectListener listener) {
		this.items = items;
		this.listener = listener;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public void onBindViewHolder(TransferViewHolder holder, int position) {
		holder.bind(items.get(position), position);
	}
	
	@Override
	public TransferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TransferViewHolder(LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.item_device_transfer, parent, false));
	}
	
	public interface OnTransferSelectListener {
		void onTransferSelected(SharedToFromDevice transfer, int position);
	}
	
	public class TransferViewHolder extends RecyclerView.ViewHolder {
		public ImageView checkIcon;
		public TextView nameView, emailView, errorView;
		
		public TransferViewHolder(View itemView) {
			super(itemView);
			
			checkIcon = itemView.findViewById(R.id.img_check);
			nameView = itemView.findViewById(R.id.txt_name);
			emailView = itemView.findViewById(R.id.txt_email);
			errorView = itemView.findViewById(R.id.txt_error);
		}
		
		public void bind(SharedToFromDevice item, int position) {
			// A missing last name shows the email with error text instead of a full name.
			if (item.getLastName() != null) {
				nameView.setText(item.getGivenName() + " " + item.getLastName());
				emailView.setText(item.getEmail());
				nameView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			} else {
				emailView.setText(item.getEmail());
				errorView.setVisibility(View.VISIBLE);
				nameView.setVisibility(View.GONE);
			}
			
			checkIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
			// After a rebind, the holder bound at the selected position becomes
			// selectedHolder, so a later pick can hide its check.
			if (selectedPosition == position) {
				selectedHolder = this;
			} else if (selectedHolder == this) {
				selectedHolder = null;
			}
			
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row that is already checked does nothing, so a pick can be
					// changed but not cleared.
					if (checkIcon.getVisibility() != View.VISIBLE) {
						checkIcon.setVisibility(View.VISIBLE);
						previousPosition = selectedPosition;
						selectedPosition = position;
						
						// Only a different holder's check is hidden. If the old row was rebound at
						// another position, bind has already cleared selectedHolder, so there is
						// nothing to hide.
						if (selectedHolder != null && selectedHolder != TransferViewHolder.this) {
							selectedHolder.checkIcon.setVisibility(View.GONE);
						}
						selectedHolder = TransferViewHolder.this;
						
						if (listener != null) {
							// position is the one captured at bind, the same value
							// selectedPosition now holds.
							listener.onTransferSelected(item, position);
						}
					}
				}
			});
		}
	}
}
