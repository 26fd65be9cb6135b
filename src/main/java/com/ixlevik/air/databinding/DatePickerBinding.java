/*
 * Holds the date picker's views, set once by the protected constructor: an included toolbar as a
 * nested binding and three wheel widgets for day, month and year.
 */
package com.ixlevik.air.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;

public abstract class DatePickerBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarIconBinding toolbar;

  @NonNull
  public final WheelDayPicker wheelDayPicker;

  /**
   * The month wheel uses the base WheelPicker type, while day and year use their dedicated widget
   * classes.
   */
  @NonNull
  public final WheelPicker wheelMonthPicker;

  @NonNull
  public final WheelYearPicker wheelYearPicker;

  protected DatePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarIconBinding toolbar, WheelDayPicker wheelDayPicker, WheelPicker wheelMonthPicker,
      WheelYearPicker wheelYearPicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.wheelDayPicker = wheelDayPicker;
    this.wheelMonthPicker = wheelMonthPicker;
    this.wheelYearPicker = wheelYearPicker;
  }
}
