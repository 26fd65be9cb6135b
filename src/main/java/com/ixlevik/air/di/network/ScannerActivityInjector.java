/*
 * Dagger injector contract for ScannerActivity; its nested Factory creates the injector for a
 * given activity.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.scanner.ScannerActivity;

import dagger.android.AndroidInjector;

public interface ScannerActivityInjector extends AndroidInjector<ScannerActivity> {

    interface Factory extends AndroidInjector.Factory<ScannerActivity> {}
}
