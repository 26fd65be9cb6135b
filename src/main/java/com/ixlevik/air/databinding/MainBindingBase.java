/*
 * Holds the main layout's fragment container, loader view and bottom navigation as public final
 * fields, set once by the constructor that MainBinding calls.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class MainBindingBase extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameContainer;

  /**
   * Declared as a plain View, so the loader slot accepts any widget type without a cast failing.
   */
  @NonNull
  public final View loader;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * Parameter types all differ, except that loader accepts any View.
   */
  protected MainBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameContainer, View loader, BottomNavigationView bottomNavigation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameContainer = frameContainer;
    this.loader = loader;
    this.bottomNavigation = bottomNavigation;
  }
}
