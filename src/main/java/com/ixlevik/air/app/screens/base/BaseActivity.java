/*
 * Gives the app's screens shared behaviour that each one switches on by calling it.
 * observeConnectivity feeds connectivity changes to onConnectivityChanged, which by default takes
 * down the snackbar held in the single snackbar field. Every show method first dismisses the one
 * before, so at most one snackbar is tracked. The dialog builders all end in one overload that
 * shows the dialog and tags its positive button. The system bar helpers let the layout run under
 * the bars and pad chosen views by the bars' size.
 */
package com.ixlevik.air.app.screens.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.snackbar.Snackbar;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.user.UserLoginActivity;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;

/**
 * Base of the app's screens. It reaches the application, follows connectivity through a
 * NetworkStateLiveData, shows the no-internet and timeout snackbars, builds the alert dialogs the
 * screens use, and sends an unauthorized session back to the login screen.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The last state the observer reported; null until the first report.
     */
    private Boolean lastConnected;
    private Snackbar snackbar;

    public UhooApp getUhooApp() {
        return (UhooApp) getApplication();
    }

    // -------------------------------------------------------------------------- CONNECTIVITY

    /**
     * Follows connectivity while this screen is started. The first report only records the
     * state; each later change reaches onConnectivityChanged.
     */
    public void observeConnectivity() {
        // LiveData observed with this screen as owner reports only while the screen is started and
        // drops the observer when it is destroyed. For example, reports of false then true give
        // one call with true, while true then true give none.
        new NetworkStateLiveData(getApplicationContext()).observe(this, connected -> {
            boolean changed = lastConnected != null && lastConnected != connected;
            lastConnected = connected;
            if (changed) {
                onConnectivityChanged(connected);
            }
        });
    }

    /**
     * Back online, the no-internet snackbar is taken down. Screens override this to retry what
     * they could not load.
     */
    public void onConnectivityChanged(boolean connected) {
        if (connected) {
            dismissSnackbar();
        }
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // A missing service reads as offline, and a network still being set up counts as
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    // ------------------------------------------------------------------------------ SNACKBARS

    /**
     * The no-internet snackbar, shown before a request while offline. Swiping it away hands code
     * to the listener.
     */
    public void showSnackbar(int code, View anchor, NetworkStateLiveData.TimeoutListener listener) {
        dismissSnackbar();
        // The helper gets the activity only as a WeakReference and returns the snackbar it shows,
        // which is kept so a later show or dismissSnackbar can close it.
        snackbar = NetworkStateLiveData.showNoInternetSnackbar(code, new WeakReference<Activity>(this), anchor, listener);
    }

    /**
     * The timeout snackbar, shown when a sent request failed to connect. Unlike the no-internet
     * one it stays when connectivity comes back.
     */
    public void showSnackbarAlways(int code, View anchor, NetworkStateLiveData.TimeoutListener listener) {
        dismissSnackbar();
        snackbar = NetworkStateLiveData.showTimeoutSnackbar(code, new WeakReference<Activity>(this), anchor, listener);
    }

    /**
     * The no-internet snackbar whose settings action is reported to the listener too.
     */
    public void showSnackbarWithCallback(int code, View anchor, NetworkStateLiveData.NoInternetListener listener) {
        dismissSnackbar();
        snackbar = NetworkStateLiveData.showNoInternetSnackbarWithListener(code, new WeakReference<Activity>(this), anchor, listener);
    }

    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            // Cleared so that a second call, or a show after this one, does not dismiss the same
            // snackbar again.
            snackbar = null;
        }
    }

    // -------------------------------------------------------------------------------- DIALOGS

    /**
     * A dialog that only its buttons close. title and view may be null; a button whose resource
     * is 0 is left out. The listener gets both buttons.
     */
    public AlertDialog showDialogWithResources(boolean cancelOnTouchOutside, String title, CharSequence message, View view,
                                               int positiveRes, int negativeRes, DialogInterface.OnClickListener listener) {
        return showDialogWithResourcesCancelable(cancelOnTouchOutside, false, title, message, view, positiveRes, negativeRes, listener);
    }

    public AlertDialog showDialogWithResourcesCancelable(boolean cancelOnTouchOutside, boolean cancelable, String title, CharSequence message,
                                                         View view, int positiveRes, int negativeRes, DialogInterface.OnClickListener listener) {
        // A resource of 0 becomes a null text, so the final overload leaves that button out:
        // positiveRes set with negativeRes 0 gives a one-button dialog.
        return showDialogWithResourcesCancelable(cancelOnTouchOutside, cancelable, title, message, view,
                positiveRes != 0 ? getString(positiveRes) : null,
                negativeRes != 0 ? getString(negativeRes) : null,
                listener);
    }

    /**
     * Same as above with the button texts given; a null text leaves the button out.
     */
    public AlertDialog showDialogWithResourcesCancelable(boolean cancelOnTouchOutside, boolean cancelable, String title, CharSequence message,
                                                         View view, String positive, String negative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setCancelable(cancelable);
        if (positive != null) {
            // One listener serves both buttons and tells them apart by its which argument,
            // BUTTON_POSITIVE or BUTTON_NEGATIVE.
            builder.setPositiveButton(positive, listener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        AlertDialog dialog = builder.create();
        // Set on the built dialog, since the builder only carries setCancelable.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        // Screens restyle the shown dialog's positive button by this id (a destructive action
        // turns it red).
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The buttons exist only once show has built the dialog, so the id is set after show and
        // not on the builder.
        if (positiveButton != null) {
            positiveButton.setId(R.id.btn_positive);
        }
        return dialog;
    }

    public AlertDialog showDialogWithText(boolean cancelOnTouchOutside, String title, CharSequence message, View view,
                                          String positive, String negative, DialogInterface.OnClickListener listener) {
        // Not cancelable, like showDialogWithResources, but the button texts are given directly.
        return showDialogWithResourcesCancelable(cancelOnTouchOutside, false, title, message, view, positive, negative, listener);
    }

    // ------------------------------------------------------------------------------- SESSION

    /**
     * Ends this screen with the result it has set; none set leaves the caller RESULT_CANCELED.
     */
    public void finishWithResult() {
        finish();
    }

    /**
     * The session is no longer accepted: the login screen logs the user out, and every other
     * screen of the task is closed.
     */
    public void handleUnauthorized() {
        Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
        intent.putExtra("extra_logout", true);
        // CLEAR_TASK takes effect only together with NEW_TASK; the two close every activity in the
        // task before the login screen starts, so back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // ---------------------------------------------------------------------------- SYSTEM BARS

    /**
     * The layout is drawn under a transparent status bar; padStatusBar keeps the views below it.
     */
    public void makeStatusBarTransparent() {
        Window window = getWindow();
        // Lets the content extend under the system bars, so views then need padStatusBar or
        // padNavigationBar.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // The window must draw the bar backgrounds itself for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void padStatusBar(View view) {
        // The starting padding is read once, so each insets pass adds to it rather than to the
        // last result: padding 16 and a 24-pixel status bar give 40 on every pass, not 64 on the
        // second.
        final int top = view.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(v.getPaddingLeft(), top + bars.top, v.getPaddingRight(), v.getPaddingBottom());
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Asks for a fresh insets pass, so the listener runs even when the view has already
        // received insets.
        ViewCompat.requestApplyInsets(view);
    }

    public void padNavigationBar(View view) {
        final int bottom = view.getPaddingBottom();
        // A view holds one insets listener, so calling both pad methods on the same view leaves
        // only the later one following inset changes.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom + bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}
