/*
 * Dagger injector contract for SelectBuildingActivity; its nested Factory creates the injector for
 * a given activity.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.building.SelectBuildingActivity;

import dagger.android.AndroidInjector;

public interface SelectBuildingInjector extends AndroidInjector<SelectBuildingActivity> {

    interface Factory extends AndroidInjector.Factory<SelectBuildingActivity> {}
}
