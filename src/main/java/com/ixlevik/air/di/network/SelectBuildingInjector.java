package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.setup.aura.building.SelectBuildingActivity;

/**
 * Typed to SelectBuildingActivity; Factory must use the same argument.
 */
public interface SelectBuildingInjector extends d.a.b_2<SelectBuildingActivity> {

    interface Factory extends d.a.b_2.a<SelectBuildingActivity> {}
}
