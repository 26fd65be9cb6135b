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

/**
 * Binding for the item_pre_check layout. It exposes three buttons, three icons and four text
 * views.
 */
public abstract class BasePreCheckBinding extends ViewDataBinding {
  public final Button changeButton;

  public final Button changeWifiButton;

  public final Button confirmButton;

  public final AppCompatImageView connectionTestInfoIcon;

  public final TextView descText;

  public final TextView errorText;

  public final AppCompatImageView infoIcon;

  public final AppCompatImageView preCheckIcon;

  public final TextView titleText;

  public final TextView wifiNameText;

  /**
   * Parameters are grouped by type, not by field order. With three Buttons, three
   * AppCompatImageViews and four TextViews, a misordered subclass call compiles but wires the
   * wrong views.
   */
  protected BasePreCheckBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button changeButton, Button changeWifiButton, Button confirmButton,
      AppCompatImageView connectionTestInfoIcon, AppCompatImageView preCheckIcon,
      AppCompatImageView infoIcon, TextView descText, TextView errorText, TextView titleText,
      TextView wifiNameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.changeButton = changeButton;
    this.changeWifiButton = changeWifiButton;
    this.confirmButton = confirmButton;
    this.connectionTestInfoIcon = connectionTestInfoIcon;
    this.preCheckIcon = preCheckIcon;
    this.infoIcon = infoIcon;
    this.descText = descText;
    this.errorText = errorText;
    this.titleText = titleText;
    this.wifiNameText = wifiNameText;
  }

  /**
   * Inflates item_pre_check using the default binding component from DataBindingUtil.
   */
  public static BasePreCheckBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Explicit-component variant; the three-argument form delegates here.
   */
  @Deprecated
  public static BasePreCheckBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return inflateInternal(inflater, R.layout.item_pre_check, root, attachToRoot, component);
  }
}
