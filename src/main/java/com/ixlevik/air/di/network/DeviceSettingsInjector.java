package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.main.insights.InsightsFragment;

/**
 * Typed to InsightsFragment despite its name; Factory uses that type too.
 */
public interface DeviceSettingsInjector extends d.a.b_2<InsightsFragment> {

    interface Factory extends d.a.b_2.a<InsightsFragment> {
    }
}
