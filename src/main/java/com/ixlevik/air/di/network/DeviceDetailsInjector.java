package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.building.DeviceDetailsActivity;

/**
 * Typed to DeviceDetailsActivity; Factory must use the same argument.
 */
public interface DeviceDetailsInjector extends d.a.b_2<DeviceDetailsActivity> {

    interface Factory extends d.a.b_2.a<DeviceDetailsActivity> {}
}
