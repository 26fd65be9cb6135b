package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.building.AddNewBuildingActivity;

/**
 * Typed to AddNewBuildingActivity; Factory must use the same argument.
 */
public interface AddNewBuildingInjector extends d.a.b_2<AddNewBuildingActivity> {

    interface Factory extends d.a.b_2.a<AddNewBuildingActivity> {}
}
