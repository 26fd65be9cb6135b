/*
 * Gives InsightsFragmentBinding a second type name for the insights fragment and adds inflate
 * helpers for fragment_insights. The constructor takes the same four views as
 * FragmentDevicesBinding, but passes them to InsightsFragmentBinding.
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
 * InsightsFragmentBinding under the name the insights fragment uses.
 */
public abstract class FragmentInsightsBinding extends InsightsFragmentBinding {

  /**
   * Arguments go to the parent in its own order; no fields are added here.
   */
  protected FragmentInsightsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyDeviceBinding addDevice, View loader, ToggleSwipeViewPager pagerDevices, CustomTabLayout tabDevices) {
    super(_bindingComponent, _root, _localFieldCount, addDevice, loader, pagerDevices, tabDevices);
  }

  /**
   * Supplies DataBindingUtil's default component and delegates.
   */
  @NonNull
  public static FragmentInsightsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates fragment_insights, not fragment_devices. The binding built for it must extend this
   * type for the result to be returned as it.
   */
  @NonNull
  @Deprecated
  public static FragmentInsightsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentInsightsBinding>inflateInternal(inflater, R.layout.fragment_insights, root, attachToRoot, component);
  }
}
