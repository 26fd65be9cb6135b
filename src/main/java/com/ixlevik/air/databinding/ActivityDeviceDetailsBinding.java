package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the device details screen of the Aura setup: the device list, the naming, numbering,
 * room-type and floor choices, the apply button, a loader and the included toolbar with a menu text.
 */
public abstract class ActivityDeviceDetailsBinding extends ViewDataBinding {
  @NonNull
  public final View loader;

  @NonNull
  public final ToolbarMenuBinding toolbar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView devicesRecyclerView;

  @NonNull
  public final AppCompatSpinner deviceNameSpinner;

  @NonNull
  public final LinearLayout prefixLayout;

  @NonNull
  public final AppCompatEditText prefixEt;

  @NonNull
  public final AppCompatSpinner numberSpinner;

  @NonNull
  public final LinearLayout numberFromLayout;

  @NonNull
  public final AppCompatEditText fromEt;

  @NonNull
  public final TextView fromErrorTv;

  @NonNull
  public final AppCompatSpinner roomTypeSpinner;

  @NonNull
  public final AppCompatSpinner floorNumberSpinner;

  @NonNull
  public final Button applyBtn;

  protected ActivityDeviceDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View loader, ToolbarMenuBinding toolbar, NestedScrollView scrollView, RecyclerView devicesRecyclerView, AppCompatSpinner deviceNameSpinner, LinearLayout prefixLayout, AppCompatEditText prefixEt, AppCompatSpinner numberSpinner, LinearLayout numberFromLayout, AppCompatEditText fromEt, TextView fromErrorTv, AppCompatSpinner roomTypeSpinner, AppCompatSpinner floorNumberSpinner, Button applyBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loader = loader;
    this.toolbar = toolbar;
    this.scrollView = scrollView;
    this.devicesRecyclerView = devicesRecyclerView;
    this.deviceNameSpinner = deviceNameSpinner;
    this.prefixLayout = prefixLayout;
    this.prefixEt = prefixEt;
    this.numberSpinner = numberSpinner;
    this.numberFromLayout = numberFromLayout;
    this.fromEt = fromEt;
    this.fromErrorTv = fromErrorTv;
    this.roomTypeSpinner = roomTypeSpinner;
    this.floorNumberSpinner = floorNumberSpinner;
    this.applyBtn = applyBtn;
  }
}
