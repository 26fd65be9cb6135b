/*
 * Wraps the devices summary layout, whose only named view is a recycler view, and offers static
 * inflate methods for it. The shorter inflate adds the default binding component. The deprecated
 * one passes fragment_devices_summary to the base class, which inflates it and returns the
 * matching binding.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.uhooair.biz.R;

public abstract class DevicesSummaryFragmentBinding extends ViewDataBinding {
  /**
   * The list is the single view reachable through this binding.
   */
  @NonNull
  public final RecyclerView recyclerDevices;

  protected DevicesSummaryFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerDevices) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerDevices = recyclerDevices;
  }

  @NonNull
  public static DevicesSummaryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Callers normally use this form, leaving the component to DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DevicesSummaryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DevicesSummaryFragmentBinding>inflateInternal(inflater, R.layout.fragment_devices_summary, root, attachToRoot, component);
  }
}
