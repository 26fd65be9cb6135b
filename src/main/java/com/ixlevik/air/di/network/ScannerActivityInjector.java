package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.scanner.ScannerActivity;

/**
 * Typed to ScannerActivity; the nested Factory must use the same argument.
 */
public interface ScannerActivityInjector extends d.a.b_2<ScannerActivity> {

    interface Factory extends d.a.b_2.a<ScannerActivity> {}
}
