/*
 * Opens the integrations menu from the Intent that click returns for the drawer entry and checks
 * which entries are shown. It then toggles one applet off and on again, opening the applet screen
 * anew after each change. Because of the reopening, every check reads what the server kept rather
 * than what a switch shows locally. applets turns the laid-out rows into one comparable string,
 * and toggle waits until the list after a reply equals the expected string.
 */
package com.ixlevik.air.ui.menu.integrate;

import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.click;
import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.screens.menu.integrate.IntegrateIftttActivity;
import com.uhooair.biz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The integrations menu (a hidden drawer entry, started as its code starts it) and the IFTTT applets. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationsJobsTest {

  @Before
  public void setUp() throws Exception {
    // Starts the server before each test; both the menu and the applet screen load from it.
    AppRun.standIn();
  }

  static String applets(RecyclerView rows) {
    StringBuilder s = new StringBuilder();
    // Appends "name=checked;" for each row. Only rows currently laid out as children are read, so
    // the order is the on-screen order.
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i);
      s.append(((TextView) row.findViewById(R.id.txt_name)).getText()).append('=')
          .append(((CompoundButton) row.findViewById(R.id.switch_enable)).isChecked()).append(';');
    }
    return s.toString();
  }

  static IntegrateIftttActivity ifttt(Intent intent) throws InterruptedException {
    IntegrateIftttActivity screen = Robolectric.buildActivity(IntegrateIftttActivity.class, intent).setup().get();
    RecyclerView rows = screen.findViewById(R.id.recycler_applets);
    // Waits for exactly three rows and a hidden loader. The boolean result is ignored, so after a
    // timeout the caller's comparison of applets reports the mismatch.
    AppRun.runUntil(() -> rows.getChildCount() == 3 && screen.findViewById(R.id.load_main).getVisibility() == View.GONE, 10000);
    return screen;
  }

  @Test
  public void iftttAppletsListedDisabledAndEnabledAgain() throws Exception {
    NewMenuIntegrateActivity menu = Robolectric.buildActivity(NewMenuIntegrateActivity.class,
        click(main("admin@company.example", "Admin-pass1"), R.id.btn_drawer_integrate)).setup().get();
    assertEquals(View.VISIBLE, menu.findViewById(R.id.view_alexa).getVisibility());
    assertEquals(View.GONE, menu.findViewById(R.id.view_airteq).getVisibility());
    assertEquals("https://skills-store.amazon.com/deeplink/dp/B07N8ZKFZZ", click(menu, R.id.view_alexa).getDataString());
    Intent intent = click(menu, R.id.view_ifttt);

    IntegrateIftttActivity screen = ifttt(intent);
    // The subtitle is the linked-account string formatted with the signed-in email.
    assertEquals(screen.getString(R.string.integrate_ifttt_linked, "admin@company.example"), screen.getSupportActionBar().getSubtitle());
    String listed = "Log readings to a spreadsheet=false;Get an e-mail when the air turns red=true;Turn on the fan when CO2 is high=false;";
    assertEquals(listed, applets(screen.findViewById(R.id.recycler_applets)));
    // Row 1 is the only applet switched on, so after the toggle every switch reads false.
    toggle(screen, 1, listed.replace("red=true", "red=false"));
    // A new activity built from the same Intent loads again from the server, which shows the
    // change was kept.
    IntegrateIftttActivity again = ifttt(intent);
    assertEquals(listed.replace("red=true", "red=false"), applets(again.findViewById(R.id.recycler_applets)));
    toggle(again, 1, listed);
    assertEquals(listed, applets(ifttt(intent).findViewById(R.id.recycler_applets)));
  }

  /** Taps the switch of applet row {@code row} and waits for the list the stand-in's reply leaves. */
  static void toggle(IntegrateIftttActivity screen, int row, String expected) throws InterruptedException {
    RecyclerView rows = screen.findViewById(R.id.recycler_applets);
    rows.getChildAt(row).findViewById(R.id.switch_enable).performClick();
    // Both conditions are required, so the list is compared only after the request finished and
    // not while it is still loading.
    assertTrue(AppRun.runUntil(() -> applets(rows).equals(expected) && screen.findViewById(R.id.load_main).getVisibility() == View.GONE, 10000));
  }
}
