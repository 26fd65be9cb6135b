/*
 * Fills a RecyclerView with AuraDevice rows from a list it keeps by reference. Each row shows the
 * upper-cased MAC address plus a description and action button that depend on the status. NEW,
 * REGISTERED and PENDING rows also get a checkbox, checked when the session store's cached device
 * list holds a device with the same serial number. Row taps report selection toggles to the
 * listener, and the action button asks for a transfer or for more information; the adapter itself
 * never changes the list or the selection cache.
 */
package com.ixlevik.air.ui.setup.aura.scanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.databinding.ScannerItemBindingBase;
import com.uhooair.biz.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ScannerAdapter extends RecyclerView.Adapter<ScannerAdapter.ScannerViewHolder>
{
  private final Context context;
  /**
   * Source of the session store whose cached selection decides each checkbox.
   */
  private final UhooApp uhooApp;
  private final ScannerAdapter.ScannerAdapterListener listener;
  /**
   * Stored as given, not copied; getItemCount and onBindViewHolder read it directly.
   */
  private final List<AuraDevice> dataList;

  @Override
  public ScannerAdapter.ScannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    // Passing false for attachToParent leaves adding the row view to the RecyclerView.
    ScannerItemBindingBase binding = ScannerItemBindingBase.inflate(LayoutInflater.from(this.context), parent, false);
    Intrinsics.checkNotNullExpressionValue(binding, "ItemScannerListBinding\n \u2026(context), parent, false)");
    return new ScannerAdapter.ScannerViewHolder(binding);
  }

  @Override
  public int getItemCount() {
    return this.dataList.size();
  }

  @Override
  public void onBindViewHolder(ScannerAdapter.ScannerViewHolder holder, int position) {
    Intrinsics.checkNotNullParameter(holder, "holder");
    holder.bind(this.dataList.get(position));
  }

  public ScannerAdapter(Context context, UhooApp uhooApp, ScannerAdapter.ScannerAdapterListener listener, List<AuraDevice> dataList) {
    super();
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(uhooApp, "uhooApp");
    Intrinsics.checkNotNullParameter(listener, "listener");
    Intrinsics.checkNotNullParameter(dataList, "dataList");
    this.context = context;
    this.uhooApp = uhooApp;
    this.listener = listener;
    this.dataList = dataList;
  }

  public final class ScannerViewHolder extends RecyclerView.ViewHolder {
    private ScannerItemBindingBase binding;

    /**
     * Runs for each bound position, including recycled rows, so each branch sets the visibility,
     * text and color it relies on. Statuses without a case in the switch leave the description and
     * button as the previous bind left them.
     */
    public final void bind(final AuraDevice item) {
      Intrinsics.checkNotNullParameter(item, "item");
      TextView textView = this.binding.macAddressText;
      Intrinsics.checkNotNullExpressionValue(textView, "binding.macAddressTv");
      String macAddress = item.getMacAddress();
      // A lowercase address is upper-cased using the device's default locale, and a null address
      // is shown as a dash.
      if (macAddress != null) {
          Locale locale = Locale.getDefault();
          Intrinsics.checkNotNullExpressionValue(locale, "Locale.getDefault()");
          macAddress = macAddress.toUpperCase(locale);
          Intrinsics.checkNotNullExpressionValue(macAddress, "(this as java.lang.String).toUpperCase(locale)");
      }

      if (macAddress == null) {
          macAddress = "-";
      }

      textView.setText(macAddress);
      switch(item.getStatusCodeEnum()) {
        // Pending devices show no description and a transfer button whose label is the transfer
        // string followed by three dots.
        case PENDING:
          textView = this.binding.descText;
          Intrinsics.checkNotNullExpressionValue(textView, "binding.descTv");
          textView.setVisibility(View.GONE);
          this.binding.descText.setTextColor(ContextCompat.getColor(ScannerAdapter.this.context, R.color.textGray));
          Button transferButton = this.binding.actionButton;
          Intrinsics.checkNotNullExpressionValue(transferButton, "binding.actionBtn");
          transferButton.setVisibility(View.VISIBLE);
          String transferLabel = ScannerAdapter.this.context.getString(R.string.transfer_label) + "...";
          transferButton = this.binding.actionButton;
          Intrinsics.checkNotNullExpressionValue(transferButton, "binding.actionBtn");
          transferButton.setText(transferLabel);
          break;
        // Devices linked to an email show that address in red text, together with a more-info
        // button.
        case LINKED_TO_EMAIL:
          textView = this.binding.descText;
          Intrinsics.checkNotNullExpressionValue(textView, "binding.descTv");
          textView.setVisibility(View.VISIBLE);
          textView = this.binding.descText;
          Intrinsics.checkNotNullExpressionValue(textView, "binding.descTv");
          textView.setText(ScannerAdapter.this.context.getString(R.string.scan_desc_linked_to_email, item.getEmail()));
          this.binding.descText.setTextColor(ContextCompat.getColor(ScannerAdapter.this.context, R.color.levelRedText));
          Button emailButton = this.binding.actionButton;
          Intrinsics.checkNotNullExpressionValue(emailButton, "binding.actionBtn");
          emailButton.setVisibility(View.VISIBLE);
          emailButton = this.binding.actionButton;
          Intrinsics.checkNotNullExpressionValue(emailButton, "binding.actionBtn");
          Context emailContext = ScannerAdapter.this.context;
          emailButton.setText(emailContext.getString(R.string.more_info));
          break;
        // Uses the same red layout as the email case, with a fixed message about another account.
        case LINKED_TO_ACCOUNT:
          textView = this.binding.descText;
          Intrinsics.checkNotNullExpressionValue(textView, "binding.descTv");
          textView.setVisibility(View.VISIBLE);
          textView = this.binding.descText;
          Intrinsics.checkNotNullExpressionValue(textView, "binding.descTv");
          textView.setText(ScannerAdapter.this.context.getString(R.string.scan_desc_linked_to_other_account));
          this.binding.descText.setTextColor(ContextCompat.getColor(ScannerAdapter.this.context, R.color.levelRedText));
          Button accountButton = this.binding.actionButton;
          Intrinsics.checkNotNullExpressionValue(accountButton, "binding. actionBtn");
          accountButton.setVisibility(View.VISIBLE);
          accountButton = this.binding.actionButton;
          Intrinsics.checkNotNullExpressionValue(accountButton, "binding. actionBtn");
          accountButton.setText(ScannerAdapter.this.context.getString(R.string.more_info));
          break;
        // Uses the same red layout again, for a device registered to another account.
        case REGISTERED_TO_ACCOUNT:
          textView = this.binding.descText;
          Intrinsics.checkNotNullExpressionValue(textView, "binding.descTv");
          textView.setVisibility(View.VISIBLE);
          textView = this.binding.descText;
          Intrinsics.checkNotNullExpressionValue(textView, "binding.descTv");
          textView.setText(ScannerAdapter.this.context.getString(R.string.scan_desc_registered_to_other_account));
          this.binding.descText.setTextColor(ContextCompat.getColor(ScannerAdapter.this.context, R.color.levelRedText));
          Button registeredButton = this.binding.actionButton;
          Intrinsics.checkNotNullExpressionValue(registeredButton, "binding.actionBtn");
          registeredButton.setVisibility(View.VISIBLE);
          registeredButton = this.binding.actionButton;
          Intrinsics.checkNotNullExpressionValue(registeredButton, "binding.actionBtn");
          registeredButton.setText(ScannerAdapter.this.context.getString(R.string.more_info));
          break;
        // NEW and REGISTERED share a gray scanned line formatted with the device's added date, and
        // they hide the action button.
        case NEW:
        case REGISTERED:
          textView = this.binding.descText;
          Intrinsics.checkNotNullExpressionValue(textView, "binding.descTv");
          textView.setVisibility(View.VISIBLE);
          textView = this.binding.descText;
          Intrinsics.checkNotNullExpressionValue(textView, "binding.descTv");
          Object[] formatArgs = new Object[]{item.getFormattedDateAdded()};
          String scannedText = ScannerAdapter.this.context.getString(R.string.scanned, formatArgs);
          textView.setText(scannedText);
          this.binding.descText.setTextColor(ContextCompat.getColor(ScannerAdapter.this.context, R.color.textGray));
          textView = this.binding.actionButton;
          Intrinsics.checkNotNullExpressionValue(textView, "binding.actionBtn");
          textView.setVisibility(View.GONE);
      }

      // Only NEW, REGISTERED and PENDING rows can be selected. Other rows hide the checkbox and
      // get the shared no-op listener, which replaces any toggle listener a recycled row kept from
      // an earlier item.
      if (item.getStatusCodeEnum() != AuraDevice.StatusCode.NEW && item.getStatusCodeEnum() != AuraDevice.StatusCode.REGISTERED && item.getStatusCodeEnum() != AuraDevice.StatusCode.PENDING) {
        ImageView checkboxImage = this.binding.checkboxImage;
        Intrinsics.checkNotNullExpressionValue(checkboxImage, "binding.checkboxImg");
        checkboxImage.setVisibility(View.GONE);
        this.binding.getRoot().setOnClickListener(ScannerAdapter.NoOpClickListener.INSTANCE);
      } else {
        ImageView checkboxImage = this.binding.checkboxImage;
        Intrinsics.checkNotNullExpressionValue(checkboxImage, "binding.checkboxImg");
        checkboxImage.setVisibility(View.VISIBLE);
        this.binding.getRoot().setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            // item is captured when the row is bound, so the toggle reports the device this row
            // was last bound to.
            ScannerAdapter.this.listener.onDeviceToggled(item);
          }
        });
        ImageView selectionImage = this.binding.checkboxImage;
        // The cache is read on each bind, so after the selection changes a row shows the new state
        // only when it is bound again.
        SessionStore cache = ScannerAdapter.this.uhooApp.getSessionStore();
        Intrinsics.checkNotNullExpressionValue(cache, "uhooApp.cache");
        List<AuraDevice> selectedDevices = cache.getAuraDevicesCache();
        Intrinsics.checkNotNullExpressionValue(selectedDevices, "uhooApp.cache.selectedAuraDeviceList");
        // The device is shown as checked when a selected device has the same serial number.
        boolean isSelected = false;
        // The loop stops at the first match, and an empty cache leaves the box unchecked. areEqual
        // counts two null serial numbers as equal.
        if (!selectedDevices.isEmpty()) {
          Iterator<AuraDevice> iterator = selectedDevices.iterator();

          while(iterator.hasNext()) {
            AuraDevice selected = iterator.next();
            if (Intrinsics.areEqual(selected.getSerialNumber(), item.getSerialNumber())) {
              isSelected = true;
              break;
            }
          }
        }

        selectionImage.setImageResource(isSelected ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off);
      }

      // Set for every status, and the status is checked when the button is clicked: PENDING asks
      // for a transfer and any other status asks for more info. NEW and REGISTERED rows hide the
      // button, so they never reach this listener.
      this.binding.actionButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public final void onClick(View view) {
                  if(item.getStatusCodeEnum()== AuraDevice.StatusCode.PENDING)
                  {
                      listener.onDeviceTransfer(item);
                  }else {
                      listener.onDeviceMoreInfo(item);
                  }
              }
      });
  }

    public ScannerViewHolder(final ScannerItemBindingBase binding) {
      super(binding.getRoot());
      Intrinsics.checkNotNullParameter(binding, "binding");
      this.binding = binding;
    }
  }

  /**
   * Holds no state, so one shared instance serves every row that cannot be selected.
   */
  static final class NoOpClickListener implements View.OnClickListener {
    public static final ScannerAdapter.NoOpClickListener INSTANCE = new ScannerAdapter.NoOpClickListener();

    @Override
    public final void onClick(View view) {
    }
  }

  /**
   * Each call carries the device of the row that was tapped.
   */
  public interface ScannerAdapterListener {
    /**
     * Sent when a row with a NEW, REGISTERED or PENDING device is tapped.
     */
    void onDeviceToggled(AuraDevice device);

    /**
     * Sent from the action button of any row that shows the button and is not PENDING.
     */
    void onDeviceMoreInfo(AuraDevice device);

    /**
     * Sent from the action button of a PENDING row.
     */
    void onDeviceTransfer(AuraDevice device);
  }
}
