/*
 * Holds typed references to the views of the building list screen, so callers reach them without
 * findViewById: two buttons, a recycler view, a loader view and a nested toolbar binding. A
 * subclass locates them and passes them in, and the constructor stores each one in a final field
 * after base setup.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BuildingListFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button addNewBldgBtn;

  @NonNull
  public final RecyclerView bldgRecyclerView;

  @NonNull
  public final View loader;

  @NonNull
  public final Button nextBtn;

  @NonNull
  public final ToolbarCenterTextBinding toolbarBinding;

  protected BuildingListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addNewBldgBtn, RecyclerView bldgRecyclerView, View loader, Button nextBtn,
      ToolbarCenterTextBinding toolbarBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addNewBldgBtn = addNewBldgBtn;
    this.bldgRecyclerView = bldgRecyclerView;
    this.loader = loader;
    this.nextBtn = nextBtn;
    this.toolbarBinding = toolbarBinding;
  }
}
