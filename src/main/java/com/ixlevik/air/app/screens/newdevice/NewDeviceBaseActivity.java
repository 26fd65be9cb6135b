/*
 * Shared base for the new-device setup screens: onCreate sets the common layout and then calls
 * setupToolbar and inflateContent, which subclasses extend to fill contentContainer. Screens leave
 * by handing the next screen's intent back as result data with code 11 through finishWithResult or
 * finishWithRestart, rather than starting it themselves.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.ixlevik.air.app.screens.base.BaseActivity;
import com.uhooair.biz.R;

public class NewDeviceBaseActivity extends BaseActivity {

    /**
     * Set by inflateContent and null until onCreate has run it, so subclass overrides must call
     * super first.
     */
    protected ViewGroup contentContainer;

    protected void finishWithResult(Intent intentData)
    {
        finishWithResultAndTransition(intentData,false);
    }

    protected void finishWithResultAndTransition(Intent intentData, boolean preTransitionExit) {

        // Copies the reconnect flag from this screen's launch intent onto the result, defaulting
        // to false, so every result keeps the flag this screen was started with.
        intentData.putExtra("extra_reconnect_device", getIntent().getBooleanExtra("extra_reconnect_device", false));

        setResult(11, intentData);
        finish();

        // finishWithRestart passes true and keeps the default exit animation, while plain results
        // fade out instead.
        if(!preTransitionExit) {

            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    protected void setupToolbar()
    {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected void inflateContent()
    {
        contentContainer = (ViewGroup) findViewById(R.id.view_contents);
    }

    /**
     * Marks the intent so that a screen launched with it fades in from onCreate, and passes true
     * so the fade-out override here is skipped.
     */
    protected void finishWithRestart(Intent intentData)
    {
        intentData.putExtra("extra_restart_activity", true);
        finishWithResultAndTransition(intentData,true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("extra_restart_activity", false)) {

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        // The layout must be set before setupToolbar and inflateContent look up their views.
        setContentView(R.layout.activity_newdevice);
        makeStatusBarTransparent();

        setupToolbar();
        inflateContent();

        padStatusBar(findViewById(R.id.view_main));
        padNavigationBar(findViewById(R.id.view_contents));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu toolMenu) {

        getMenuInflater().inflate(R.menu.menu_new_device, toolMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {

            case R.id.action_help:

                startActivity(new Intent(getApplicationContext(), NewDeviceLedDialog.class));
                return true;

            // The toolbar home button goes through onBackPressed, so each subclass's back override
            // also decides where up goes.
            case android.R.id.home:

                onBackPressed();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }
}
