/*
 * Exposes the insights fragment's views: a loader, a CustomTabLayout, a ToggleSwipeViewPager and
 * the included empty-device layout, which is held as a nested binding. The static inflate methods
 * inflate R.layout.fragment_insights and return the resulting binding as this type.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixlevik.air.app.widget.CustomTabLayout;
import com.ixlevik.air.app.widget.ToggleSwipeViewPager;
import com.uhooair.biz.R;

public abstract class InsightsFragmentBinding extends ViewDataBinding {
  /**
   * A nested binding, so its views are reached through it, for example addDevice.imgAdd, rather
   * than as fields here.
   */
  @NonNull
  public final EmptyDeviceBinding addDevice;

  @NonNull
  public final View loader;

  @NonNull
  public final ToggleSwipeViewPager pagerDevices;

  @NonNull
  public final CustomTabLayout tabDevices;

  protected InsightsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyDeviceBinding addDevice, View loader, ToggleSwipeViewPager pagerDevices,
      CustomTabLayout tabDevices) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addDevice = addDevice;
    this.loader = loader;
    this.pagerDevices = pagerDevices;
    this.tabDevices = tabDevices;
  }

  /**
   * Takes the component as a plain Object; the overload below passes the default component from
   * DataBindingUtil.
   */
  @Deprecated
  @NonNull
  public static InsightsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_insights, root, attachToRoot, component);
  }

  @NonNull
  public static InsightsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
}
