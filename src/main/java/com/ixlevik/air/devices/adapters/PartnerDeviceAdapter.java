/*
 * Lists devices that can be added to a partner, each row showing the device name and either a
 * checkbox or a status label. Devices whose MAC address is already in partnerDevicesMac show the
 * status label and ignore taps. The others show a checkbox drawn from their item's checked flag,
 * and a tap hands the item to the owning activity's toggleDeviceSelection. The activity decides
 * how the flag changes and when rows refresh; the adapter itself only reads the flag.
 */
package com.ixlevik.air.devices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.ui.partner.PartnerAddDeviceActivity;
import com.uhooair.biz.R;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Adapter of devices list to add to Partner screen
 */
public final class PartnerDeviceAdapter extends RecyclerView.Adapter<PartnerDeviceAdapter.PartnerDeviceViewHolder> {

    private final PartnerAddDeviceActivity activity;
    /**
     * The activity's application context, used to inflate rows.
     */
    private final Context context;
    /**
     * MAC addresses of devices already linked; List.contains checks it on every bind and tap, so
     * each lookup is linear in its size.
     */
    private final List<String> partnerDevicesMac;
    private final List<PartnerDeviceItem> dataList;

    public PartnerDeviceAdapter(PartnerAddDeviceActivity partnerAddDeviceActivity, List<String> partnerDevicesMac, List<PartnerDeviceItem> dataList) {
        this.activity = partnerAddDeviceActivity;
        this.partnerDevicesMac = partnerDevicesMac;
        this.dataList = dataList;
        context = partnerAddDeviceActivity.getApplicationContext();
    }

    @Override
    public void onBindViewHolder(PartnerDeviceViewHolder viewHolder, int position) {
        viewHolder.bind(dataList.get(position));
    }

    @Override
    public PartnerDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_partner_add_device, parent, false);
        return new PartnerDeviceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Device item with checked state
     */
    public static final class PartnerDeviceItem {
        private final Device device;

        public PartnerDeviceItem(Device device, boolean checked) {
            this.device = device;
            this.checked = checked;
        }

        public Device getDevice() {
            return this.device;
        }
        /**
         * Selection flag read when the checkbox is bound and changed through setChecked.
         */
        private boolean checked;

        /**
         * Defaulting constructor: when the bit with value 2 is set in i, checked is forced to
         * false. E.g. i = 2 gives false whatever z is, while i = 0 keeps z. The marker argument is
         * not read.
         */
        public PartnerDeviceItem(Device device, boolean z, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this(device, (i & 2) != 0 ? false : z);
        }

        public boolean isChecked() {
            return this.checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * A VH helper to display device information
     */
    public final class PartnerDeviceViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;

        public PartnerDeviceViewHolder(View view) {
            super(view);
            this.rootView = view;
        }

        /**
         * Views are looked up on every bind rather than cached in the holder.
         */
        public void bind(final PartnerDeviceItem item) {
            TextView deviceNameTv = rootView.findViewById(R.id.txt_device);
            TextView statusTv = rootView.findViewById(R.id.txt_status);
            ImageView checkImg = rootView.findViewById(R.id.img_check);
            deviceNameTv.setText(item.getDevice().getName());
            // Both visibilities are set in each branch so a recycled row does not keep the other
            // state.
            if (partnerDevicesMac.contains(item.getDevice().getMacAddress())) {
                checkImg.setVisibility(View.GONE);
                statusTv.setVisibility(View.VISIBLE);
            } else {
                checkImg.setVisibility(View.VISIBLE);
                statusTv.setVisibility(View.GONE);
            }
            checkImg.setImageResource(item.isChecked() ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Membership is checked again at tap time, so a device added to the list after
                    // binding also ignores taps.
                    if (!partnerDevicesMac.contains(item.getDevice().getMacAddress())) {
                        activity.toggleDeviceSelection(item);
                    }
                }
            });
        }
    }
}
