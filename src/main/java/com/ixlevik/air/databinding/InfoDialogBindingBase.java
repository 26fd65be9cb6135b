/*
 * Holds the info dialog's close button, icon and description text as public final fields, assigned
 * once from what InfoDialogBinding pulls out of its bindings array.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class InfoDialogBindingBase extends ViewDataBinding {
  @NonNull
  public final Button closeButton;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final TextView descText;

  /**
   * Parameter order is closeButton, iconImage, descText. A Button is also a TextView, so passing
   * the button as descText would still compile.
   */
  protected InfoDialogBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      Button closeButton, AppCompatImageView iconImage, TextView descText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.iconImage = iconImage;
    this.descText = descText;
  }
}
