package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.partner.PartnerBottomSheetDialog;

/**
 * Typed to PartnerBottomSheetDialog; the nested Factory uses the same argument.
 */
public interface PartnerInjector extends d.a.b_2<PartnerBottomSheetDialog> {

    interface Factory extends d.a.b_2.a<PartnerBottomSheetDialog> {}
}
