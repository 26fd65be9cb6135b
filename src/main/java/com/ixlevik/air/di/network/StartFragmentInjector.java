package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.start.SelectDeviceFragment;

/**
 * Typed to SelectDeviceFragment despite its name; Factory uses that type too.
 */
public interface StartFragmentInjector extends d.a.b_2<SelectDeviceFragment> {

    interface Factory extends d.a.b_2.a<SelectDeviceFragment> {}
}
