/*
 * Exposes the reset screen's two buttons, image and three text views as final fields, and gives
 * static inflate methods that build the binding from the fragment_device_reset layout. The
 * three-argument inflate supplies the default binding component and delegates to the four-argument
 * one. That one asks the base class to inflate the layout and return its binding.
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

public abstract class DeviceResetFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNegative;

  @NonNull
  public final Button btnPositive;

  @NonNull
  public final ImageView imgReset;

  @NonNull
  public final TextView txtResetDesc;

  @NonNull
  public final TextView txtResetNote;

  @NonNull
  public final TextView txtResetTitle;

  protected DeviceResetFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNegative, Button btnPositive, ImageView imgReset, TextView txtResetDesc,
      TextView txtResetNote, TextView txtResetTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.imgReset = imgReset;
    this.txtResetDesc = txtResetDesc;
    this.txtResetNote = txtResetNote;
    this.txtResetTitle = txtResetTitle;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the caller adds the view
   * later.
   */
  @NonNull
  public static DeviceResetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DeviceResetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component argument is passed through unchanged to inflateInternal.
    return ViewDataBinding.<DeviceResetFragmentBinding>inflateInternal(inflater, R.layout.fragment_device_reset, root, attachToRoot, component);
  }
}
