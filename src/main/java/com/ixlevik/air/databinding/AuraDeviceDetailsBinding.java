/*
 * Exposes the views of the device details item layout as public final, non-null fields: the device
 * name label and edit field, the error and MAC address texts, a guideline, and two spinners for
 * room type and floor number, each with a label and a frame. Only the protected constructor writes
 * these fields, so a subclass must pass in every view when it is created. The static inflate
 * methods inflate R.layout.item_aura_device_details through ViewDataBinding.inflateInternal and
 * return the resulting binding as this type.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.andrognito.kerningview.KerningTextView;
import com.uhooair.biz.R;

public abstract class AuraDeviceDetailsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText deviceNameEt;

  @NonNull
  public final KerningTextView deviceNameTv;

  @NonNull
  public final KerningTextView errorTv;

  @NonNull
  public final FrameLayout floorNumberLayout;

  @NonNull
  public final AppCompatSpinner floorNumberSpinner;

  @NonNull
  public final KerningTextView floorNumberTv;

  @NonNull
  public final Guideline guideline55;

  @NonNull
  public final KerningTextView macAddressTv;

  @NonNull
  public final AppCompatSpinner roomTypeSpinner;

  @NonNull
  public final FrameLayout roomTypeSpinnerLayout;

  @NonNull
  public final KerningTextView roomTypeTv;

  /**
   * Passes the root and the binding component to ViewDataBinding, then stores each view once;
   * callers must supply the views in this parameter order.
   */
  protected AuraDeviceDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText deviceNameEt, KerningTextView deviceNameTv, KerningTextView errorTv,
      FrameLayout floorNumberLayout, AppCompatSpinner floorNumberSpinner,
      KerningTextView floorNumberTv, Guideline guideline55, KerningTextView macAddressTv,
      AppCompatSpinner roomTypeSpinner, FrameLayout roomTypeSpinnerLayout,
      KerningTextView roomTypeTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceNameEt = deviceNameEt;
    this.deviceNameTv = deviceNameTv;
    this.errorTv = errorTv;
    this.floorNumberLayout = floorNumberLayout;
    this.floorNumberSpinner = floorNumberSpinner;
    this.floorNumberTv = floorNumberTv;
    this.guideline55 = guideline55;
    this.macAddressTv = macAddressTv;
    this.roomTypeSpinner = roomTypeSpinner;
    this.roomTypeSpinnerLayout = roomTypeSpinnerLayout;
    this.roomTypeTv = roomTypeTv;
  }

  /**
   * Older entry point that takes the binding component as a plain Object; attachToRoot follows
   * LayoutInflater, so the inflated tree is added to root only when it is true.
   */
  @Deprecated
  @NonNull
  public static AuraDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_aura_device_details, root, attachToRoot, component);
  }

  /**
   * Supplies the default component from DataBindingUtil, so callers need not pick one.
   */
  @NonNull
  public static AuraDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
}
