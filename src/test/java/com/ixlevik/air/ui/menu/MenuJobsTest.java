/*
 * Drives drawer entries of the main screen end to end under Robolectric. Each test builds a
 * Drawer, takes the Intent that drawer.open returns for an entry, opens that screen and acts on it
 * as a user would. Results travel back the way the system would hand them: the opened screen sets
 * a result code, the test passes it to the main activity with receiveResult, and then it checks
 * what the main screen or the server now shows. row is the shared helper that lays a RecyclerView
 * out so that a given adapter position has a view to tap.
 */
package com.ixlevik.air.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.screens.base.modal.ModalDatePickerActivity;
import com.ixlevik.air.app.screens.menu.MenuDataDownloadActivity;
import com.ixlevik.air.ui.dialog.list.ListBottomSheetDialog;
import com.ixlevik.air.ui.main.MainActivity;
import com.ixlevik.air.ui.menu.appearance.NewMenuAppearanceActivity;
import com.ixlevik.air.ui.menu.language.NewMenuLanguageActivity;
import com.uhooair.biz.R;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawer jobs from the app's start against the API stand-in: appearance, language, data download, links. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /** The row at this position, the list laid out as on a screen. */
    static View row(RecyclerView list, int position) {
        // Scrolling alone only records the target position. The row's view holder exists only
        // after the measure and layout that follow, so all of these steps are needed; without them
        // findViewHolderForAdapterPosition returns null and itemView throws.
        list.scrollToPosition(position);
        // An EXACTLY spec of 1200 px gives the list a fixed box in both directions, so enough rows
        // are bound around the scrolled position to cover it.
        int size = View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1200, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void fahrenheitChosenInAppearanceShowsOnTheMainScreen() throws Exception {
        // drawer.main is used below as an activity controller: get() returns the main activity and
        // pause().resume() cycles it.
        Drawer drawer = new Drawer("admin@company.example", "Admin-pass1");
        ((TabLayout) drawer.main.get().getSupportFragmentManager().findFragmentByTag("1").requireView().findViewById(R.id.tab_devices)).getTabAt(2).select();
        // The Intent is kept so that this same request can be answered with receiveResult once the
        // appearance screen is done.
        Intent intent = drawer.open(R.id.btn_drawer_appearance);
        NewMenuAppearanceActivity appearance = AppRun.<NewMenuAppearanceActivity>open(intent);
        // Waits up to 5 s for the loading view to hide, so the sensor rows are bound before the
        // tap.
        AppRun.runUntil(() -> !appearance.findViewById(R.id.load_main).isShown(), 5000);
        appearance.findViewById(R.id.view_sensor_temp).performClick();
        // Lets 100 ms pass so the unit bottom sheet is added before it is looked up by its tag.
        AppRun.runFor(100);
        ListBottomSheetDialog units = (ListBottomSheetDialog) appearance.getSupportFragmentManager().findFragmentByTag(ListBottomSheetDialog.Companion.getTAG());
        // Row 1 of the unit list is the choice the assertion below expects to show as °F.
        row(units.getView().findViewById(R.id.recyclerView), 1).performClick();
        // Advances the main looper clock by 300 ms so the sheet's click handling and dismissal
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView unit = appearance.findViewById(R.id.view_sensor_temp).findViewById(R.id.txt_unit);
        // The unit is read only after both RESULT_OK and a hidden loader. This way the saved
        // choice is checked, not just the tapped one.
        AppRun.runUntil(() -> shadowOf(appearance).getResultCode() == Activity.RESULT_OK && !appearance.findViewById(R.id.load_main).isShown(), 8000);
        assertEquals("°F", unit.getText().toString());

        // back on the main screen's device page: it reloads from the stand-in, which now answers in °F
        shadowOf(drawer.main.get()).receiveResult(intent, Activity.RESULT_OK, null);
        // Pausing and resuming the main activity makes its device page reload, which the wait
        // below depends on.
        drawer.main.pause().resume();
        // (the page may show °F over its cached value before the reload's answer comes)
        assertTrue(Drawer.await(() -> Drawer.texts(drawer.main.get(), R.id.txt_unit).contains("°F")
                && Drawer.texts(drawer.main.get(), R.id.txt_value).contains("73.2"), 10000));
    }

    @Test
    public void aChosenLanguageIsSavedAndTheMainScreenRestartsInIt() throws Exception {
        Drawer drawer = new Drawer("admin@company.example", "Admin-pass1");
        Intent intent = drawer.open(R.id.btn_drawer_language);
        NewMenuLanguageActivity language = AppRun.<NewMenuLanguageActivity>open(intent);
        RecyclerView rows = language.findViewById(R.id.recycler_language);
        // The language list fills asynchronously. Waiting for more than one item makes sure row 1
        // exists before row() lays it out.
        AppRun.runUntil(() -> rows.getAdapter().getItemCount() > 1, 5000);
        // Row 1 is the entry the "de" and "Deutsch" assertions below expect.
        row(rows, 1).performClick();
        assertTrue(AppRun.runUntil(() -> shadowOf(language).getResultCode() == Activity.RESULT_OK, 8000));

        // Handing RESULT_OK to the main screen makes it start a new copy of itself and finish. The
        // next two lines read both facts from the shadow.
        shadowOf(drawer.main.get()).receiveResult(intent, Activity.RESULT_OK, null);
        Intent restart = shadowOf(drawer.main.get()).getNextStartedActivity();
        assertTrue(drawer.main.get().isFinishing());
        MainActivity restarted = AppRun.<MainActivity>open(restart);
        // Locale.getDefault is process-wide, so this checks that the app applied the language and
        // did not only display it.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("Deutsch", ((TextView) restarted.findViewById(R.id.txt_language_code)).getText().toString());
        // The user's data is read straight from the server with the signed-in bearer token. This
        // proves the choice was stored there as well.
        String user = Drawer.standIn("getuserdata", drawer.bearer());
        assertTrue(user, user.contains("\"code\":\"de\""));
    }

    @Test
    public void minuteDataOfADeviceIsRequestedAndTheServiceMessageShown() throws Exception {
        Drawer drawer = new Drawer("admin@company.example", "Admin-pass1");
        Intent intent = drawer.open(R.id.btn_drawer_data_download);
        MenuDataDownloadActivity download = AppRun.<MenuDataDownloadActivity>open(intent);
        // The send button is enabled only after the screen's data has loaded. Tapping earlier
        // would hit the disabled state.
        AppRun.runUntil(() -> download.findViewById(R.id.btn_send).isEnabled(), 8000);
        download.findViewById(R.id.view_data_type).performClick();
        // The data type picker is its own activity. Its started Intent is answered directly with
        // result_selected_item 1, and the picker itself is never opened.
        Intent picker = shadowOf(download).getNextStartedActivity();
        shadowOf(download).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_selected_item", 1));
        download.findViewById(R.id.btn_send).performClick();
        // The pattern leaves the device name and row count open, because they come from server
        // data. dialog waits up to 10 s for a match.
        assertNotNull(Drawer.dialog("The data of .+ \\(\\d+ rows\\) was sent to admin@company.example.", 10000));
        // The outbox is read without a token. Finding the message there shows that sending
        // actually happened, not only that it was reported.
        String outbox = Drawer.standIn("standin/outbox", null);
        assertTrue(outbox, outbox.contains("Data of "));
    }

    @Test
    public void aDateTappedWhileAnotherDevicesDateLoadsOpensItsPickerOnceTheDateIsIn() throws Exception {
        Drawer drawer = new Drawer("admin@company.example", "Admin-pass1");
        MenuDataDownloadActivity download = AppRun.<MenuDataDownloadActivity>open(drawer.open(R.id.btn_drawer_data_download));
        AppRun.runUntil(() -> download.findViewById(R.id.btn_send).isEnabled(), 8000);
        // Choosing the device at index 1 starts loading that device's latest data date.
        download.findViewById(R.id.view_device).performClick();
        Intent picker = shadowOf(download).getNextStartedActivity();
        shadowOf(download).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_selected_item", 1));
        // the other device's latest data date is still on its way
        download.findViewById(R.id.view_date_start).performClick();
        assertNull(shadowOf(download).getNextStartedActivity());
        // Once the loader hides, the same tap opens the date picker, and the picker carries a
        // maximum date.
        assertTrue(AppRun.runUntil(() -> !download.findViewById(R.id.load_main).isShown(), 8000));
        download.findViewById(R.id.view_date_start).performClick();
        Intent datePicker = shadowOf(download).getNextStartedActivity();
        assertEquals(ModalDatePickerActivity.class.getName(), datePicker.getComponent().getClassName());
        assertNotNull(datePicker.getSerializableExtra("extra_max_date"));
    }

    @Test
    public void helpPrivacyAndTermsOpenTheirPages() throws Exception {
        // The link entries only return view Intents, so nothing is opened and each Intent's data
        // string is compared.
        Drawer drawer = new Drawer("user@client.example", "User-pass1");
        assertEquals("https://airquality.example/support", drawer.open(R.id.btn_drawer_help).getDataString());
        assertEquals("https://airquality.example/privacy-policy/", drawer.open(R.id.btn_drawer_policy).getDataString());
        Intent terms = drawer.open(R.id.btn_drawer_terms);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://airquality.example/terms/", terms.getDataString());
    }
}
