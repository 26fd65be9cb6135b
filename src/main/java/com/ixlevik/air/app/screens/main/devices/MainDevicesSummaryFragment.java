/*
 * Lists device summaries for one tab, backed by a SummaryState, in a vertical RecyclerView.
 * newInstance puts the state and the tab index into the arguments. The first onCreateView reads
 * them and builds the recycler, and later calls reuse the cached rootView. Showing or refreshing
 * the tab only re-binds the adapter. A tap on a device goes to the parent devices fragment, and a
 * device's action button opens the calibration screen. Hiding the tab cancels the parent's refresh
 * and this tab's own requests.
 */
package com.ixlevik.air.app.screens.main.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.core.floor.DataState;
import com.ixlevik.air.app.core.floor.SummaryState;
import com.ixlevik.air.devices.adapters.DeviceSummaryAdapter;
import com.ixlevik.air.network.AuthSessionManager;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;

public class MainDevicesSummaryFragment extends MainDevicesTabFragment implements DeviceSummaryAdapter.DeviceSummaryListener {

    private View rootView;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    private SummaryState tabInfo;

    private DeviceSummaryAdapter adapter;

    private UhooApp app;
    private AuthSessionManager dataSource;

    //region recycler view setup
    private void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_devices);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));
        // The adapter holds the app only through a weak reference, plus the same tabInfo and this
        // fragment as its listener.
        recyclerView.setAdapter(adapter = new DeviceSummaryAdapter(new WeakReference<>(getUhooApp()), tabInfo, this));
        // Pads the list by the tab bar's height so it starts below the tabs. If that height is
        // still 0, a layout listener waits for a pass where rootView has a width, applies the
        // padding, and removes itself so it runs only once.
        if (getParentMainFragment().getTabLayoutHeight() > 0) {
            rootView.setPadding(0, getParentMainFragment().getTabLayoutHeight(), 0, 0);
        } else {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (rootView.getWidth() > 0) {
                        rootView.setPadding(0, getParentMainFragment().getTabLayoutHeight(), 0, 0);
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        refreshAdapter();
    }
    //endregion

    //region life cycle
    public static MainDevicesSummaryFragment newInstance(SummaryState tabInfo, int index) {
        Bundle args = new Bundle();
        args.putSerializable("summary_tab_info", tabInfo);
        args.putInt("tab_index", index);
        MainDevicesSummaryFragment fragment = new MainDevicesSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle args) {
        if (args != null) {
            tabInfo = ((SummaryState) args.getSerializable("summary_tab_info"));
            // If the arguments hold no index, the current value is kept, which is -1 by default.
            setTabIndex(args.getInt("tab_index", getTabIndex()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated and wired only once; after that the cached rootView is returned as
        // is.
        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_devices_summary, container, false);
            readArguments(getArguments());
            app = getUhooApp();
            dataSource = app.getDataComponent();
            setupRecycler();
        }
        return rootView;
    }


    @Override
    protected void onHidden() {
        // Any exception is ignored, including a null dereference when there is no parent fragment.
        // This also runs from onDestroy.
        try {
            getParentMainFragment().cancelRefresh();
            getParentMainFragment().onHidden();
            if (dataSource != null)
                dataSource.cancelRequests(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public DataState getTabInfo() {
        return tabInfo;
    }

    @Override
    public void refresh() {
        onShown();
    }

    @Override
    protected void onShown() {
        //refresh adapter
        refreshAdapter();
    }

    private void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
    //endregion

    //region interact fragments to communicate
    public void openCalibration(Integer sensorType) {
        Intent intent = new Intent(getContext(), MainDevicesCalibratingActivity.class);
        // The extra is added only when the device has a calibration value, so the calibrating
        // screen may get no sensor type.
        if (sensorType != null)
            intent.putExtra("extra_calibration", sensorType.intValue());
        startActivityForResult(intent, 0);
    }
    //endregion

    //region device summary listener
    @Override
    public void onDeviceClicked(Device device, int position) {
        // Selecting a device is left to the parent fragment.
        getParentMainFragment().selectDevice(device);
    }

    @Override
    public void onDeviceActionClicked(Device device, int position) {
        openCalibration(device.getCalibration());
    }
    //endregion
}
