/*
 * Gives DatePickerBinding a second type name for the date bottom sheet. It adds nothing and passes
 * the toolbar and the day, month and year wheels straight to the parent.
 */
package com.ixlevik.air.databinding;

import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;

/**
 * DatePickerBinding under the name the date bottom sheet uses.
 */
public abstract class BottomSheetDateBinding extends DatePickerBinding {

  protected BottomSheetDateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarIconBinding toolbar, WheelDayPicker wheelDayPicker, WheelPicker wheelMonthPicker, WheelYearPicker wheelYearPicker) {
    super(_bindingComponent, _root, _localFieldCount, toolbar, wheelDayPicker, wheelMonthPicker, wheelYearPicker);
  }
}
