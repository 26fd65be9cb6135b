package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Sixteen view references, each set once by the constructor. This class has no inflate helper.
 */
public abstract class DeviceStatusBinding extends ViewDataBinding {
  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView valueTv;

  @NonNull
  public final TextView labelTv;

  @NonNull
  public final TextView unitTv;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final LinearLayout topRow;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final TextView detailTv;

  @NonNull
  public final TextView footerTv;

  @NonNull
  public final LinearLayout bottomRow;

  @NonNull
  public final LinearLayout actionRow;

  /**
   * Eight TextView parameters and three LinearLayout parameters are mixed in this list. Order
   * alone decides which view each field gets, and a swap still compiles.
   */
  protected DeviceStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button primaryButton, Button secondaryButton, ImageView statusIcon, ProgressBar progressBar,
      View divider, TextView titleTv, TextView valueTv, TextView labelTv, TextView unitTv,
      TextView descTv, LinearLayout topRow, TextView statusTv, TextView detailTv, TextView footerTv,
      LinearLayout bottomRow, LinearLayout actionRow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.statusIcon = statusIcon;
    this.progressBar = progressBar;
    this.divider = divider;
    this.titleTv = titleTv;
    this.valueTv = valueTv;
    this.labelTv = labelTv;
    this.unitTv = unitTv;
    this.descTv = descTv;
    this.topRow = topRow;
    this.statusTv = statusTv;
    this.detailTv = detailTv;
    this.footerTv = footerTv;
    this.bottomRow = bottomRow;
    this.actionRow = actionRow;
  }
}
