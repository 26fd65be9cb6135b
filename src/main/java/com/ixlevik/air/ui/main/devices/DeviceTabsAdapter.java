/*
 * A pager adapter that builds one page fragment per device, in list order, when it is constructed.
 * An entry whose serial number equals the summary string resource gets the summary page; every
 * other entry gets a device list page. Page count comes from the prebuilt fragment list, which
 * starts the same size as devices. Positions therefore line up with createTabView, which labels
 * each tab with the name of the device at the same index.
 */
package com.ixlevik.air.ui.main.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixlevik.air.data.remote.models.DeviceV2;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceTabsAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<DeviceV2> devices;
    private final List<Fragment> fragments;

    public DeviceTabsAdapter(FragmentManager fragmentManager, Context context, List<DeviceV2> devices) {
        // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so only the
        // visible page reaches the resumed state.
        super(fragmentManager, 1);
        this.context = context;
        this.devices = devices;
        // Filled only here, so later changes to the devices list do not change the pages or the
        // count.
        this.fragments = new ArrayList();
        for (DeviceV2 deviceV2 : devices) {
            // The summary entry is marked by its serial number
            if (Intrinsics.areEqual(deviceV2.getSerialNumber(), this.context.getString(R.string.summary))) {
                fragments.add(DevicesSummaryFragment.Companion.newInstance());
            } else {
                fragments.add(DeviceListFragment.Companion.newInstance(deviceV2));
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance rather than creating one, so each position always maps to
        // the same fragment.
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each page is tagged by its own fragment, so a new adapter's pages are added, not matched to the old ones.
        return System.identityHashCode(fragments.get(position));
    }

    public final View createTabView(int position) {
        // Inflating with a null parent means the root layout's layout parameters are not applied
        // until the view is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_device_tab, null);
        ((TextView) view.findViewById(R.id.txt_name)).setText(devices.get(position).getName());
        return view;
    }


}
