/*
 * Lists the people a device is shared with; swiping a row left slides its content aside to reveal
 * a delete button behind it. The adapter remembers the last opened row in openedHolder and
 * openedEmail, and opening a different row first closes that one. Swipe, drag, tap and release
 * gestures arrive through SwipeTouchListener callbacks, which move the content and the delete
 * panel together by translationX. Delete clicks and taps go to ShareActionListener with the
 * position captured at bind.
 */
package com.ixlevik.air.devices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.transmit.Logger;
import com.ixlevik.air.api.model.SharedToFromDevice;
import com.ixlevik.air.util.SwipeTouchListener;
import com.uhooair.biz.R;

import java.util.List;

public class DeviceShareAdapter extends RecyclerView.Adapter<DeviceShareAdapter.ShareViewHolder> {
	private List<SharedToFromDevice> shares;
	private ShareActionListener listener;
	private String openedEmail;
	private ShareViewHolder openedHolder;
	
	/**
	 * Pixel width of the delete panel: how far the content slides left when open, and where the
	 * panel rests, off to the right, when closed.
	 */
	private int deleteWidth;
	
	public DeviceShareAdapter(Context context, List<SharedToFromDevice> shares, ShareActionListener listener) {
		this.shares = shares;
		this.listener = listener;
		
		deleteWidth = context.getResources().getDimensionPixelSize(R.dimen.device_share_delete_width);
	}
	
	
	@Override
	public void onBindViewHolder(ShareViewHolder holder, int position) {
		holder.bind(shares.get(position), position);
	}
	
	@Override
	public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ShareViewHolder(LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.item_device_share, parent, false));
	}
	
	public void setItemOpen(String email, ShareViewHolder holder, boolean open) {
		try {
			
			// A zero width leaves nothing to reveal, so opening and closing do nothing.
			if (deleteWidth == 0)
				return;
	
			if (open) {
				// Opening a different row first closes the previously opened one; reopening the
				// same holder skips that step.
				if (holder != openedHolder) {
					setItemOpen(null, openedHolder, false);
				}
		
				openedEmail = email;
				openedHolder = holder;
		
				holder.contentView.setTranslationX(-deleteWidth);
				holder.deleteView.setTranslationX(0);
			} else {
		
				holder.contentView.setTranslationX(0);
				holder.deleteView.setTranslationX(deleteWidth);
			}
		}catch (Exception e){
		 Logger.e(e);
		}
	}
	@Override
	public int getItemCount() {
		return shares.size();
	}
	
	public interface ShareActionListener {
		void onItemSwiped(SharedToFromDevice share, int position);
		
		void onDeleteClick(SharedToFromDevice share, int position);
	}
	
	public class ShareViewHolder extends RecyclerView.ViewHolder {
		public View contentView;
		
		public View deleteView, deleteButton;
		public TextView nameView, emailView;
		public View errorView;
		
		public ShareViewHolder(View itemView) {
			super(itemView);
			
			contentView = itemView.findViewById(R.id.view_item);
			
			deleteView = itemView.findViewById(R.id.view_delete);
			deleteButton = itemView.findViewById(R.id.btn_delete);
			
			nameView = itemView.findViewById(R.id.txt_name);
			emailView = itemView.findViewById(R.id.txt_email);
			errorView = itemView.findViewById(R.id.txt_error);
		}
		
		public void bind(SharedToFromDevice share, int position) {
			// Whether a last name is present decides the layout: with one, the full name shows and
			// the error text hides; without one, only the email and the error text show.
			if (share.getLastName() != null) {
				nameView.setText(share.getGivenName() + " " + share.getLastName());
				emailView.setText(share.getEmail());
				nameView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			} else {
				emailView.setText(share.getEmail());
				nameView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}
			
			if (listener != null) {
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onDeleteClick(share, position);
					}
				});
				
				itemView.setOnTouchListener(new SwipeTouchListener(nameView.getContext()) {
					@Override
					public void onSwipeLeft() {
						setItemOpen(share.getEmail(), ShareViewHolder.this, true);
					}
					
					@Override
					public void onSwipeRight() {
						setItemOpen(share.getEmail(), ShareViewHolder.this, false);
					}
					
					@Override
					public void onScrolled(float directionX, float directionY) {
						// Drag deltas move both views by the same amount, keeping the panel
						// against the content's right edge.
						contentView.setTranslationX(contentView.getTranslationX() + directionX);
						deleteView.setTranslationX(deleteView.getTranslationX() + directionX);
						
						// Dragging past either end snaps the row: a panel left of its open spot
						// opens it, and content right of zero closes it.
						if (deleteView.getTranslationX() < 0) {
							setItemOpen(share.getEmail(), ShareViewHolder.this, true);
						} else if (contentView.getTranslationX() > 0) {
							setItemOpen(share.getEmail(), ShareViewHolder.this, false);
						}
					}
					
					@Override
					public void onTap() {
						itemView.performClick();
						// A tap first closes whichever row is open, not necessarily this one, then
						// reports this share and its bound position through onItemSwiped.
						setItemOpen(openedEmail, openedHolder, false);
						listener.onItemSwiped(share, position);
					}
					
					@Override
					public void onTouchRelease() {
						// snap open or closed depending on how far the row was dragged
						if (deleteView.getTranslationX() < deleteWidth / 2) {
							// With deleteWidth 200 the midpoint is 100: a panel released at 60
							// opens, one at 150 closes, and one at exactly 100 stays put. Integer
							// division rounds odd widths down, so 201 also gives 100.
							setItemOpen(share.getEmail(), ShareViewHolder.this, true);
						} else if (deleteView.getTranslationX() > deleteWidth / 2) {
							setItemOpen(share.getEmail(), ShareViewHolder.this, false);
						}
					}
				});
			}
		}
	}
}
