/*
 * Writes a factory into ScannerActivity's public viewModelFactory field, which initialize later
 * reads to build its view model.
 */
package com.ixlevik.air.ui.setup.aura.scanner;

import androidx.lifecycle.ViewModelProvider;

public final class ScannerActivityInjector extends Object
{
  public static final void injectViewModelFactory(ScannerActivity activity, ViewModelProvider.Factory factory) {
    activity.viewModelFactory = factory;
  }
}
