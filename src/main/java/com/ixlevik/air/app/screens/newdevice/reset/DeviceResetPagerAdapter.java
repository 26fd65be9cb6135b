/*
 * Feeds the reset pager three ResetFragment pages with indices 0, 1 and 2. All three are built up
 * front in the constructor and kept in a list, so getItem returns the same instance for each
 * position, and getCount is 3.
 */
package com.ixlevik.air.app.screens.newdevice.reset;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class DeviceResetPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public DeviceResetPagerAdapter(FragmentManager fragmentManager) {
        // The 1 is FragmentPagerAdapter's behaviour flag under which only the current page's
        // fragment is resumed.
        super(fragmentManager, 1);
        for (int i = 0; i <= 2; i++) {
            this.fragments.add(ResetFragment.Companion.newInstance(i));
        }
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }
}
