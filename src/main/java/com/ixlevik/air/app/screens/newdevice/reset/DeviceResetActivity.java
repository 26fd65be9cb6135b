/*
 * Walks the user through a device reset on three pager pages, with swiping turned off so only code
 * moves between them. The toolbar home button steps back one page, and goToNextPage moves forward.
 * Next on the last page opens the pre-setup list, passing the retry flag and the HOME device type.
 * The retry flag, read from the launching intent in onCreate, controls what back does: without it,
 * back restarts the power-connect screen; with it, back leaves normally. The pager view is looked
 * up through getCachedView, which keeps each view by id.
 */
package com.ixlevik.air.app.screens.newdevice.reset;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import app.transmit.WifiUtils;
import app.netconfig.model.DeviceType;

import com.ixlevik.air.app.screens.newdevice.NewDeviceBaseActivity;
import com.ixlevik.air.app.screens.newdevice.NewDevicePowerConnectActivity;
import com.ixlevik.air.app.widget.ToggleSwipeViewPager;
import com.ixlevik.air.ui.setup.precheck.PreSetupListActivity;
import com.uhooair.biz.R;

import java.util.HashMap;

public final class DeviceResetActivity extends NewDeviceBaseActivity {
    public static final Companion companion = new Companion();
    /**
     * Set in setupPager. goToNextPage reads its count, so inflateContent must have run before any
     * page navigation.
     */
    private DeviceResetPagerAdapter pagerAdapter;
    /**
     * Read from the "extra_retry" extra, defaulting to false. It selects the back behaviour and
     * the close icon, and it is forwarded to the pre-setup list.
     */
    private boolean retry;
    /**
     * Created lazily by getCachedView and keyed by view id.
     */
    private HashMap viewCache;

    /**
     * With swiping disabled, the page changes only through goToNextPage, goToFirstPage and
     * showPreviousPage.
     */
    private final void setupPager() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        DeviceResetPagerAdapter deviceResetPagerAdapter = new DeviceResetPagerAdapter(supportFragmentManager);
        this.pagerAdapter = deviceResetPagerAdapter;
        int pagerId = R.id.pager_devices;
        ToggleSwipeViewPager toggleSwipeViewPager = (ToggleSwipeViewPager) getCachedView(pagerId);
        toggleSwipeViewPager.setAdapter(deviceResetPagerAdapter);
        ((ToggleSwipeViewPager) getCachedView(pagerId)).setSwipeable(false);
    }

    /**
     * On page 0 this falls through to onBackPressed, which leaves the flow according to retry.
     * Otherwise it steps back one page, for example from 2 to 1.
     */
    private final void showPreviousPage() {
        int pagerId = R.id.pager_devices;
        ToggleSwipeViewPager toggleSwipeViewPager = (ToggleSwipeViewPager) getCachedView(pagerId);
        if (toggleSwipeViewPager.getCurrentItem() == 0) {
            onBackPressed();
            return;
        }
        toggleSwipeViewPager.setCurrentItem(toggleSwipeViewPager.getCurrentItem() - 1);
    }

    private final void startPowerConnectActivity() {
        // The power-connect screen's intent is handed to finishWithRestart from the base class.
        finishWithRestart(new Intent(getApplicationContext(), NewDevicePowerConnectActivity.class));
    }

    private final void openPreSetupList() {
        Intent intent = new Intent(getApplicationContext(), PreSetupListActivity.class);
        intent.putExtra("extra_retry", this.retry);
        intent.putExtra("extra_device_type", DeviceType.HOME);
        finishWithResult(intent);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // Only in retry mode is the home indicator replaced with the close icon.
        if (this.retry) {
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setHomeAsUpIndicator(R.drawable.menu_close);
        }
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        // The pager lives in this layout, so setupPager can only run after the inflate.
        View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme), R.layout.activity_device_reset, this.contentContainer);
        setupPager();
    }

    public final void goToFirstPage() {
        ToggleSwipeViewPager toggleSwipeViewPager = (ToggleSwipeViewPager) getCachedView(R.id.pager_devices);
        toggleSwipeViewPager.setCurrentItem(0);
    }

    public final void goToNextPage() {
        int pagerId = R.id.pager_devices;
        ToggleSwipeViewPager toggleSwipeViewPager = (ToggleSwipeViewPager) getCachedView(pagerId);
        int currentItem = toggleSwipeViewPager.getCurrentItem();
        DeviceResetPagerAdapter deviceResetPagerAdapter = this.pagerAdapter;
        // getCount() is the fragment count, always 3. So on the last page (index 2) Next leaves for the
        // pre-setup list instead of advancing.
        if (currentItem == deviceResetPagerAdapter.getCount() - 1) {
            openPreSetupList();
        } else {
            toggleSwipeViewPager.setCurrentItem(toggleSwipeViewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Without retry, both system back and toolbar home on the first page go to the power-connect
     * screen instead of the previous screen.
     */
    @Override
    public void onBackPressed() {
        if (!this.retry) {
            startPowerConnectActivity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WifiUtils.initialize(getApplicationContext());
        this.retry = getIntent().getBooleanExtra("extra_retry", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button moves one pager page back, not straight out of the activity.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        showPreviousPage();
        return true;
    }

    // Looks views up once and keeps them by id
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null from the map makes it look the view up again. So an id stored with null, before
        // its layout was inflated, is retried on the next call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Has a private constructor and no members. The static companion field is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
