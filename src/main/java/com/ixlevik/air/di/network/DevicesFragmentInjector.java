package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.main.devices.DevicesFragment;

/**
 * Typed to DevicesFragment; injection runs only if it implements FragmentInjectable.
 */
public interface DevicesFragmentInjector extends d.a.b_2<DevicesFragment> {

    interface Factory extends d.a.b_2.a<DevicesFragment> {}
}
