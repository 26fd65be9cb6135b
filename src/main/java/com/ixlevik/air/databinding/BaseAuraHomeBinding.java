package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Aura/home screen views plus the binding of the included center-text toolbar.
 */
public abstract class BaseAuraHomeBinding extends ViewDataBinding {
  public final LinearLayout refreshButton;

  public final LinearLayout homeButton;

  public final View loader;

  public final ToolbarCenterTextBinding toolbar;

  /**
   * Parameter order differs from field order. refreshButton and homeButton share a type, so swapping
   * them compiles silently.
   */
  protected BaseAuraHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View loader, ToolbarCenterTextBinding toolbar, LinearLayout refreshButton,
      LinearLayout homeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.refreshButton = refreshButton;
    this.homeButton = homeButton;
    this.loader = loader;
    this.toolbar = toolbar;
  }
}
