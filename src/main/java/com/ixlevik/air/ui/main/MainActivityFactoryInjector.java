/*
 * Writes the given ViewModelProvider.Factory straight into a MainActivity's viewModelFactory
 * field.
 */
package com.ixlevik.air.ui.main;

import androidx.lifecycle.ViewModelProvider;

public final class MainActivityFactoryInjector {
    public static void setViewModelFactory(MainActivity mainActivity, ViewModelProvider.Factory  factory) {
        mainActivity.viewModelFactory = factory;
    }
}
