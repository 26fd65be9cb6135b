/*
 * Holds the three views of the empty-device layout, an add image, a title and a description, each
 * set once by the protected constructor.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the empty-device layout. InsightsFragmentBinding also embeds this binding as
 * addDevice.
 */
public abstract class EmptyDeviceBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgAdd;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  /**
   * tvDesc comes before tvTitle in the parameters; both are TextView, so a caller who swaps them
   * gets no compile error.
   */
  protected EmptyDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgAdd, TextView tvDesc, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgAdd = imgAdd;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }
}
