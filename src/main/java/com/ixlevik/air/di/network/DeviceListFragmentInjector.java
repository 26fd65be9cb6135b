package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.main.devices.DevicesItemFragment;

/**
 * Typed to DevicesItemFragment despite its name; Factory uses that type too.
 */
public interface DeviceListFragmentInjector extends d.a.b_2<DevicesItemFragment> {

    interface Factory extends d.a.b_2.a<DevicesItemFragment> {}
}
