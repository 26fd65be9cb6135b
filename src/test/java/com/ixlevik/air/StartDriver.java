/*
 * Starts the manifest's launcher screen under Robolectric with native graphics so it can be looked
 * at, not checked: nothing is asserted. The one method starts the shared server and holds a
 * DeviceStandIn open for the whole run. It then resolves and starts the launcher Activity, pumps
 * the main looper, walks the view tree for text and renders the decor view to a PNG. The server
 * and device are started before the Activity, so they are in place from its first lifecycle call.
 */
package com.ixlevik.air;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.api.StandInServer;
import standin.device.DeviceStandIn;

/**
 * Starts the app the way its host does, under Robolectric (not a test: the suite skips this name).
 * It starts the API and device stand-ins, lets Robolectric create the manifest's Application,
 * opens the launcher Activity that the manifest declares, prints the texts it shows and writes a
 * picture of it to -Dstart.png (default target/start.png). README, section Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

    @Test
    public void start() throws Exception {
        // The try-with-resources below closes only the device; the shared server is not stopped
        // anywhere in this method.
        StandInServer.startShared();
        // The device is closed only when this block ends, after the picture is written, so it
        // stays open for as long as the Activity runs.
        try (DeviceStandIn device = new DeviceStandIn("R2 1.0.4", "AQMN0123456789AB")) {
            // Under RobolectricTestRunner this is the Application the manifest names, already
            // created, so printing its class shows which one this run used.
            Application app = ApplicationProvider.getApplicationContext();
            System.out.println("== application " + app.getClass().getName());
            // setPackage limits the query to this app's package, so found lists only its own
            // MAIN/LAUNCHER activities.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            // Takes the first match; with no launcher Activity the list is empty and get(0) throws
            // IndexOutOfBoundsException before anything is drawn.
            String name = found.get(0).activityInfo.name;
            // asSubclass throws ClassCastException at once if the named class is not an Activity,
            // instead of failing later inside buildActivity.
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            // setup() drives create, start, post-create, resume and visible, and the launch intent
            // is passed so the Activity sees the action and category a launcher would give it.
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            // replies come on Volley's threads: let the main looper take them for a while
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                // idle() runs everything queued on the main looper so far; repeating it every 50
                // ms for 5000 ms, roughly 100 passes, also runs callbacks that reach the queue
                // later from background threads.
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== " + name + " started; visible texts:");
            // The decor view is the window's top view, so both the text walk and the picture
            // include everything the window holds, not only the content layout.
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // Math.max keeps both sizes at least 1, because createBitmap rejects zero; a root that
            // was never laid out gives a 1x1 picture instead of an exception.
            Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The start.png system property overrides the path; FileOutputStream does not create
            // parent directories, so the default needs target to exist in the working directory.
            String file = System.getProperty("start.png", "target/start.png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== wrote " + file + " (" + picture.getWidth() + "x" + picture.getHeight() + ")");
        }
    }

    /**
     * Prints each shown TextView's text depth-first, parents before children, falling back to the
     * hint when the text is empty. A view that is not shown returns at once, which also skips its
     * children, since isShown is false for them too.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
