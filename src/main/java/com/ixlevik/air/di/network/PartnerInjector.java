/*
 * Dagger injector contract for PartnerBottomSheetDialog; its nested Factory creates the injector
 * for a given dialog.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.partner.PartnerBottomSheetDialog;

import dagger.android.AndroidInjector;

public interface PartnerInjector extends AndroidInjector<PartnerBottomSheetDialog> {

    interface Factory extends AndroidInjector.Factory<PartnerBottomSheetDialog> {}
}
