package com.ixlevik.air.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aigestudio.wheelpicker.WheelPicker;

/**
 * Hour, minute and AM/PM wheel pickers, plus the binding of an included icon toolbar.
 */
public abstract class BaseTimePickerBinding extends ViewDataBinding {
  public final WheelPicker ampmPicker;

  public final WheelPicker hourPicker;

  public final WheelPicker minutePicker;

  public final ToolbarIconBinding toolbar;

  /**
   * All three WheelPicker parameters share a type, so passing them in another order compiles but
   * swaps the wheels.
   */
  protected BaseTimePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarIconBinding toolbar, WheelPicker ampmPicker, WheelPicker hourPicker,
      WheelPicker minutePicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ampmPicker = ampmPicker;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
    this.toolbar = toolbar;
  }
}
