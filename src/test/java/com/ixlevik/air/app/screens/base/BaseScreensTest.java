/*
 * Exercises shared screen behaviour through real Activities built by Robolectric under a plain
 * Application. The picker test passes title, items and selected position as extras and reads the
 * result that the check action sets. The second test uses a picker only as a host for the dialog
 * helper and the unauthorized handling it exposes. Probe is a minimal BaseActivity subclass that
 * records every connectivity callback, so the third test can assert their order.
 */
package com.ixlevik.air.app.screens.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.screens.base.modal.ModalPickerActivity;
import com.ixlevik.air.app.screens.user.UserLoginActivity;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseScreensTest {

  @Test
  public void modalShowsTheCallersTitleAndThePickerReturnsTheChoice() {
    Intent intent = new Intent()
        .putExtra("extra_title", "Data type")
        .putStringArrayListExtra("extra_items", new ArrayList<>(Arrays.asList("a", "b", "c")))
        .putExtra("extra_selected_item_position", 1);
    // setup() runs create through resume, so the toolbar title and the menu exist before they are
    // read and clicked.
    ModalPickerActivity modal = Robolectric.buildActivity(ModalPickerActivity.class, intent).setup().get();

    assertEquals("Data type", ((TextView) modal.findViewById(R.id.txt_toolbar_title)).getText().toString());
    // clickMenuItem calls the Activity's options-item handling directly, without the menu being
    // shown.
    shadowOf(modal).clickMenuItem(R.id.action_check);
    assertEquals(Activity.RESULT_OK, shadowOf(modal).getResultCode());
    // The default -1 makes a missing extra fail instead of looking like position 0; getting 1 back
    // shows the initial selection is returned unchanged.
    assertEquals(1, shadowOf(modal).getResultIntent().getIntExtra("result_selected_item", -1));
  }

  @Test
  public void anUnauthorizedSessionLogsOutToTheSignInScreen() {
    // Only extra_items is passed, with no title or selection, and the picker still sets up.
    ModalPickerActivity screen = Robolectric.buildActivity(ModalPickerActivity.class,
        new Intent().putStringArrayListExtra("extra_items", new ArrayList<>(Arrays.asList("a")))).setup().get();
    // the revoke dialogs restyle the positive button by its id
    final int[] clicked = {0};
    // The listener records which; it starts at 0, so a click that never reached it fails the
    // assertion below.
    screen.showDialogWithResources(false, null, "Revoke?", null, R.string.ok, R.string.cancel,
        (dialog, which) -> clicked[0] = which).findViewById(R.id.btn_positive).performClick();
    // Idling lets any click work posted to the main looper run before clicked is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);

    screen.handleUnauthorized();

    // getNextStartedActivity returns and removes the oldest intent this screen started, so it is
    // the sign-in intent only if nothing else was started first.
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("extra_logout", false));
    // A bitwise test, because other flags may be set alongside FLAG_ACTIVITY_CLEAR_TASK.
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertTrue(screen.isFinishing());
  }

  public static class Probe extends BaseActivity {
    final List<Boolean> changes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // The theme must be set before super.onCreate so the base class and the views it creates use
      // it.
      setTheme(R.style.uHoo_Theme);
      super.onCreate(savedInstanceState);
      // Registered in onCreate, before the test changes the network, so both callbacks reach this
      // screen.
      observeConnectivity();
      setContentView(new FrameLayout(this));
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
      // super runs first so the base class's own handling is kept; the list then records each call
      // in order.
      super.onConnectivityChanged(connected);
      changes.add(connected);
    }
  }

  @Test
  public void aScreenHearsTheNetworkGoAndComeBack() {
    Probe screen = Robolectric.buildActivity(Probe.class).setup().get();
    // Lets work posted during setup finish before the network change is simulated, so the list
    // holds only that change's callbacks.
    shadowOf(Looper.getMainLooper()).idle();

    AppRun.networkLostAndBack(ShadowNetwork.newInstance(1));

    // Exactly lost then back: one callback per event, none repeated.
    assertEquals(Arrays.asList(false, true), screen.changes);
  }
}
