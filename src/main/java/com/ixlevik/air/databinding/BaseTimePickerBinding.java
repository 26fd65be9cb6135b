/*
 * Holds a time picker's three WheelPicker wheels and its included toolbar binding as public final
 * fields, each set once through the protected constructor.
 */
package com.ixlevik.air.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aigestudio.wheelpicker.WheelPicker;

public abstract class BaseTimePickerBinding extends ViewDataBinding {
  public final WheelPicker wheelAmpmPicker;

  public final WheelPicker wheelHourPicker;

  public final WheelPicker wheelMinutePicker;

  public final ToolbarIconBinding toolbar;

  /**
   * The wheels share a type, so only argument order separates AM/PM, hour and minute; toolbar
   * comes first here but last among the fields.
   */
  protected BaseTimePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarIconBinding toolbar, WheelPicker wheelAmpmPicker, WheelPicker wheelHourPicker,
      WheelPicker wheelMinutePicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.wheelAmpmPicker = wheelAmpmPicker;
    this.wheelHourPicker = wheelHourPicker;
    this.wheelMinutePicker = wheelMinutePicker;
    this.toolbar = toolbar;
  }
}
