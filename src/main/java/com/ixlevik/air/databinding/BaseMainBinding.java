/*
 * Holds seven views of a main screen as public final fields: a bottom navigation view, a drawer, a
 * frame container, a navigation view, a coordinator and two plain Views for the loader and
 * toolbar. A subclass assigns each of them once through the protected constructor.
 */
package com.ixlevik.air.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

public abstract class BaseMainBinding extends ViewDataBinding {
  public final BottomNavigationView bottomNavigationMain;

  public final CoordinatorLayout coordinatorLayout;

  public final DrawerLayout drawerLayout;

  public final FrameLayout frameContainer;

  public final View loader;

  public final NavigationView navigationView;

  public final View toolbarMain;

  /**
   * coordinatorLayout is the second field but the last parameter. loader and toolbarMain are both
   * View, so swapping those two compiles; MainBindingImpl passes slots 4 and 3 for them.
   */
  protected BaseMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView bottomNavigationMain, DrawerLayout drawerLayout,
      FrameLayout frameContainer, View loader, NavigationView navigationView, View toolbarMain,
      CoordinatorLayout coordinatorLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavigationMain = bottomNavigationMain;
    this.drawerLayout = drawerLayout;
    this.frameContainer = frameContainer;
    this.loader = loader;
    this.navigationView = navigationView;
    this.toolbarMain = toolbarMain;
    this.coordinatorLayout = coordinatorLayout;
  }
}
