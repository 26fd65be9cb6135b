/*
 * Defines the devices screen binding: a nested binding for the empty-device layout, a loader view,
 * a ToggleSwipeViewPager and a CustomTabLayout. Static inflate methods build it from
 * fragment_devices, and the short form fills in the default component.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixlevik.air.app.widget.CustomTabLayout;
import com.ixlevik.air.app.widget.ToggleSwipeViewPager;
import com.uhooair.biz.R;

public abstract class DevicesFragmentBinding extends ViewDataBinding {
  /**
   * addDevice is itself a binding, so its views are reached through its own fields.
   */
  @NonNull
  public final EmptyDeviceBinding addDevice;

  @NonNull
  public final View loader;

  @NonNull
  public final ToggleSwipeViewPager pagerDevices;

  @NonNull
  public final CustomTabLayout tabDevices;

  protected DevicesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyDeviceBinding addDevice, View loader, ToggleSwipeViewPager pagerDevices,
      CustomTabLayout tabDevices) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addDevice = addDevice;
    this.loader = loader;
    this.pagerDevices = pagerDevices;
    this.tabDevices = tabDevices;
  }

  @NonNull
  public static DevicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Delegates using whatever default component DataBindingUtil holds.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DevicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding created for the inflated fragment_devices layout.
    return ViewDataBinding.<DevicesFragmentBinding>inflateInternal(inflater, R.layout.fragment_devices, root, attachToRoot, component);
  }
}
