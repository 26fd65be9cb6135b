/*
 * Keeps a toolbar, its title text and an image view named doneButton as final fields. A subclass
 * supplies the views, and the constructor stores them after base setup.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarIconBinding extends ViewDataBinding {
  /**
   * Typed as AppCompatImageView, so it is an image rather than a Button widget.
   */
  @NonNull
  public final AppCompatImageView doneButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtToolbarTitle;

  protected ToolbarIconBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView doneButton, Toolbar toolbar, TextView txtToolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doneButton = doneButton;
    this.toolbar = toolbar;
    this.txtToolbarTitle = txtToolbarTitle;
  }
}
