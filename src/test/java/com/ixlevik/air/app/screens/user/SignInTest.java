/*
 * Runs the launcher under the app's own Application against a shared server started by
 * StandInServer.startShared(). The test checks the path from the visible sign-in form, through
 * typed credentials, to the main screen being started and the launcher finishing. Unlike the other
 * screen tests it does not call AppRun.standIn(), and it waits fixed times instead of polling.
 */
package com.ixlevik.air.app.screens.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.ui.main.MainActivity;
import com.uhooair.biz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.StandInServer;

/** The launcher under the app's own Application, against the API stand-in: the sign-in form, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

  @Test
  public void theLauncherShowsTheSignInFormAndSigningInOpensTheMainScreen() throws Exception {
    StandInServer.startShared();
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
    // A fixed 5 s wait lets the launcher's startup work finish before the form's visibility is
    // checked.
    AppRun.runFor(5000);
    assertEquals(View.VISIBLE, login.findViewById(R.id.view_contents).getVisibility());

    ((EditText) login.findViewById(R.id.edit_email)).setText("admin@company.example");
    ((EditText) login.findViewById(R.id.edit_password)).setText("Admin-pass1");
    login.findViewById(R.id.btn_login).performClick();
    // A fixed 8 s wait covers the sign-in request and the routing that follows.
    AppRun.runFor(8000);

    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    // The launcher finishes itself after starting the main screen, so Back does not return to it.
    assertTrue(login.isFinishing());
  }
}
