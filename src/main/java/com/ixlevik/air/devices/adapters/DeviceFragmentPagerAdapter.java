/*
 * Builds one pager page per DataState, each given its index: a summary fragment for SUMMARY
 * entries and a device fragment for all others. When the pager rechecks an existing page, a
 * fragment whose state still sits at the index it was created with is refreshed in place; any
 * other is reset and rebuilt.
 */
package com.ixlevik.air.devices.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixlevik.air.app.core.floor.DataState;
import com.ixlevik.air.app.core.floor.DeviceState;
import com.ixlevik.air.app.core.floor.SummaryState;
import com.ixlevik.air.app.screens.main.devices.DeviceFragment;
import com.ixlevik.air.app.screens.main.devices.MainDevicesSummaryFragment;
import com.ixlevik.air.app.screens.main.devices.MainDevicesTabFragment;

import java.util.List;

public class DeviceFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<DataState> devices;
	
	public DeviceFragmentPagerAdapter(FragmentManager fm, List<DataState> devices) {
		super(fm);
		this.devices = devices;
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Every page object must be a MainDevicesTabFragment. For example, a fragment made for
		// index 2 whose state now sits at index 1, or is gone from the list (-1), is reset and
		// recreated.
		MainDevicesTabFragment fragment = (MainDevicesTabFragment)object;
		int tempIndex = fragment.getTabIndex();
		int i = devices.indexOf(fragment.getTabInfo());
		if(i != -1 && tempIndex == i){
			fragment.refresh();
			// position unchanged
			return -1;
		}
		fragment.onTabReset();
		// position none: the page gets recreated
		return -2;
	}
	
	@Override
	public Fragment getItem(int i) {
		DataState device = devices.get(i);
		// Kind decides the cast: SUMMARY entries must be SummaryState, and all others must be
		// DeviceState.
		if (device.getKind() == DataState.Kind.SUMMARY) {
			return MainDevicesSummaryFragment.newInstance((SummaryState)device, i);
		}
		
		return DeviceFragment.newInstance((DeviceState)device, i);
	}
}
