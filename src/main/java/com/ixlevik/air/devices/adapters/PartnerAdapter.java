/*
 * Lists partner contractors with name, email and a status label, and opens a partner's detail
 * screen through the owning activity when its row is tapped. The activity also serves as the
 * Context for inflating rows and reading strings. The static getContext and getActivity accessors
 * let the inner view holder reach those adapter fields.
 */
package com.ixlevik.air.devices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.Contractor;
import com.ixlevik.air.app.screens.device.DeviceShareActivityKotlin;
import com.uhooair.biz.R;

import java.util.List;

public final class PartnerAdapter extends RecyclerView.Adapter<PartnerAdapter.PartnerViewHolder> {

    private final DeviceShareActivityKotlin activity;
    private Context  context;
    private List<Contractor>  contractors;

    public PartnerAdapter(DeviceShareActivityKotlin activity, List<Contractor> dataList) {
        this.activity = activity;
        this.contractors = dataList;
        this.context = activity;
    }


    @Override
    public PartnerAdapter.PartnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(this.context).inflate(R.layout.item_device_share_partner, parent, false);
        return new PartnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartnerAdapter.PartnerViewHolder holder, int position) {
        holder.bind(this.contractors.get(position));
    }

    @Override
    public int getItemCount() {
        return this.contractors.size();
    }

    public final class PartnerViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        public PartnerViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }

        public final void bind(final Contractor contractor) {
            String statusText;
            // Views are looked up on every bind rather than stored in the holder.
            TextView emailTv = (TextView) this.rootView.findViewById(R.id.txt_partner_email);
            TextView nameTv = (TextView) this.rootView.findViewById(R.id.txt_partner_name);
            TextView statusTv = (TextView) this.rootView.findViewById(R.id.txt_partner_status);

            // Status codes map as follows: 0 gives the pending label, 2 gives the terminated
            // label, and any other value gives the -- placeholder, which hides the label.
            int i = contractor.getDeviceStatus();
            if (i != 0) {
                statusText = i != 2 ? "--" : getContext(PartnerAdapter.this).getString(R.string.terminated);
            }
            else {
                statusText = getContext(PartnerAdapter.this).getString(R.string.pending_label);
            }

            nameTv.setText(contractor.getName());
            emailTv.setText(contractor.getEmail());
            statusTv.setText(statusText);
            // 8 and 0 are View.GONE and View.VISIBLE; GONE frees the label's space when there is
            // no status to show.
            statusTv.setVisibility("--".equals(statusText) ? 8 : 0);
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The handler captures this bind's contractor, so a recycled row opens
                    // whichever partner it shows now.
                    getActivity(PartnerAdapter.this).openPartnerDetails(contractor);
                }
            });
        }
    }
    public static final Context getContext(PartnerAdapter adapter) {
        return adapter.context;
    }

    public static final DeviceShareActivityKotlin getActivity(PartnerAdapter adapter) {
        return adapter.activity;
    }
}
