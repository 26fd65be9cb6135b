/*
 * Dagger injector contract for AddNewBuildingActivity; its nested Factory creates the injector for
 * a given activity.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.building.AddNewBuildingActivity;

import dagger.android.AndroidInjector;

public interface AddNewBuildingInjector extends AndroidInjector<AddNewBuildingActivity> {

    interface Factory extends AndroidInjector.Factory<AddNewBuildingActivity> {}
}
