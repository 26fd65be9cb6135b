/*
 * Exposes the included toolbar and the list as final fields set once by a subclass constructor;
 * the toolbar field is a nested binding, so its own views are reached through it rather than
 * directly.
 */
package com.ixlevik.air.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list under the included toolbar, as the list bottom sheet shows it.
 */
public abstract class ToolbarRecyclerBinding extends ViewDataBinding {
  @NonNull
  public final ToolbarCenterTextBinding toolbar;

  @NonNull
  public final RecyclerView recyclerView;

  protected ToolbarRecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToolbarCenterTextBinding toolbar, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
  }
}
