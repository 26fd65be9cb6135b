/*
 * Dagger injector contract for ImportDeviceActivity; its nested Factory creates the injector for a
 * given activity.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.building.ImportDeviceActivity;

import dagger.android.AndroidInjector;

public interface ImportDeviceInjector extends AndroidInjector<ImportDeviceActivity> {

    interface Factory extends AndroidInjector.Factory<ImportDeviceActivity> {}
}
