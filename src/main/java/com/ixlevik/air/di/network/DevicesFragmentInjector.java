/*
 * Dagger injector contract for DevicesFragment; its nested Factory creates the injector for a
 * given fragment.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.main.devices.DevicesFragment;

import dagger.android.AndroidInjector;

public interface DevicesFragmentInjector extends AndroidInjector<DevicesFragment> {

    interface Factory extends AndroidInjector.Factory<DevicesFragment> {}
}
