/*
 * Walks a partner's details screen through the app against StandInServer: from a device's share
 * screen to the partner's device list, then an add-device request, then the actions of the
 * per-device sheet. Helpers open the details from a given pager page, render the listed devices as
 * one string, and wait until that string matches. The tests check both the screen and the server's
 * stored device state. Robolectric starts no activities, so each screen is built from the intent
 * the previous one started, and results are delivered by hand.
 */
package com.ixlevik.air.ui.partner;

import static com.ixlevik.air.app.screens.device.DeviceSharingJobsTest.positive;
import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.click;
import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.dialogAfter;
import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.main;
import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.options;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.screens.device.DeviceShareActivityKotlin;
import com.ixlevik.air.ui.main.MainActivity;
import com.uhooair.biz.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.api.StandInServer;

/** A partner's details, opened from a device's share screen as its partner row opens them. */
@RunWith(RobolectricTestRunner.class)
public class PartnerJobsTest {
  /**
   * Kept so the tests can read the server's stored device state after the screen acts.
   */
  private StandInServer server;

  @Before
  public void setUp() throws Exception {
    server = AppRun.standIn();
  }

  /** The share screen of the device on page {@code page}, its partner row tapped: the partner's details. */
  static ActivityController<PartnerDetailsActivity> details(MainActivity main, int page) throws Exception {
    // The options sheet's share button yields the intent for the share screen, which is then built
    // and set up.
    DeviceShareActivityKotlin share = Robolectric.buildActivity(DeviceShareActivityKotlin.class, click(options(main, page), R.id.btn_share)).setup().get();
    RecyclerView partners = share.findViewById(R.id.recycler_partners);
    // Waits up to 10 seconds for exactly one partner row before tapping it.
    assertTrue(AppRun.runUntil(() -> partners.getChildCount() == 1, 10000));
    partners.getChildAt(0).performClick();
    // The intent the share screen started is taken from its shadow and built, since Robolectric
    // launches nothing itself.
    return Robolectric.buildActivity(PartnerDetailsActivity.class, shadowOf(share).getNextStartedActivity()).setup();
  }

  /** The partner's devices as listed: name and status label ("" when active). */
  static String devices(Activity screen) {
    RecyclerView rows = screen.findViewById(R.id.recyclerView_partner_devices);
    StringBuilder s = new StringBuilder();
    // Only rows the RecyclerView has laid out as children count. Each row adds its name, then a
    // space and the status text when the status view is visible, then ';'. An active device and a
    // terminated one give "Living room;Bedroom Terminated;".
    for (int i = 0; i < rows.getChildCount(); i++) {
      TextView status = rows.getChildAt(i).findViewById(R.id.txt_device_status);
      s.append(((TextView) rows.getChildAt(i).findViewById(R.id.txt_device_name)).getText())
          .append(status.getVisibility() == View.VISIBLE ? " " + status.getText() : "").append(';');
    }
    return s.toString();
  }

  static boolean loaded(Activity screen, String expected) throws InterruptedException {
    // Holds only when the list reads as expected and the loading view is gone, so a half-reloaded
    // list doesn't pass.
    return AppRun.runUntil(() -> devices(screen).equals(expected) && screen.findViewById(R.id.load_main).getVisibility() == View.GONE, 10000);
  }

  /** Taps device row {@code row} and the action of the sheet it opens. */
  static void sheetAction(PartnerDetailsActivity screen, int row) throws InterruptedException {
    ((RecyclerView) screen.findViewById(R.id.recyclerView_partner_devices)).getChildAt(row).performClick();
    // Lets the main looper run 50 ms so the sheet fragment is committed before it is looked up by
    // its tag.
    AppRun.runFor(50);
    ((PartnerBottomSheetDialog) screen.getSupportFragmentManager().findFragmentByTag(PartnerBottomSheetDialog.Companion.getTAG())).requireView().findViewById(R.id.button).performClick();
  }

  @Test
  public void partnerDetailsAddDeviceRejectAndReactivate() throws Exception {
    ActivityController<PartnerDetailsActivity> controller = details(main("admin@company.example", "Admin-pass1"), 2);
    PartnerDetailsActivity partner = controller.get();
    assertTrue(loaded(partner, "Living room;Bedroom Terminated;"));
    assertEquals("Clean Air Services", ((TextView) partner.findViewById(R.id.txt_partner_name)).getText().toString());
    ImageView logo = partner.findViewById(R.id.img_partner_logo);
    assertTrue(AppRun.runUntil(() -> logo.getDrawable() != null, 10000));
    assertArrayEquals(Files.readAllBytes(StandInServer.defaultData().resolve("logos/partner-one.png")),
        Files.readAllBytes(new File(partner.getCacheDir(), "partner-one.png").toPath()));

    Intent addIntent = click(partner, R.id.btn_partner_add_device);
    // The details screen is paused as it would be under the add screen, so it later goes through
    // its resume path.
    controller.pause();
    PartnerAddDeviceActivity add = Robolectric.buildActivity(PartnerAddDeviceActivity.class, addIntent).setup().get();
    // Gives the add screen's device list time to load before its second row is tapped to select
    // it.
    AppRun.runFor(50);
    ((RecyclerView) add.findViewById(R.id.recyclerView_devices)).getChildAt(1).performClick();
    add.findViewById(R.id.btn_submit_request).performClick();
    assertEquals("1 device(s) sent to Clean Air Services.", dialogAfter(null));
    // Confirms the sent dialog, after which the add screen finishes.
    positive();
    assertTrue(AppRun.runUntil(add::isFinishing, 5000));
    // The add screen's result code reaches the details screen before it resumes, the order Android
    // uses; on resume the list shows the new pending row.
    shadowOf(partner).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
    controller.resume();
    assertTrue(loaded(partner, "Living room;Meeting room Pending;Bedroom Terminated;"));

    // Row 1 is now the pending request; its sheet action removes it, and the server keeps no
    // partner for that device.
    sheetAction(partner, 1);
    assertTrue(loaded(partner, "Living room;Bedroom Terminated;"));
    assertTrue(server.store().deviceState("AU0000000001").getAsJsonObject("partners").keySet().isEmpty());
    // Row 1 is the terminated device again; its sheet action makes it pending, which the server
    // stores as 0 under the partner's key.
    sheetAction(partner, 1);
    assertTrue(loaded(partner, "Living room;Bedroom Pending;"));
    assertEquals(0, server.store().deviceState("HM0000000002").getAsJsonObject("partners").get("service@partner-one.example").getAsInt());
  }

  @Test
  public void anOpenSheetStillActsAfterTheAppWentToTheBackground() throws Exception {
    ActivityController<PartnerDetailsActivity> controller = details(main("admin@company.example", "Admin-pass1"), 2);
    PartnerDetailsActivity partner = controller.get();
    assertTrue(loaded(partner, "Living room;Bedroom Terminated;"));
    ((RecyclerView) partner.findViewById(R.id.recyclerView_partner_devices)).getChildAt(1).performClick();
    AppRun.runFor(50);
    // the user goes to the home screen: the system writes the screen's saved state to a parcel
    Bundle state = new Bundle();
    // The state is saved with the sheet open and the bundle is written to a parcel, which throws
    // if anything saved can't be parcelled.
    controller.pause().stop().saveInstanceState(state);
    Parcel parcel = Parcel.obtain();
    state.writeToParcel(parcel, 0);
    parcel.recycle();
    // After coming back, the sheet found by its tag must still carry out its action on the row
    // picked before.
    controller.restart().resume();
    ((PartnerBottomSheetDialog) partner.getSupportFragmentManager().findFragmentByTag(PartnerBottomSheetDialog.Companion.getTAG())).requireView().findViewById(R.id.button).performClick();
    assertTrue(loaded(partner, "Living room;Bedroom Pending;"));
  }
}
