package com.ixlevik.air.devices.adapters;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends androidx.fragment.app.n {
	/**
	 * Page order is the order of addFragment calls; nothing here removes a fragment once it is
	 * added.
	 */
	private final List<Fragment> fragments = new ArrayList<>();
	
	public FragmentListPagerAdapter(androidx.fragment.app.k_2 fm) {
		super(fm);
	}
	
	@Override
	public int c() {
		return fragments.size();
	}
	
	@Override
	public Fragment q(int i) {
		return fragments.get(i);
	}
	
	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}
}
