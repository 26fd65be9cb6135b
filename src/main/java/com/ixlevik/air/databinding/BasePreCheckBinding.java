/*
 * Holds the ten views of the item_pre_check layout as public final fields and offers static
 * inflate methods that build a binding for it. The three-argument inflate fills in
 * DataBindingUtil's default component and defers to the four-argument one. That overload passes
 * the root and attach flag unchanged to ViewDataBinding.inflateInternal with
 * R.layout.item_pre_check.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public abstract class BasePreCheckBinding extends ViewDataBinding {
  public final Button btnChange;

  public final Button btnChangeWifi;

  public final Button btnConfirm;

  public final AppCompatImageView imgPreCheckConnectionTestInfo;

  public final TextView txtPreCheckDesc;

  public final TextView txtPreCheckError;

  public final AppCompatImageView imgPreCheckInfo;

  public final AppCompatImageView preCheckIcon;

  public final TextView txtPreCheckTitle;

  public final TextView txtPreCheckWifiName;

  /**
   * Three Buttons, three AppCompatImageViews and four TextViews share types, so only argument
   * order keeps them apart. preCheckIcon sits between the two info images among the parameters but
   * after both among the fields.
   */
  protected BasePreCheckBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnChange, Button btnChangeWifi, Button btnConfirm,
      AppCompatImageView imgPreCheckConnectionTestInfo, AppCompatImageView preCheckIcon,
      AppCompatImageView imgPreCheckInfo, TextView txtPreCheckDesc, TextView txtPreCheckError, TextView txtPreCheckTitle,
      TextView txtPreCheckWifiName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnChange = btnChange;
    this.btnChangeWifi = btnChangeWifi;
    this.btnConfirm = btnConfirm;
    this.imgPreCheckConnectionTestInfo = imgPreCheckConnectionTestInfo;
    this.preCheckIcon = preCheckIcon;
    this.imgPreCheckInfo = imgPreCheckInfo;
    this.txtPreCheckDesc = txtPreCheckDesc;
    this.txtPreCheckError = txtPreCheckError;
    this.txtPreCheckTitle = txtPreCheckTitle;
    this.txtPreCheckWifiName = txtPreCheckWifiName;
  }

  public static BasePreCheckBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload for callers that pass their own binding component.
   */
  @Deprecated
  public static BasePreCheckBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return inflateInternal(inflater, R.layout.item_pre_check, root, attachToRoot, component);
  }
}
