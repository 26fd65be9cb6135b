/*
 * Holds the views of a layout with an included toolbar, one action button and a loader as public
 * final fields that a subclass fills once in its constructor; the toolbar is itself a binding, so
 * its views are reached through it.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * A bottom sheet with the included toolbar, one action button and a loader.
 */
public abstract class ToolbarActionBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final View loader;

  @NonNull
  public final ToolbarCenterTextBinding toolbar;

  protected ToolbarActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, View loader, ToolbarCenterTextBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.loader = loader;
    this.toolbar = toolbar;
  }
}
