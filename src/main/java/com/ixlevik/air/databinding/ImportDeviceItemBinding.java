/*
 * Exposes the views of one import row and inflates item_import_device. The views are the MAC
 * address text and its error text, a status image, a progress bar, an offline image and a
 * fix-issue button. Fields are set once by the constructor. Both inflate overloads end in
 * inflateInternal, which builds the binding for that layout.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

/**
 * One row of the import list: the MAC address, its state (progress, check, offline, error)
 * and the button that opens the fix for an issue.
 */
public abstract class ImportDeviceItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView macAddressTv;

  /**
   * A separate text from macAddressTv; both are always non-null.
   */
  @NonNull
  public final TextView macAddressErrorTv;

  @NonNull
  public final ImageView macAddressImg;

  @NonNull
  public final ProgressBar macAddressProgress;

  @NonNull
  public final ImageView offlineImg;

  @NonNull
  public final Button fixIssueBtn;

  /**
   * Argument order is the order the implementation casts slots 1 to 6. Swapping two views of the
   * same type, such as the images, would compile but bind the wrong view.
   */
  protected ImportDeviceItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView macAddressTv, TextView macAddressErrorTv, ImageView macAddressImg, ProgressBar macAddressProgress, ImageView offlineImg, Button fixIssueBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.macAddressTv = macAddressTv;
    this.macAddressErrorTv = macAddressErrorTv;
    this.macAddressImg = macAddressImg;
    this.macAddressProgress = macAddressProgress;
    this.offlineImg = offlineImg;
    this.fixIssueBtn = fixIssueBtn;
  }

  /**
   * Supplies DataBindingUtil's default component and delegates.
   */
  @NonNull
  public static ImportDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * ImportDeviceItemBindingImpl maps this layout and extends this type through
   * ItemImportDeviceBinding, so the result fits this return type.
   */
  @NonNull
  @Deprecated
  public static ImportDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ImportDeviceItemBinding>inflateInternal(inflater, R.layout.item_import_device, root, attachToRoot, component);
  }
}
