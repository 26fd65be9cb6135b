/*
 * Dagger injector contract for DeviceDetailsActivity; its nested Factory creates the injector for
 * a given activity.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.building.DeviceDetailsActivity;

import dagger.android.AndroidInjector;

public interface DeviceDetailsInjector extends AndroidInjector<DeviceDetailsActivity> {

    interface Factory extends AndroidInjector.Factory<DeviceDetailsActivity> {}
}
