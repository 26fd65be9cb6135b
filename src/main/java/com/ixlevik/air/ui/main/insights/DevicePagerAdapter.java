/*
 * Builds one InsightsFragment2 per device when constructed and pages them in list order, so a
 * position indexes both the fragment list and the device list. createTabView makes the matching
 * tab label from that device's name.
 */
package com.ixlevik.air.ui.main.insights;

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

public final class DevicePagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<DeviceV2> devices;
    private final List<Fragment> fragments;

    public DevicePagerAdapter(FragmentManager fm, Context context, List<DeviceV2> devices) {
        super(fm, 1);
        this.context = context;
        this.devices = devices;
        this.fragments = new ArrayList<>();

        // Pages are built only here, and getCount reads this fragment list, so devices added to
        // the list later get no page.
        for (DeviceV2 device : devices) {
            fragments.add(InsightsFragment2.Factory.newInstance(device));
        }
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * Inflates with a null parent, so the root's layout params from item_main_device_tab are
     * dropped. The position must be a valid index into devices.
     */
    public final View createTabView(int position) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.item_main_device_tab, null);
        View nameView = v.findViewById(R.id.txt_name);
        TextView nameTv = (TextView) nameView;
        nameTv.setText(this.devices.get(position).getName());
        return v;
    }

}
