/*
 * Holds a delete Button, a FrameLayout, two TextViews and a LinearLayout from the
 * item_partner_device layout as public final fields, and offers static inflate methods that build
 * this binding for that layout.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public abstract class PartnerDeviceBinding extends ViewDataBinding {
  public final Button deleteButton;

  public final FrameLayout deleteView;

  public final TextView txtDeviceName;

  public final TextView txtDeviceStatus;

  public final LinearLayout itemView;

  /**
   * txtDeviceName and txtDeviceStatus share a type. Passing them in swapped order compiles but
   * shows each value in the other's place.
   */
  protected PartnerDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button deleteButton, TextView txtDeviceName, TextView txtDeviceStatus,
      FrameLayout deleteView, LinearLayout itemView) {
    // Runs first, as Java requires, passing the component, root and local field count to
    // ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteButton = deleteButton;
    this.txtDeviceName = txtDeviceName;
    this.txtDeviceStatus = txtDeviceStatus;
    this.deleteView = deleteView;
    this.itemView = itemView;
  }

  /**
   * Supplies DataBindingUtil's default component and defers to the four-argument overload.
   */
  public static PartnerDeviceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PartnerDeviceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates R.layout.item_partner_device; root and attachToRoot pass through
    // unchanged.
    return inflateInternal(inflater, R.layout.item_partner_device, root, attachToRoot, component);
  }
}
