/*
 * Shows one InsightsFragment page per device in a view pager, with a matching tab label for each
 * page. The constructor builds every fragment up front in device order, so page i and tab i both
 * refer to devices.get(i). The device list is stored as given rather than copied, and fragments
 * are never rebuilt, so devices added later get no page.
 */
package com.ixlevik.air.app.screens.main.insights;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixlevik.air.api.model.Device;
import com.uhooair.biz.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class DeviceTabsAdapter  extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private final Context context;
    private final List<Device> devices;

    public DeviceTabsAdapter(@NotNull FragmentManager fragmentManager,
                             @NotNull Context context, @NonNull List<Device> devices) {
        // With this behavior only the visible page is moved to the resumed state, while the other
        // pages stay at most started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.devices = devices;
        // Filled once here; getCount and getItem read only this list, so the page count is fixed
        // at construction.
        this.fragments = new ArrayList<>();

        for (Device device : devices) {
            fragments.add(InsightsFragment.Companion.newInstance(device));
        }
    }


    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    /**
     * Builds the tab view.
     *
     * @param position Tab position.
     *
     * @return Tab view.
     */
    public View getTabView(int position) {
        // Inflated with no parent, so the caller attaches the returned view itself; the label is
        // read from the device at the same index as the page.
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_device_tab, null);
        TextView tv = (view.findViewById(R.id.txt_name));
        tv.setText(devices.get(position).getDeviceName());
        return view;
    }
}
