/*
 * Shows a bottom sheet with a rounded theme and can put an indefinite no-internet Snackbar over
 * the sheet's own dialog window. The Snackbar's Settings action hands a weakly held activity to
 * NetworkStateLiveData.openWifiSettings. A callback reports swipe dismissals back with the
 * caller's requestCode. The snackbar field keeps the most recent one so dismissSnackbar can close
 * it later.
 */
package com.ixlevik.air.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.util.SnackbarStyler;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class NoInternetBottomSheet extends BottomSheetDialogFragment {


    private HashMap _$_findViewCache;

    private Snackbar snackbar;

    final class SettingsClickListener implements View.OnClickListener {


        /**
         * The listener holds only the reference and passes it on, so it never holds the activity
         * strongly itself.
         */
        final WeakReference weakActivity;

        @Override
        public final void onClick(View it) {
            NetworkStateLiveData.openWifiSettings(this.weakActivity);
        }

        SettingsClickListener(WeakReference weakActivity) {
            this.weakActivity = weakActivity;
        }
    }

    public final class SnackbarDismissCallback extends Snackbar.Callback {


        final NetworkStateLiveData.TimeoutListener listener;

        /**
         * This is echoed back on a swipe so the caller can tell which request's Snackbar was
         * dismissed.
         */
        final int requestCode;

        /**
         * Only a swipe reaches the listener. Action clicks and dismissSnackbar(), which
         * calls dismiss(), close it without any callback.
         */
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
            if (event == DISMISS_EVENT_SWIPE) {
                this.listener.onSnackbarDismissed(this.requestCode);
            }

        }

        SnackbarDismissCallback(NetworkStateLiveData.TimeoutListener listener, int requestCode) {
            this.listener = listener;
            this.requestCode = requestCode;
        }
    }


    /**
     * Only the most recently shown Snackbar is reachable here, because each show overwrites the
     * field.
     */
    public final void dismissSnackbar() {
        Snackbar current = this.snackbar;
        if (current != null) {

            current.dismiss();
        }
    }

    public final void showNoInternetSnackbar(int requestCode, WeakReference<Activity> weakActivity, NetworkStateLiveData.TimeoutListener listener) {
        Dialog dialog = this.getDialog();
        // This stays null when the fragment has no dialog yet or the dialog has no window.
        // Otherwise the Snackbar is anchored to the decor view so it draws above the sheet.
        Snackbar baseSnackbar = null;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // -2: shown until dismissed
                baseSnackbar = Snackbar.make(window.getDecorView(), R.string.no_internet, -2);
            }
        }
        // Each call builds a fresh Snackbar and replaces the field without dismissing the previous
        // one.
        this.snackbar = SnackbarStyler.applyAlertStyle(baseSnackbar).setAction(R.string.settings, new SettingsClickListener(weakActivity)).addCallback(new SnackbarDismissCallback(listener, requestCode));
        Snackbar shown = this.snackbar;

        shown.show();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialog_Rounded;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs after the superclass tears down the view.
        this.clearCache();
    }

    public void clearCache() {
        if (this._$_findViewCache != null) {

            this._$_findViewCache.clear();
        }

    }

}
