/*
 * Serves fragment instances to a pager in the order they were added. addFragment only appends and
 * doesn't notify the pager, so notifyDataSetChanged is needed after adding once pages are showing.
 */
package com.ixlevik.air.devices.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
	private final List<Fragment> fragments = new ArrayList<>();
	
	public FragmentListPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public Fragment getItem(int i) {
		return fragments.get(i);
	}
	
	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}
}
