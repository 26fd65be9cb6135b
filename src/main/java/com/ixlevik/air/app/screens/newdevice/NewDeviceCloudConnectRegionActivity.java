/*
 * Region picker started by the cloud-connect screen with request code 201. It lists the names of
 * the regions cached in the session store in a spinner. Continue returns the chosen region's code
 * under "extra_region" with RESULT_OK.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ixlevik.air.api.model.DeviceRegion;
import com.ixlevik.air.app.widget.InputLayout;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.List;

public class NewDeviceCloudConnectRegionActivity extends NewDeviceBaseActivity implements View.OnClickListener {

    private Spinner regionSpinner;
    private ArrayAdapter<String> regionAdapter;
    /**
     * regions and regionLabels are parallel lists filled in the same order, so a spinner position
     * indexes both.
     */
    private final List<DeviceRegion> regions = new ArrayList<>();
    private final List<String> regionLabels = new ArrayList<>();

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        Context context = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(context, R.layout.view_newdevice_cloud_connect_region, contentContainer);
        regionSpinner = ((InputLayout)findViewById(R.id.view_region)).createSpinnerWithLabel(getString(R.string.region));
        // The adapter is built over regionLabels, and loadRegions fills that same list and then
        // notifies the adapter.
        regionAdapter = InputLayout.createSpinnerAdapter(getApplicationContext(), regionSpinner, regionLabels);
        findViewById(R.id.btn_continue).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // prevent back
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRegions();
    }

    private void loadRegions() {
        regions.addAll(getUhooApp().getSessionStore().getDeviceRegions());
        for (DeviceRegion region : regions) {
            regionLabels.add(region.getName());
        }
        // The null check covers the case where content has not been inflated yet.
        if (regionAdapter != null) {
            regionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                Intent intent = new Intent();
                intent.putExtra("extra_region",
                        regions.get(regionSpinner.getSelectedItemPosition()).getCode());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_help).setVisible(false);
        return success;
    }
}
