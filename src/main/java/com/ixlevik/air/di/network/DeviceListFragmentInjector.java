package com.ixlevik.air.di.network;

import dagger.android.AndroidInjector;
import com.ixlevik.air.ui.main.devices.DeviceListFragment;

/**
 * Typed to DeviceListFragment; Factory uses that type too.
 */
public interface DeviceListFragmentInjector extends AndroidInjector<DeviceListFragment> {

    interface Factory extends AndroidInjector.Factory<DeviceListFragment> {}
}
