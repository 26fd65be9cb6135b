/*
 * Restyles a Snackbar for alerts by setting its view background and both text colours from colour
 * resources, and returns the same snackbar so the call can be chained before show().
 */
package com.ixlevik.air.util;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.uhooair.biz.R;

/**
 * The look of the app's alert snackbars: white text on the alert colour.
 */
public class SnackbarStyler {

   public static Snackbar applyAlertStyle(Snackbar snackbar) {
      snackbar.getView().setBackgroundColor(ContextCompat.getColor(snackbar.getContext(), R.color.uhooRed));
      snackbar.setTextColor(ContextCompat.getColor(snackbar.getContext(), R.color.uhooWhite));
      snackbar.setActionTextColor(ContextCompat.getColor(snackbar.getContext(), R.color.uhooWhite));
      return snackbar;
   }
}
