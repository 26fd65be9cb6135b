/*
 * Shows a tabbed pager of calibration screens, one SensorCalibratingFragment per sensor type.
 * onCreate reads the intent extras to pick the sensor list, then sets up the toolbar, fills the
 * pager from that list and attaches the tabs. The tabs depend on both the list and the filled
 * pager. When only one sensor is shown, the tab strip is hidden.
 */
package com.ixlevik.air.app.screens.main.devices;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.widget.ToggleSwipeViewPager;
import com.ixlevik.air.devices.adapters.FragmentListPagerAdapter;
import com.uhooair.biz.R;

public class MainDevicesCalibratingActivity extends BaseActivity {

    private FragmentListPagerAdapter mPagerAdapter;
    private ToggleSwipeViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Set once in onCreate before setupPager and setupTabs read it; its order sets the order of
     * the pages and tabs.
     */
    private Sensor.Type[] mSensorTypes;
    private Sensor.Type sensorType;
    private int calibrationType;

    private void setupPager() {
        mViewPager = findViewById(R.id.pager_sensors);
        mPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        for (Sensor.Type type : mSensorTypes) {
            SensorCalibratingFragment f = SensorCalibratingFragment.newInstance(type);
            mPagerAdapter.addFragment(f);
        }

        mPagerAdapter.notifyDataSetChanged();
    }

    private void setupTabs() {
        mTabLayout = findViewById(R.id.tab_sensors);
        // With a single page there is nothing to switch between, so the tab strip is removed
        // instead of being linked to the pager.
        if(mSensorTypes.length > 1) {
            // setupWithViewPager creates one tab per adapter page, so getTabAt(i) below finds a
            // tab at each index only because setupPager already added every fragment.
            mTabLayout.setupWithViewPager(mViewPager);

            for (int i = 0; i < mSensorTypes.length; i++) {
                Sensor.Type type = mSensorTypes[i];

                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_detail_charts_sensors_tab, null);
                tv.setText(getString(type.getNameRes(getApplicationContext())).toUpperCase());

                mTabLayout.getTabAt(i).setCustomView(tv);

            }
        } else {
            mTabLayout.setVisibility(View.GONE);
        }

    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_close);

        View appBar = findViewById(R.id.appbar);
        appBar.setBackgroundResource(R.color.colorBackground);
    }

    private void initViews() {
        setupPager();
        setupTabs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();

        setContentView(R.layout.activity_sensor_details);

        // Falls back to -1 when the extra is absent, which selects the full four-sensor list below
        // unless a single sensor was passed.
        calibrationType = getIntent().getIntExtra("extra_calibration", -1);

        sensorType = (Sensor.Type) getIntent().getSerializableExtra("extra_sensor");

        // A single requested sensor wins; otherwise the calibration type picks the sensor set
        if(sensorType != null) {
            mSensorTypes = new Sensor.Type[] { sensorType };
        } else if (calibrationType == 2){
            mSensorTypes = new Sensor.Type[] { Sensor.Type.CO2 };
        } else {
            mSensorTypes = new Sensor.Type[] { Sensor.Type.VOC, Sensor.Type.NO2, Sensor.Type.OZONE, Sensor.Type.CO2 };
        }

        setupToolbar();
        // Must run after mSensorTypes is assigned, since both setup steps iterate over it.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The close indicator set in setupToolbar sends the home id; it acts as back, and
            // returning true marks the event handled.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
