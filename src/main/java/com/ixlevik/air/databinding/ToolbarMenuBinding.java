/*
 * Holds a toolbar with two text views, a title and a menu title, as final fields set after the
 * base constructor. A subclass finds the views and passes them in.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarMenuBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtToolbarTitle;

  @NonNull
  public final TextView txtMenuTitle;

  protected ToolbarMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar, TextView txtToolbarTitle, TextView txtMenuTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.txtToolbarTitle = txtToolbarTitle;
    this.txtMenuTitle = txtMenuTitle;
  }
}
