/*
 * Declares the scanner item's four views and two static factories that inflate
 * R.layout.item_scanner_list and return its binding. inflate calls inflateWithComponent with
 * DataBindingUtil's default component. inflateWithComponent passes the inflater, parent and attach
 * flag to ViewDataBinding.inflateInternal. The fields are filled by the constructor that
 * ScannerItemBinding calls.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public abstract class ScannerItemBindingBase extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView checkboxImage;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView macAddressText;

  /**
   * Parameter order is actionButton, checkboxImage, descText, macAddressText, and the last two are
   * both TextView.
   */
  protected ScannerItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, ImageView checkboxImage, TextView descText, TextView macAddressText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.checkboxImage = checkboxImage;
    this.descText = descText;
    this.macAddressText = macAddressText;
  }

  /**
   * Marked deprecated, yet inflate routes through it, so inflate depends on it staying in place.
   */
  @Deprecated
  public static ScannerItemBindingBase inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument makes inflateInternal return this base type for the
    // item_scanner_list layout.
    return ViewDataBinding.<ScannerItemBindingBase>inflateInternal(inflater, R.layout.item_scanner_list, root, attachToRoot, component);
  }

  @NonNull
  public static ScannerItemBindingBase inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component, so callers only pass the inflater, parent and
    // attach flag.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
