/*
 * Dagger injector contract typed to InsightsFragment; its nested Factory creates the injector for
 * a given fragment.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.main.insights.InsightsFragment;

import dagger.android.AndroidInjector;

public interface DeviceSettingsInjector extends AndroidInjector<InsightsFragment> {

    interface Factory extends AndroidInjector.Factory<InsightsFragment> {
    }
}
