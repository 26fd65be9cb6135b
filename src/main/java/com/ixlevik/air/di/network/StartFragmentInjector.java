/*
 * Dagger injector contract for SelectDeviceFragment; its nested Factory creates the injector for a
 * given fragment.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.start.SelectDeviceFragment;

import dagger.android.AndroidInjector;

public interface StartFragmentInjector extends AndroidInjector<SelectDeviceFragment> {

    interface Factory extends AndroidInjector.Factory<SelectDeviceFragment> {}
}
