package com.ixlevik.air.ui.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
    final ActivityController<MainActivity> main;

    Drawer(String email, String password) throws Exception {
        AppRun.standIn();
        main = Robolectric.buildActivity(MainActivity.class, AppRun.signIn(email, password)).setup();
        AppRun.runUntil(() -> !texts(main.get(), R.id.txt_unit).isEmpty(), 15000);
    }

    /** Taps a drawer entry and returns the Intent it starts. */
    Intent open(int entry) {
        main.get().findViewById(entry).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Starts the Activity the Intent names, with that Intent, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets the main looper run, its clock going on so that views lay out and delayed steps run, until cond holds. */
    static boolean await(BooleanSupplier cond, long millis) throws InterruptedException {
        return AppRun.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cond.getAsBoolean();
        }, millis);
    }

    /** Texts of the shown views with this id. */
    static List<String> texts(Activity activity, int id) {
        List<String> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        if (!view.isShown()) return;
        if (view.getId() == id && view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The message of the latest dialog once one shows, or null. */
    static String dialogMessage(long millis) throws InterruptedException {
        AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), millis);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The refresh token of the signed-in session, which the app sends as Bearer. */
    String bearer() {
        return ((UhooApp) main.get().getApplication()).getSessionStore().getUser().getRefreshToken();
    }

    /** A GET on the API stand-in (path after /v1/), as the app's stacks send it; the body as text. */
    static String standIn(String path, String bearer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.airmonitor.example/v1/" + path).openConnection();
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return c.getResponseCode() + " " + out.toString(StandardCharsets.ISO_8859_1);
        }
    }
}
