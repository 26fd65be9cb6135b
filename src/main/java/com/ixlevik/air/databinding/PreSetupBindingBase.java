/*
 * Holds the pre-setup layout's loader, list, toolbar and title as public final fields, set once
 * from the arguments PreSetupBinding passes.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PreSetupBindingBase extends ViewDataBinding {
  @NonNull
  public final View loadMain;

  @NonNull
  public final RecyclerView recyclerViewPreSetup;

  /**
   * Typed as a plain View, so any toolbar-specific calls need a cast by the caller.
   */
  @NonNull
  public final View toolbar;

  @NonNull
  public final TextView txtTitle;

  /**
   * loadMain and toolbar are both plain View, so swapping them at the call site compiles
   * unnoticed.
   */
  protected PreSetupBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      View loadMain, RecyclerView recyclerViewPreSetup, View toolbar, TextView txtTitle) {
    // PreSetupBinding passes 0 here, since it observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.loadMain = loadMain;
    this.recyclerViewPreSetup = recyclerViewPreSetup;
    this.toolbar = toolbar;
    this.txtTitle = txtTitle;
  }
}
