/*
 * Gives DeviceResetFragmentBinding a second type name for the reset fragment and adds inflate
 * helpers for fragment_device_reset. The constructor forwards the two buttons, the image and the
 * three texts unchanged. The inflate overloads return the binding built for that layout, typed as
 * this class.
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

/**
 * DeviceResetFragmentBinding under the name the reset fragment uses.
 */
public abstract class FragmentDeviceResetBinding extends DeviceResetFragmentBinding {

  /**
   * Arguments go to the parent in the order it takes them; no fields are added here.
   */
  protected FragmentDeviceResetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNegative, Button btnPositive, ImageView imgReset, TextView txtResetDesc, TextView txtResetNote, TextView txtResetTitle) {
    super(_bindingComponent, _root, _localFieldCount, btnNegative, btnPositive, imgReset, txtResetDesc, txtResetNote, txtResetTitle);
  }

  /**
   * Supplies DataBindingUtil's default component and delegates.
   */
  @NonNull
  public static FragmentDeviceResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The result is typed as this class, so the binding built for fragment_device_reset must extend
   * it for callers to receive it.
   */
  @NonNull
  @Deprecated
  public static FragmentDeviceResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDeviceResetBinding>inflateInternal(inflater, R.layout.fragment_device_reset, root, attachToRoot, component);
  }
}
