package com.ixlevik.air.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;

/**
 * References to the three wheel pickers and the included icon toolbar binding.
 */
public abstract class DatePickerBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarCenterTextIconBinding includedToolbar;

  @NonNull
  public final WheelDayPicker dayPicker;

  /**
   * Typed as the base WheelPicker, unlike the day and year pickers, so only base-class methods are
   * available without a cast.
   */
  @NonNull
  public final WheelPicker monthPicker;

  @NonNull
  public final WheelYearPicker yearPicker;

  protected DatePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarCenterTextIconBinding includedToolbar, WheelDayPicker dayPicker, WheelPicker monthPicker,
      WheelYearPicker yearPicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.includedToolbar = includedToolbar;
    this.dayPicker = dayPicker;
    this.monthPicker = monthPicker;
    this.yearPicker = yearPicker;
  }
}
