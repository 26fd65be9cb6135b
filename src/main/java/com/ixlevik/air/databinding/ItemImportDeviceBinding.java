/*
 * Gives ImportDeviceItemBinding a second type name for the building flow's adapter and adds
 * inflate helpers for item_import_device. That is the same layout ImportDeviceItemBinding
 * inflates. ImportDeviceItemBindingImpl extends this class, so both helpers can return that one
 * binding.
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
 * ImportDeviceItemBinding under the name the building flow's adapter uses.
 */
public abstract class ItemImportDeviceBinding extends ImportDeviceItemBinding {

  /**
   * The six views pass unchanged to ImportDeviceItemBinding, which stores them.
   */
  protected ItemImportDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView macAddressTv, TextView macAddressErrorTv, ImageView macAddressImg, ProgressBar macAddressProgress, ImageView offlineImg, Button fixIssueBtn) {
    super(_bindingComponent, _root, _localFieldCount, macAddressTv, macAddressErrorTv, macAddressImg, macAddressProgress, offlineImg, fixIssueBtn);
  }

  /**
   * Supplies DataBindingUtil's default component and delegates.
   */
  @NonNull
  public static ItemImportDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same layout id as ImportDeviceItemBinding.inflate. Only the return type differs, narrowed to
   * this class.
   */
  @NonNull
  @Deprecated
  public static ItemImportDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemImportDeviceBinding>inflateInternal(inflater, R.layout.item_import_device, root, attachToRoot, component);
  }
}
