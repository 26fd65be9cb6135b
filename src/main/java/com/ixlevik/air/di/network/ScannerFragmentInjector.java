package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.scanner.TransferDeviceSheet;

/**
 * Typed to TransferDeviceSheet despite its name; Factory uses that type too.
 */
public interface ScannerFragmentInjector extends d.a.b_2<TransferDeviceSheet> {

    interface Factory extends d.a.b_2.a<TransferDeviceSheet> {}
}
