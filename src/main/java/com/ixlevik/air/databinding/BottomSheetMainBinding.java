/*
 * Holds the views of the message bottom sheet as public final fields, each set once from a
 * constructor argument. An implementation class decides which mapped view goes to which field. The
 * toolbar field is a nested binding, not a view.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the message bottom sheet: title, description, a main and a secondary button, and the
 * included toolbar.
 */
public abstract class BottomSheetMainBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarCenterTextBinding toolbar;

  @NonNull
  public final TextView bottomSheetTitleTv;

  @NonNull
  public final TextView bottomSheetDescTv;

  @NonNull
  public final Button bottomSheetMainBtn;

  @NonNull
  public final Button bottomSheetSecondaryBtn;

  /**
   * The local field count goes straight to ViewDataBinding. Two arguments of the same type, such
   * as the buttons, would compile if swapped but would reach the wrong field.
   */
  protected BottomSheetMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarCenterTextBinding toolbar, TextView bottomSheetTitleTv, TextView bottomSheetDescTv, Button bottomSheetMainBtn, Button bottomSheetSecondaryBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.bottomSheetTitleTv = bottomSheetTitleTv;
    this.bottomSheetDescTv = bottomSheetDescTv;
    this.bottomSheetMainBtn = bottomSheetMainBtn;
    this.bottomSheetSecondaryBtn = bottomSheetSecondaryBtn;
  }
}
