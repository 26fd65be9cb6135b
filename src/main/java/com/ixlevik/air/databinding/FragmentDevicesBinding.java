/*
 * Gives DevicesFragmentBinding a second type name for the devices fragment and adds inflate
 * helpers for fragment_devices. The constructor forwards the empty-device include, the loader, the
 * swipe-toggling pager and the tab layout unchanged.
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

/**
 * DevicesFragmentBinding under the name the devices fragment uses.
 */
public abstract class FragmentDevicesBinding extends DevicesFragmentBinding {

  /**
   * Arguments go to the parent in its own order; this class adds no fields.
   */
  protected FragmentDevicesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyDeviceBinding addDevice, View loader, ToggleSwipeViewPager pagerDevices, CustomTabLayout tabDevices) {
    super(_bindingComponent, _root, _localFieldCount, addDevice, loader, pagerDevices, tabDevices);
  }

  /**
   * Supplies DataBindingUtil's default component and delegates.
   */
  @NonNull
  public static FragmentDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates fragment_devices. The binding built for it must extend this type for the result to be
   * returned as it.
   */
  @NonNull
  @Deprecated
  public static FragmentDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDevicesBinding>inflateInternal(inflater, R.layout.fragment_devices, root, attachToRoot, component);
  }
}
