package com.ixlevik.air.ui.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.ui.main.MainActivity;
import com.uhooair.biz.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: the main screen after sign-in, its drawer entries, and what screens and the stand-in show. */
final class Drawer {
    /**
     * The controller, not just the activity, so tests can reach both the main activity and its
     * application's session store.
     */
    final ActivityController<MainActivity> main;

    Drawer(String email, String password) throws Exception {
        AppRun.standIn();
        main = Robolectric.buildActivity(MainActivity.class, AppRun.signIn(email, password)).setup();
        // At least one shown unit text is taken to mean the devices' readings have loaded. The
        // wait's result is not checked.
        AppRun.runUntil(() -> !texts(main.get(), R.id.txt_unit).isEmpty(), 15000);
    }

    /** Taps a drawer entry and returns the Intent it starts. */
    Intent open(int entry) {
        main.get().findViewById(entry).performClick();
        // Gives null when the tapped entry started nothing.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Opens the account screen from the drawer, taps one of its buttons and opens what that starts. */
    Activity fromAccount(int button) throws Exception {
        Activity account = AppRun.open(open(R.id.btn_drawer_account));
        account.findViewById(button).performClick();
        return AppRun.open(shadowOf(account).getNextStartedActivity());
    }

    /** Lets the main looper run, its clock going on so that views lay out and delayed steps run, until cond holds. */
    static boolean await(BooleanSupplier cond, long millis) throws InterruptedException {
        return AppRun.runUntil(() -> {
            // Each poll moves the main looper's clock forward 20 ms, so delayed posts and layout
            // passes run, which a poll that does not move the clock would not make happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cond.getAsBoolean();
        }, millis);
    }

    /** The first text field inside the view with this id (the InputLayouts make theirs at run time). */
    static EditText field(Activity activity, int id) {
        View parent = activity.findViewById(id);
        // An id that is itself an EditText is returned as is. Any other view must be a ViewGroup,
        // or the cast fails, and the result is null when it holds no EditText.
        return parent instanceof EditText ? (EditText) parent : (EditText) find((ViewGroup) parent, EditText.class);
    }

    /** The spinner inside the view with this id. */
    static Spinner spinner(Activity activity, int id) {
        return (Spinner) find((ViewGroup) activity.findViewById(id), Spinner.class);
    }

    /**
     * Depth-first search in child order, so the first match in layout order wins, including
     * matches nested inside earlier children.
     */
    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return child;
            View inside = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (inside != null) return inside;
        }
        return null;
    }

    /** Signs in on a login screen started with this Intent; returns the screen once it has its reply. */
    static Activity signIn(Intent login, String email, String password) throws Exception {
        Activity screen = AppRun.open(login);
        // Waits until the email field is shown before typing into it.
        AppRun.runUntil(() -> screen.findViewById(R.id.edit_email).isShown(), 10000);
        ((EditText) screen.findViewById(R.id.edit_email)).setText(email);
        ((EditText) screen.findViewById(R.id.edit_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
        // The screen finishes once it has the sign-in reply. The wait's result is not checked, and
        // callers assert on the result code.
        AppRun.runUntil(screen::isFinishing, 15000);
        return screen;
    }

    /** Texts of the shown views with this id. */
    static List<String> texts(Activity activity, int id) {
        List<String> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // isShown checks the whole parent chain, so once a view is hidden its whole subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view.getId() == id && view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The shown dialog whose message matches this pattern, once one shows; null when none does within millis. */
    static AlertDialog dialog(String message, long millis) throws InterruptedException {
        AlertDialog[] found = new AlertDialog[1];
        AppRun.runUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.isShowing() ? d.findViewById(android.R.id.message) : null;
                // String.matches tests the whole message as a regular expression. The loop does
                // not stop at a match, so the last matching dialog wins.
                if (text != null && text.getText().toString().matches(message)) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        }, millis);
        // Null when no match appears within millis, because runUntil's result is not checked.
        return found[0];
    }

    /** The refresh token of the signed-in session, which the app sends as Bearer. */
    String bearer() {
        // The refresh token held by the application's session store for the signed-in user.
        return ((UhooApp) main.get().getApplication()).getSessionStore().getUser().getRefreshToken();
    }

    /** A GET on the API stand-in (path after /v1/), as the app's stacks send it; the body as text. */
    static String standIn(String path, String bearer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.airmonitor.example/v1/" + path).openConnection();
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        // Statuses of 400 and above have their body on the error stream rather than the input
        // stream.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // Returns the status code, a space, then the body. ISO-8859-1 maps each byte to one
            // character, and callers drop the first four characters to get the JSON.
            return c.getResponseCode() + " " + out.toString(StandardCharsets.ISO_8859_1);
        }
    }
}
