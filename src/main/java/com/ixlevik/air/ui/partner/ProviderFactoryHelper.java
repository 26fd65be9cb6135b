package com.ixlevik.air.ui.partner;

import androidx.lifecycle.ViewModelProvider;

/**
 * Sets the view model factory of a {@link PartnerBottomSheetDialog} from within its package.
 */
public final class ProviderFactoryHelper {
    /**
     * Overwrites any factory already set; null is stored as it is.
     */
    public static void setFactory(PartnerBottomSheetDialog dialogFragment, ViewModelProvider.Factory factory) {
        dialogFragment.viewModelFactory = factory;
    }
}
