/*
 * Holds the views of the import screen as public final fields set once from constructor arguments.
 * These are a loader, the progress text and bar, and the list of devices being imported. An
 * implementation class decides which mapped view goes to which field.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the import screen: the progress text and bar, the list of devices being imported and a loader.
 */
public abstract class ImportingDevicesBinding extends ViewDataBinding {
  @NonNull
  public final View loader;

  @NonNull
  public final TextView importingTv;

  @NonNull
  public final ProgressBar importProgressBar;

  @NonNull
  public final RecyclerView devicesRecyclerView;

  /**
   * Argument order must match the implementation's casts of slots 1 to 4.
   */
  protected ImportingDevicesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View loader, TextView importingTv, ProgressBar importProgressBar, RecyclerView devicesRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loader = loader;
    this.importingTv = importingTv;
    this.importProgressBar = importProgressBar;
    this.devicesRecyclerView = devicesRecyclerView;
  }
}
