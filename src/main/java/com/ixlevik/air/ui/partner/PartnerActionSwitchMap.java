/*
 * Builds two identical int arrays at class initialization, indexed by
 * PartnerBottomSheetDialog.BottomSheetType ordinal, that number UNSHARE_DEVICE, UNSHARE_ALL and
 * REACTIVATE as 1, 2 and 3.
 */
package com.ixlevik.air.ui.partner;

/**
 * Switch tables mapping enum ordinals to case indexes.
 */

public final class PartnerActionSwitchMap {
    public static final int[] bottomSheetTypeOrdinalsAlt;
    public static final int[] bottomSheetTypeOrdinals;

    static {
        // The array is sized by values().length, so every BottomSheetType ordinal is a valid
        // index, and any type beyond the three listed reads 0.
        bottomSheetTypeOrdinals = new int[PartnerBottomSheetDialog.BottomSheetType.values().length];
        bottomSheetTypeOrdinals[PartnerBottomSheetDialog.BottomSheetType.UNSHARE_DEVICE.ordinal()] = 1;
        bottomSheetTypeOrdinals[PartnerBottomSheetDialog.BottomSheetType.UNSHARE_ALL.ordinal()] = 2;
        bottomSheetTypeOrdinals[PartnerBottomSheetDialog.BottomSheetType.REACTIVATE.ordinal()] = 3;
        bottomSheetTypeOrdinalsAlt = new int[PartnerBottomSheetDialog.BottomSheetType.values().length];
        bottomSheetTypeOrdinalsAlt[PartnerBottomSheetDialog.BottomSheetType.UNSHARE_DEVICE.ordinal()] = 1;
        bottomSheetTypeOrdinalsAlt[PartnerBottomSheetDialog.BottomSheetType.UNSHARE_ALL.ordinal()] = 2;
        bottomSheetTypeOrdinalsAlt[PartnerBottomSheetDialog.BottomSheetType.REACTIVATE.ordinal()] = 3;
    }
}
