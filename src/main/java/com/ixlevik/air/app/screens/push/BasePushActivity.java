/*
 * Base screen for push-message activities. onCreate sets the activity_push layout and a
 * transparent status bar, then sets up a title-less toolbar with a close icon. It next calls
 * initContents to store the view_contents container, and finally pads for the system bars.
 * Subclasses override initContents to inflate into contentsLayout, and must call super first so
 * the field is set. Toolbar home behaves like back.
 */
package com.ixlevik.air.app.screens.push;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.ixlevik.air.app.screens.base.BaseActivity;
import com.uhooair.biz.R;

public class BasePushActivity extends BaseActivity {
    protected ViewGroup contentsLayout;

    protected void initContents() {
        this.contentsLayout = (ViewGroup) findViewById(R.id.view_contents);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_close);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initToolbar and initContents, because both look up views
        // inside it.
        setContentView(R.layout.activity_push);
        makeStatusBarTransparent();
        initToolbar();
        initContents();
        padStatusBar(findViewById(R.id.view_main));
        padNavigationBar(findViewById(R.id.view_contents));
    }
}
