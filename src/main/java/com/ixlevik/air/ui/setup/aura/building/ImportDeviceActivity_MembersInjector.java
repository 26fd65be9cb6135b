/*
 * Writes the factory into ImportDeviceActivity's viewModelFactory field, which must be set before
 * the screen builds its view model.
 */
package com.ixlevik.air.ui.setup.aura.building;

import androidx.lifecycle.ViewModelProvider;

/**
 * Sets the screen's view-model factory directly, so the field must stay public.
 */
public final class ImportDeviceActivity_MembersInjector {
    public static void injectViewModelFactory(ImportDeviceActivity instance, ViewModelProvider.Factory factory) {
        instance.viewModelFactory = factory;
    }
}
