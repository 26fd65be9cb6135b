package com.ixlevik.air.ui.setup.aura.start;

import androidx.lifecycle.ViewModelProvider;

public final class StartFactoryInjector {
    public static void setFactory(final SelectDeviceFragment instance, final ViewModelProvider.Factory factory) {
        // Stores the given ViewModel factory directly in a SelectDeviceFragment's viewModelFactory
        // field, with no checks.
        instance.viewModelFactory = factory;
    }
}
