/*
 * Stores the given ViewModel factory directly in a TransferDeviceSheet's viewModelFactory field,
 * with no checks.
 */
package com.ixlevik.air.ui.setup.aura.scanner;

import androidx.lifecycle.ViewModelProvider;

public final class ScannerFactoryInjector {
    public static void setFactory(final TransferDeviceSheet instance, final ViewModelProvider.Factory factory) {
        instance.viewModelFactory = factory;
    }
}
