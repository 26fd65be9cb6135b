package com.ixlevik.air.ui.main.devices;

import androidx.lifecycle.ViewModelProvider;

/**
 * Assigns the ViewModel factory directly to the fragment's field.
 * */
public final class ViewModelFactoryInjector {

    /**
     * Call before the fragment first reads viewModelFactory; the value is stored as given, null
     * included.
     */
    public static void setFactory(DeviceListFragment fragment, ViewModelProvider.Factory factory) {
        fragment.viewModelFactory = factory;
    }
}
