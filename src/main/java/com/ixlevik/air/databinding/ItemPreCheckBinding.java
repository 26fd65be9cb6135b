/*
 * Gives the pre-check list item's views a binding type of its own: the constructor hands every
 * view to BasePreCheckBinding unchanged, and both inflate methods build the binding from
 * R.layout.item_pre_check, the shorter one with the library's default binding component.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

/**
 * BasePreCheckBinding under the name the pre-check adapter uses.
 */
public abstract class ItemPreCheckBinding extends BasePreCheckBinding {

  protected ItemPreCheckBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnChange, Button btnChangeWifi, Button btnConfirm, AppCompatImageView imgPreCheckConnectionTestInfo, AppCompatImageView preCheckIcon, AppCompatImageView imgPreCheckInfo, TextView txtPreCheckDesc, TextView txtPreCheckError, TextView txtPreCheckTitle, TextView txtPreCheckWifiName) {
    // The arguments go on in the order they arrive; three buttons, three image views and four text
    // views share types, so a swap would still compile but fill the wrong fields.
    super(_bindingComponent, _root, _localFieldCount, btnChange, btnChangeWifi, btnConfirm, imgPreCheckConnectionTestInfo, preCheckIcon, imgPreCheckInfo, txtPreCheckDesc, txtPreCheckError, txtPreCheckTitle, txtPreCheckWifiName);
  }

  @NonNull
  public static ItemPreCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPreCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library builds the binding that belongs to R.layout.item_pre_check, and it has to be an
    // ItemPreCheckBinding to be returned as one.
    return ViewDataBinding.<ItemPreCheckBinding>inflateInternal(inflater, R.layout.item_pre_check, root, attachToRoot, component);
  }
}
