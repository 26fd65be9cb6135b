/*
 * Dagger injector contract for TransferDeviceSheet; its nested Factory creates the injector for a
 * given sheet.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.scanner.TransferDeviceSheet;

import dagger.android.AndroidInjector;

public interface ScannerFragmentInjector extends AndroidInjector<TransferDeviceSheet> {

    interface Factory extends AndroidInjector.Factory<TransferDeviceSheet> {}
}
