/*
 * Exposes the single TextView of the item_list_bottom_sheet layout, plus static inflate methods
 * that build its binding through ViewDataBinding.inflateInternal.
 */
package com.ixlevik.air.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.uhooair.biz.R;

public abstract class ItemListBottomSheetBinding extends ViewDataBinding {
  public final TextView textView;

  protected ItemListBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textView) {
    // Hands the component, root and field count to ViewDataBinding before the final field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
  }

  /**
   * Supplies DataBindingUtil's default component; root and attachToRoot pass unchanged to the
   * overload below.
   */
  public static ItemListBottomSheetBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload for callers passing their own component.
   */
  @Deprecated
  public static ItemListBottomSheetBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return inflateInternal(inflater, R.layout.item_list_bottom_sheet, root, attachToRoot, component);
  }
}
