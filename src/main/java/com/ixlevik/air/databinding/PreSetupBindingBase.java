package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the pre-setup layout: loader, toolbar, title and list. Each is set once in the
 * constructor and is never null.
 */
public abstract class PreSetupBindingBase extends ViewDataBinding {
  @NonNull
  public final View loadMainView;

  @NonNull
  public final RecyclerView preSetupRecycler;

  @NonNull
  public final View toolbarView;

  @NonNull
  public final TextView titleText;

  /**
   * loadMainView and toolbarView are both plain View, so swapping them at the call site compiles
   * unnoticed.
   */
  protected PreSetupBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      View loadMainView, RecyclerView preSetupRecycler, View toolbarView, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadMainView = loadMainView;
    this.preSetupRecycler = preSetupRecycler;
    this.toolbarView = toolbarView;
    this.titleText = titleText;
  }
}
