/*
 * Holds the six views of a setup screen as public final fields, filled once by a subclass through
 * the protected constructor, which first hands the component, root and local field count to
 * ViewDataBinding.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class BaseAuraSetupBinding extends ViewDataBinding {
  public final TextView auraSetupDescTv;

  public final Guideline guideline40;

  public final Button nextButton;

  /**
   * Named auraSetupImageIv, yet AuraSetupBindingImpl fills it from the slot of the view with id
   * auraSetupImg.
   */
  public final ImageView auraSetupImageIv;

  public final Toolbar toolbar;

  public final TextView auraSetupTitleTv;

  /**
   * Parameter order differs from field order. auraSetupDescTv and auraSetupTitleTv are both TextView, so
   * swapping the pair compiles but mislabels the screen.
   */
  protected BaseAuraSetupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView auraSetupDescTv, ImageView auraSetupImageIv, TextView auraSetupTitleTv, Guideline guideline40,
      Button nextButton, Toolbar toolbar) {
    // AuraSetupBindingImpl passes a local field count of 0, since it watches no observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.auraSetupDescTv = auraSetupDescTv;
    this.auraSetupImageIv = auraSetupImageIv;
    this.auraSetupTitleTv = auraSetupTitleTv;
    this.guideline40 = guideline40;
    this.nextButton = nextButton;
    this.toolbar = toolbar;
  }
}
