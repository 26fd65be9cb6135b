package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

/**
 * Views of one Aura setup step, including an appcompat Toolbar and a Guideline.
 */
public abstract class BaseAuraSetupBinding extends ViewDataBinding {
  public final TextView descText;

  public final Guideline guideline40;

  public final Button nextButton;

  public final ImageView setupImage;

  public final Toolbar toolbar;

  public final TextView titleText;

  /**
   * Parameter order differs from field order. descText and titleText are both TextView, so
   * swapping the pair compiles but mislabels the screen.
   */
  protected BaseAuraSetupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView descText, ImageView setupImage, TextView titleText, Guideline guideline40,
      Button nextButton, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.descText = descText;
    this.setupImage = setupImage;
    this.titleText = titleText;
    this.guideline40 = guideline40;
    this.nextButton = nextButton;
    this.toolbar = toolbar;
  }
}
