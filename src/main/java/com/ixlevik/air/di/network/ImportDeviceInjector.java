package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.building.ImportDeviceActivity;

/**
 * Typed to ImportDeviceActivity; Factory must use the same argument.
 */
public interface ImportDeviceInjector extends d.a.b_2<ImportDeviceActivity> {

    interface Factory extends d.a.b_2.a<ImportDeviceActivity> {}
}
