/*
 * Binds each Aura device in a caller-supplied list to an inflated row that shows its upper-cased
 * MAC address and a status indicator chosen from its setup status. The adapter reads the caller's
 * list live, so item count and contents reflect that list at bind time. A row's fix button is
 * hidden when the context is SetupDeviceActivity; otherwise a tap passes the row's device to the
 * optional click listener.
 */
package com.ixlevik.air.ui.setup.aura.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.databinding.ImportDeviceItemBinding;
import com.ixlevik.air.ui.aura.setup.error.ConfigErrorMessages;
import com.uhooair.biz.R;

import java.util.List;
import java.util.Locale;

/**
 * Adapter listing Aura devices together with their setup status
 */

public final class ImportDeviceAdapter extends RecyclerView.Adapter<ImportDeviceAdapter.DeviceViewHolder> {

    /**
     * Held by reference. getItemCount and onBindViewHolder read it directly, so the owner must
     * notify the adapter after changing it.
     */
    private final List<AuraDevice> dataList;
    /**
     * Used to inflate rows. In bind it also decides whether the fix button is shown and resolves
     * error messages.
     */
    private final Context context;
    /**
     * May be null, in which case fix-button taps are ignored.
     */
    private final OnDeviceClickListener listener;

    public ImportDeviceAdapter(Context context, List<AuraDevice> list) {
        // Delegates with a null listener, so rows built this way have a fix button that does
        // nothing when tapped.
        this(context, list, null);
    }

    public ImportDeviceAdapter(Context context, List<AuraDevice> list, OnDeviceClickListener listener) {
        this.context = context;
        dataList = list;
        this.listener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attaching because RecyclerView adds the row to the parent itself.
        ImportDeviceItemBinding binding = ImportDeviceItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new DeviceViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        holder.bind(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface OnDeviceClickListener {
        void onFixClick(AuraDevice device);
    }

    public final class DeviceViewHolder extends RecyclerView.ViewHolder {
        private ImportDeviceItemBinding binding;

        public DeviceViewHolder(ImportDeviceItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final void bind(final AuraDevice device) {
            // Mac address
            binding.macAddressTv.setText(device.getMacAddress() == null
                    ? "-"
                    : device.getMacAddress().toUpperCase(Locale.getDefault()));
            // in case the view has been used by another call then reset all views visibility again
            binding.macAddressImg.setVisibility(View.GONE);
            binding.macAddressProgress.setVisibility(View.GONE);
            binding.offlineImg.setVisibility(View.GONE);
            binding.macAddressErrorTv.setVisibility(View.GONE);
            // Hidden when the adapter was built with a SetupDeviceActivity context, and shown for
            // any other context, such as SetupErrorActivity.
            binding.fixIssueBtn.setVisibility(context instanceof SetupDeviceActivity ? View.GONE : View.VISIBLE);

            final AuraDevice.SetupStatus status = device.getSetupStatus();
            // Both error statuses share one branch that shows the error icon plus a message from
            // ConfigErrorMessages. Statuses reaching default keep every indicator hidden after the
            // reset above.
            switch (status) {
                case IN_PROGRESS:
                    binding.macAddressProgress.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    binding.macAddressImg.setVisibility(View.VISIBLE);
                    binding.macAddressImg.setImageResource(R.drawable.ic_check);
                    break;
                case WITH_ERROR_FROM_CONFIG:
                case WITH_ERROR_WIFI_UNAVAILABLE:
                    binding.macAddressImg.setVisibility(View.VISIBLE);
                    binding.macAddressImg.setImageResource(R.drawable.ic_mac_error);
                    binding.macAddressErrorTv.setVisibility(View.VISIBLE);
                    binding.macAddressErrorTv.setText(
                            ConfigErrorMessages.Companion.getErrorMessage(context, device)
                    );
                    break;
                default:
                    break;
            }
            // A fresh listener is set on each bind, so a recycled row reports the device it now
            // shows rather than the one it showed before.
            binding.fixIssueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFixClick(device);
                    }
                }
            });
        }
    }
}
