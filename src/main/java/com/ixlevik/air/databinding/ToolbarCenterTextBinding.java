/*
 * Holds a toolbar and a title text view as final fields, set after the base constructor runs;
 * other bindings embed it to reach both views.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarCenterTextBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtToolbarTitle;

  protected ToolbarCenterTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar, TextView txtToolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.txtToolbarTitle = txtToolbarTitle;
  }
}
