/*
 * Shows contractor devices as rows with a name and a status label, and reports a tapped row's
 * device to a ContractorActionListener. The adapter keeps the context, the list and the listener.
 * The non-static view holder reads them through the enclosing instance when binding, so each
 * holder belongs to the adapter that created it. Rows are inflated through view binding with the
 * adapter's own context rather than the parent's.
 */
package com.ixlevik.air.devices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.ContractorDevice;
import com.ixlevik.air.databinding.PartnerDeviceBinding;
import com.uhooair.biz.R;

import java.util.List;

public final class ContractorDeviceAdapter extends RecyclerView.Adapter<ContractorDeviceAdapter.ContractorViewHolder> {
   private Context context;
   private List<ContractorDevice> contractorDevices;
   private ContractorActionListener listener;

   public ContractorDeviceAdapter(Context context, List<ContractorDevice> dataList, ContractorActionListener listener) {
      super();
      this.context = context;
      this.contractorDevices = dataList;
      this.listener = listener;
   }

   @Override
   public void onBindViewHolder(ContractorViewHolder holder, int position) {
      holder.bind(this.contractorDevices.get(position));
   }

   @Override
   public int getItemCount() {
      return this.contractorDevices.size();
   }

   @Override
   public ContractorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      PartnerDeviceBinding binding = PartnerDeviceBinding.inflate(LayoutInflater.from(this.context), parent, false);
      return new ContractorViewHolder(binding);
   }

   public interface ContractorActionListener {
      void onContractorSelected(ContractorDevice device);
   }

   public final class ContractorViewHolder extends RecyclerView.ViewHolder {
      private PartnerDeviceBinding binding;

      public ContractorViewHolder(PartnerDeviceBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public final void bind(final ContractorDevice item) {
         String statusText;
         // PENDING and TERMINATED map to localized labels; any other status, ACTIVE included,
         // falls to "--".
         switch(item.getDeviceStatus()) {
            case PENDING:
               statusText = ContractorDeviceAdapter.this.context.getString(R.string.pending_label);
               break;
            case TERMINATED:
               statusText = ContractorDeviceAdapter.this.context.getString(R.string.terminated);
               break;
            default:
               statusText = "--";
         }

         TextView textView = this.binding.txtDeviceName;
         textView.setText(item.getDeviceName());
         textView = this.binding.txtDeviceStatus;
         textView.setText(statusText);
         textView = this.binding.txtDeviceStatus;
         int visibility;
         // ACTIVE rows hide the status label, so "--" is visible only for a status that is neither
         // ACTIVE, PENDING nor TERMINATED.
         if (item.getDeviceStatus() == ContractorDevice.DeviceStatus.ACTIVE) {
            visibility = View.GONE;
         } else {
            visibility = View.VISIBLE;
         }

         textView.setVisibility(visibility);
         // The handler is replaced on every bind so a recycled row reports the item it now shows;
         // the adapter calls the listener directly, so a non-null listener must be supplied.
         this.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               ContractorDeviceAdapter.this.listener.onContractorSelected(item);
            }
         });
      }
   }
}
