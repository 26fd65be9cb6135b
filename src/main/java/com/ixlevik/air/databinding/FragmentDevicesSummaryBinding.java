/*
 * Gives DevicesSummaryFragmentBinding a second type name for the summary fragment and adds inflate
 * helpers for fragment_devices_summary. Its only view is the device RecyclerView, forwarded
 * unchanged to the parent.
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

/**
 * DevicesSummaryFragmentBinding under the name the summary fragment uses.
 */
public abstract class FragmentDevicesSummaryBinding extends DevicesSummaryFragmentBinding {

  /**
   * The single RecyclerView is passed straight up; nothing is stored here.
   */
  protected FragmentDevicesSummaryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerDevices) {
    super(_bindingComponent, _root, _localFieldCount, recyclerDevices);
  }

  /**
   * Supplies DataBindingUtil's default component and delegates.
   */
  @NonNull
  public static FragmentDevicesSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates fragment_devices_summary. The binding built for it must extend this type for the
   * result to be returned as it.
   */
  @NonNull
  @Deprecated
  public static FragmentDevicesSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDevicesSummaryBinding>inflateInternal(inflater, R.layout.fragment_devices_summary, root, attachToRoot, component);
  }
}
