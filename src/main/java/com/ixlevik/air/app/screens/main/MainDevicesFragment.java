/*
 * Shows the user's devices as pages of a swipeable pager with a matching tab strip, adding a
 * summary page first whenever more than one device exists. A load starts in onVisibleLoad, which
 * sends a latest-data request; the result reaches handleLatestDataResult through onResponseError.
 * That handler saves it in the session store and copies devices and sensor readings into local
 * lists and maps. rebuildTabItems then refills tabItems, which the pager adapter reads, and
 * rebuildTabViews redraws the tabs. A one-minute timer from scheduleRefresh calls reloadData, and
 * onActivityResult turns the results of the device options screen into reloads, renames or page
 * resets.
 */
package com.ixlevik.air.app.screens.main;

import app.transmit.Logger;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;

import com.google.android.material.tabs.TabLayout;
import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.LatestAqi;
import com.ixlevik.air.api.model.LatestData;
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.core.floor.DataState;
import com.ixlevik.air.app.core.floor.DeviceState;
import com.ixlevik.air.app.core.floor.SummaryState;
import com.ixlevik.air.app.screens.main.devices.MainDevicesOptionsModalActivity;
import com.ixlevik.air.app.widget.ToggleSwipeViewPager;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.devices.adapters.DeviceFragmentPagerAdapter;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as its own listener for pager page changes, network timeouts, API callbacks and the
 * add-device button, so each of these paths runs on this instance and shares its fields.
 */
public class MainDevicesFragment extends MainTabFragment implements ViewPager.OnPageChangeListener, NetworkStateLiveData.TimeoutListener,
        ApiRequest.ApiRequestListener, View.OnClickListener {

    /**
     * Whether the pager can be swiped is switched by setSwipeLocked, and onPageSelected always
     * switches swiping back on.
     */
    private ToggleSwipeViewPager pager;
    private TabLayout tabLayout;
    private View rootView;
    private View loadingView;
    private View emptyView;
    /**
     * Set from app.getDataComponent() in onCreateView; it sends the latest-data request and
     * cancels this fragment's requests in onHidden.
     */
    private AuthSessionManager presenter;
    /**
     * Rebuilt by every loadData call, after the requests this fragment tagged in the previous
     * queue are cancelled.
     */
    private RequestQueue subscription;
    /**
     * Latest-data request from the last loadData call; a new call cancels it before sending
     * another, so this path has at most one request pending.
     */
    private ApiRequest sensorRequest;
    private DeviceFragmentPagerAdapter adapter;
    /**
     * Set when a latest-data result is handled and cleared by reloadData; onVisibleLoad only loads
     * while it is false, and the empty view waits for it so it cannot show before the first
     * result.
     */
    private boolean dataLoaded;
    /**
     * Set by onDeviceModified. It is passed as the modified flag to the next tab rebuild, lets
     * onVisibleLoad load from any page, and is cleared after the next latest-data result.
     */
    private boolean refreshPending;
    /**
     * A pending selection. rebuildTabViews uses it when it finds a device tab whose MAC address or
     * serial number matches, then clears both fields; if no tab matches, both stay set for the
     * next rebuild.
     */
    private String macToSelect;
    private String serialToSelect;
    /**
     * Absolute time of the next automatic refresh; null makes scheduleRefresh start a new
     * one-minute window.
     */
    private Calendar nextRefresh;
    /**
     * Runs refreshRunnable for scheduleRefresh; cancelRefresh removes it again.
     */
    private Handler handler = new Handler();
    /**
     * Local copy of the session store's devices; its size decides whether a summary tab exists and
     * how tab indexes line up with devices.
     */
    private final List<Device> devices = new ArrayList<>();
    /**
     * After the first result, this keeps the loading view hidden during background reloads;
     * onDeviceModified clears it so the spinner returns.
     */
    private boolean dataReady;
    /**
     * Pages in display order: the summary at index 0 only when there are two or more devices, then
     * one DeviceState per device in the order of the devices list. The adapter is built over this
     * list, so every change is followed by notifyDataSetChanged.
     */
    private final List<DataState> tabItems = new ArrayList<>();
    /**
     * Device pages kept between rebuilds and matched by serial number, so a page's state object is
     * reset rather than replaced.
     */
    private final List<DeviceState> deviceItems = new ArrayList<>();
    /**
     * Readings keyed by device serial number; the map is cleared and refilled in place by
     * setSensorData.
     */
    private final Map<String, NewSensorData> sensorDataBySerial = new HashMap<>();
    private final Map<String, LatestAqi> aqiBySerial = new HashMap<>();
    private UhooApp app;

    /**
     * Posted by scheduleRefresh when the refresh delay ends.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            reloadData();
        }
    };

    /**
     * Runs once, from onCreateView, when the root view is first inflated. The final
     * refreshTabs(false) builds the starting state: with no devices yet and dataLoaded false, no
     * tabs are made and the empty view stays hidden.
     */
    private void initViews() {
        loadingView = rootView.findViewById(R.id.load_main);
        loadingView.findViewById(R.id.view_overlay).setVisibility(View.GONE);
        emptyView =  rootView.findViewById(R.id.view_empty);
        rootView.findViewById(R.id.btn_add_device).setOnClickListener(this);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_devices);
        pager = (ToggleSwipeViewPager) rootView.findViewById(R.id.pager_devices);
        pager.setSwipeable(true);
        adapter = new DeviceFragmentPagerAdapter(getChildFragmentManager(), tabItems);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        refreshTabs(false);
    }

    public static MainDevicesFragment newInstance() {
        return new MainDevicesFragment();
    }

    /**
     * SUCCESS and API_ERROR results both go to the session store. The merged map is then read back
     * from the store instead of using response.data directly. Any other status changes nothing.
     * refreshPending is passed on but not cleared here.
     */
    private void handleAqiResult(final ApiResponse<List<LatestAqi>> response) {
        switch (response.status) {
            case SUCCESS:
            case API_ERROR:
                app.getSessionStore().updateLatestAqi(response.data);
                setAqiData(app.getSessionStore().getLatestAqi());
                refreshTabs(refreshPending);
                break;
            default:
                break;
        }
    }

    /**
     * The store is updated first and devices are copied before refreshTabs, because the rebuild
     * reads devices and sensorDataBySerial. refreshPending is passed while still true, so the
     * rebuild resets pages with modified=true, and only then is it cleared.
     */
    private void handleLatestDataResult(final ApiResponse<LatestData> response) {
        switch (response.status) {
            case SUCCESS:
            case API_ERROR:
                loadingView.setVisibility(View.GONE);
                dataLoaded = true;
                dataReady = true;
                app.getSessionStore().updateLatestData(response.data);
                updateDevices(app.getSessionStore().getDevices());
                setSensorData(app.getSessionStore().getSensorData());
                refreshTabs(refreshPending);
                if(refreshPending) {
                    refreshPending = false;
                }
                dispatchVisible();
                break;
            default:
                break;
        }
        // Runs for every status, including ignored ones, so automatic refreshing continues even
        // when a load fails.
        scheduleRefresh();
    }

    /**
     * When offline, a snackbar is shown instead of loading; onSnackbarDismissed later calls
     * dispatchVisible again.
     */
    private void loadData() {
        if (isConnected()) {
            // Stops any pending timer so it cannot start a second load while this one is in
            // flight; handleLatestDataResult schedules the next one.
            cancelRefresh();

            if(!dataReady) {
                loadingView.setVisibility(View.VISIBLE);
            }

            if (subscription != null) {
                subscription.cancelAll(this);
            }
            subscription = AuthSessionManager.createDefaultQueue(getContext());

            if(sensorRequest != null && !sensorRequest.isCanceled()) {
                this.sensorRequest.cancel();
            }

            // The fragment is passed as one listener and an anonymous listener as the other. The
            // anonymous one checks isAdded() because its callback can arrive after the fragment
            // has been detached.
            this.sensorRequest = ApiRequests.latestData(subscription, this, new ApiRequest.ApiRequestListener() {
                @Override
                public void onResponseError(int endpointIndex, boolean isOffline, int statusCode, String response) {
                    if (MainDevicesFragment.this.isAdded()) {
                        loadingView.setVisibility(View.GONE);
                        Logger.info(this, ApiRequests.Endpoint.values()[endpointIndex] + " " + response);
                        handleLatestDataResult(ApiRequests.parseObjectResponse(isOffline, statusCode, response, LatestData.class));
                    }
                }

                @Override
                public void onTokenUnauthorized(int endpointIndex) {
                    if (MainDevicesFragment.this.isAdded()) {
                        MainDevicesFragment.this.getBaseActivity().finishWithResult();
                    }
                }
            });
            presenter.dispatchRequest(this.sensorRequest);
        } else {
            showSnackbar(0, loadingView, this);
        }
    }

    /**
     * An index with no tab makes getTabAt return null; selectTab then throws on tab.view, logs the
     * error and returns false. For example, index 3 with three tabs returns false and selects
     * nothing.
     */
    private boolean selectTabAt(final int index, boolean doScroll) {
        try {
            TabLayout.Tab tab = ((TabLayout) rootView.findViewById(R.id.tab_devices)).getTabAt(index);
            return selectTab(tab, doScroll);
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

    /**
     * Tab selection is set by hand on every tab view because tabTouchListener consumes touches. It
     * returns true only when the pager page actually changed. setCurrentItem fires onPageSelected,
     * which calls back into selectTabAt; by then the positions match, so the nested call returns
     * false and does not loop.
     */
    private boolean selectTab(final TabLayout.Tab tab, boolean doScroll) {
        try {
            final View tabView = tab.view;
            for (int ii=0; ii < tabLayout.getTabCount(); ii++) {
                tabLayout.getTabAt(ii).view.setSelected(false);
            }
            tabView.setSelected(true);

            if(doScroll) {
                tabLayout.smoothScrollTo((int) tabView.getX(), 0);
            } else {
                tabLayout.scrollTo((int)tabView.getX(), 0);
            }
            Logger.verbose(this, "result select "+ tabView.getWidth() + " " + tabView.getX() + " " + tab.getPosition());

            // Tab not laid out yet: scroll once it has a width
            if(tabView.getWidth() <= 0) {
                tabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(tabView.getWidth() != 0) {
                            tabLayout.smoothScrollTo((int)tabView.getX(), 0);
                            tabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                    }
                });
            }

            if (tab.getPosition() != pager.getCurrentItem()) {
                pager.setCurrentItem(tab.getPosition());
                return true;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

    private void updateDevices(final List<Device> data) {
        // A null list is treated as no devices.
        List<Device> activeDevices = data != null ? data : new ArrayList<Device>();
        devices.clear();
        devices.addAll(activeDevices);

        // Devices whose serial number appears in the session store's serial-number list are marked
        // with markStale.
        List<String> stale = app.getSessionStore().getSerialNumbers();
        for(Device device : devices) {
            if(stale.contains(device.getSerialNumber())) {
                device.markStale();
            }
        }
    }

    private void setAqiData(final Map<String, LatestAqi> data) {
        aqiBySerial.clear();
        if(data != null) {
            aqiBySerial.putAll(data);
        }
    }

    private void setSensorData(final Map<String, NewSensorData> data) {
        sensorDataBySerial.clear();
        if(data != null) {
            sensorDataBySerial.putAll(data);
        }
    }

    /**
     * Only a device page works here. On the summary page the cast to DeviceState throws, and the
     * error is logged with nothing opened; onPageSelected also hides the More menu item on that
     * page.
     */
    private void openDeviceOptions() {
        try {
            final DeviceState current =
                    (DeviceState) tabItems.get(((ToggleSwipeViewPager) rootView.findViewById(R.id.pager_devices)).getCurrentItem());

            Intent intent = new Intent(getContext(), MainDevicesOptionsModalActivity.class);
            intent.putExtra("extra_title", getString(R.string.more));
            intent.putExtra("extra_device", current.getDevice());
            // 101: request code for the device options screen
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Rebuilds tabItems from devices. With three devices the result is [summary, d1, d2, d3]; with
     * one device it is [d1]. An existing summary at index 0 is reused when it is still needed, and
     * a device page is reused when its serial number matches ignoring case, then reset with the
     * modified flag.
     */
    private void rebuildTabItems(boolean modified) {
        DeviceState existingItem;
        SummaryState summary = null;
        List<DeviceState> currentDeviceItems = new ArrayList<>();

        if (!tabItems.isEmpty() && tabItems.get(0).getKind() == DataState.Kind.SUMMARY) {
            summary = (SummaryState) tabItems.get(0);
        }

        currentDeviceItems.addAll(deviceItems);

        tabItems.removeAll(deviceItems);
        deviceItems.clear();

        tabItems.clear();

        if(!devices.isEmpty()) {
            if (devices.size() > 1) {
                summary = summary != null ? summary : new SummaryState(devices, sensorDataBySerial, aqiBySerial);
                tabItems.add(0, summary);
            }

            for (Device device: devices) {
                existingItem = null;
                for(DeviceState item : currentDeviceItems) {
                    if (item.getKind() == DataState.Kind.DEVICE && item.getDevice().getSerialNumber().equalsIgnoreCase(device.getSerialNumber())) {
                        existingItem = item;
                        break;
                    }
                }

                if(existingItem == null) {
                    // A device with no earlier page gets a new DeviceState built from its current
                    // readings, which may be null if it has no entry in sensorDataBySerial.
                    existingItem = new DeviceState(device, sensorDataBySerial.get(device.getSerialNumber()));
                }
                else {
                    existingItem.reset(device, sensorDataBySerial.get(device.getSerialNumber()), modified);
                }
                deviceItems.add(existingItem);
            }
            this.tabItems.addAll(tabItems.size(), deviceItems);
        }

        adapter.notifyDataSetChanged();
        rebuildTabViews();
    }

    /**
     * Removes and re-inflates every tab, so tab i always matches tabItems index i. Afterwards it
     * applies a pending MAC or serial selection, or else re-selects the pager's current page.
     */
    private void rebuildTabViews() {
        tabLayout.removeAllTabs();
        if (!devices.isEmpty()) {
            LayoutInflater inflater = getLayoutInflater();
            String name;
            View tab;

            for (int i = 0; i < tabItems.size(); i++) {
                name = tabItems.get(i).getKind() == DataState.Kind.SUMMARY ? getString(R.string.summary) :
                        ((DeviceState) tabItems.get(i)).getDevice().getDeviceName();

                tab = inflater.inflate(R.layout.item_main_device_tab, null);
                ((TextView) tab.findViewById(R.id.txt_name)).setText(name);
                tabLayout.addTab(tabLayout.newTab().setCustomView(tab));
                tabLayout.getTabAt(i).view.setOnTouchListener(tabTouchListener);

                try {
                    // The padding is 10 dp on API levels below KitKat and 16 dp from KitKat on,
                    // converted to pixels before being applied to both start and end.
                    float padding = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 10 : 16;
                    Context context = getContext();
                    Objects.requireNonNull(context);
                    padding = UiUtils.dpToPx(context, padding);
                    tabLayout.getTabAt(i).view.setPaddingRelative((int)padding, 0, (int)padding, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The tag stores the Tab so tabClickListener can pass it to selectTab.
                tab.setTag(tabLayout.getTabAt(i));
                tab.setOnClickListener(tabClickListener);
            }

            if (serialToSelect != null || macToSelect != null) {
                for (int i = 0; i < tabItems.size(); i++) {
                    if (tabItems.get(i).getKind() == DataState.Kind.DEVICE) {
                        if(serialToSelect != null && ((DeviceState) tabItems.get(i)).getDevice().getSerialNumber().equalsIgnoreCase(serialToSelect) ||
                                macToSelect != null && ((DeviceState) tabItems.get(i)).getDevice().getMacAddress().equalsIgnoreCase(macToSelect)) {
                            selectTabAt(i, false);
                            serialToSelect = null;
                            macToSelect = null;
                            break;
                        }
                    }
                }
            } else {
                selectTabAt(pager.getCurrentItem(), false);
                // With a single device, page 0 is already current, so selectTab never calls
                // setCurrentItem and onPageSelected would not run; the direct call makes sure
                // swiping is unlocked and the More item is shown.
                if(devices.size() == 1) {
                    onPageSelected(0);
                }
            }
        }
    }

    /**
     * Renames existing tabs from the session store's devices without rebuilding pages. If the
     * device count changed since the last rebuild, a missing tab throws and only that title is
     * skipped.
     */
    private void updateTabTitles() {
        updateDevices(app.getSessionStore().getDevices());
        if(!devices.isEmpty()) {
            for (int i = 0; i < devices.size(); i++) {
                try {
                    // With more than one device the first tab is the summary
                    ((TextView) tabLayout.getTabAt(i + (devices.size() == 1 ? 0 : 1)).getCustomView().
                            findViewById(R.id.txt_name)).setText(devices.get(i).getDeviceName());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
    }

    private void refreshTabs(boolean modified) {
        emptyView.setVisibility(devices.isEmpty() && dataLoaded ? View.VISIBLE : View.GONE);
        rebuildTabItems(modified);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Keeps the tab strip in step with swipes, unlocks swiping, and shows the More menu item only
     * on device pages; an out-of-range position is caught and logged.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            setSwipeLocked(false);
            selectTabAt(position, true);
            getMainActivity().getMenu().findItem(R.id.action_more).setVisible(tabItems.get(position).getKind() == DataState.Kind.DEVICE);
        } catch(Exception e) { Logger.e(e); }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);
        dispatchVisible();
        // After reconnecting, the adapter is told to refresh its pages.
        if(connected && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVisibleLoad() {
        // Loads only while dataLoaded is false, and then only if there are no devices, the pager
        // is on page 0, or a refresh is pending. For example, after reloadData while the user is
        // on device page 2 with nothing pending, no request is sent.
        if(!dataLoaded && (devices.isEmpty() || (pager.getCurrentItem() == 0 || refreshPending))) {
            Logger.logMessage(this, "https: tab devices init -- "+devices.isEmpty() + " "+(pager.getCurrentItem() == 0) + " "+refreshPending);
            loadData();
        }
    }

    /**
     * Rebuilds from the session store's cached data without a network request.
     */
    @Override
    protected void onVisibleRefresh() {
        updateDevices(app.getSessionStore().getDevices());
        setSensorData(app.getSessionStore().getSensorData());
        setAqiData(app.getSessionStore().getLatestAqi());
        refreshTabs(false);
    }

    @Override
    public void onHidden() {
        // Cancels requests tagged with this fragment in both the request dispatcher and the queue,
        // so no result lands after the fragment is hidden.
        if(presenter != null) {
            presenter.cancelRequests(this);
        }
        if(subscription != null) {
            subscription.cancelAll(this);
        }
    }

    @Override
    public void onSnackbarDismissed(int res) {
        dispatchVisible();
    }

    @Override
    public int getTitleRes() {
        return R.string.devices;
    }

    public int getTabLayoutHeight() {
        return tabLayout.getHeight();
    }

    @Override
    public int getIconRes() {
        return R.drawable.sel_main_tab_devices;
    }

    /**
     * A device page found the session no longer valid: the user is sent to sign in again.
     */
    public void setLoginRequired(boolean required) {
        // Does nothing when required is false or the fragment is not attached.
        if (required && isAdded()) {
            getBaseActivity().handleUnauthorized();
        }
    }

    /**
     * Locking hides the tab strip with INVISIBLE, so it keeps its space, and hides the bottom bar;
     * unlocking shows both again and clears the toolbar title and subtitle.
     */
    public void setSwipeLocked(boolean locked) {
        pager.setSwipeable(!locked);
        if(locked) {
            tabLayout.setVisibility(View.INVISIBLE);
            getMainActivity().setBottomBarVisible(false);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            getMainActivity().setBottomBarVisible(true);
            getMainActivity().getToolbarController().setMainTitle(null);
            getMainActivity().getToolbarController().setMainSubTitle(null);
        }
    }

    public void onDeviceModified(final Intent data) {
        // The loading view shows again, the next rebuild resets pages as modified, and
        // onVisibleLoad may load from any page.
        dataReady = false;
        refreshPending = true;
        reloadData();
    }

    public void onMoreClicked() {
        openDeviceOptions();
    }

    /**
     * Clearing nextRefresh makes the next scheduled refresh wait a full minute again.
     */
    public void reloadData() {
        nextRefresh = null;
        dataLoaded = false;
        dispatchVisible();
    }

    public void selectDevice(Device device) {
        for (int i=0; i < devices.size(); i++) {
            if(devices.get(i).getSerialNumber().equalsIgnoreCase(device.getSerialNumber())) {
                // The device at list index i is looked up at tab i+1, one past the summary tab at
                // index 0.
                selectTabAt(i+1, true);
            }
        }
    }

    /**
     * Returns whether the page changed. When the summary is already showing and reload is true,
     * the data is reloaded instead.
     */
    public boolean selectSummaryTab(boolean reload) {
        boolean changed = selectTabAt(0, true);
        if(reload && !changed) {
            reloadData();
        }
        return changed;
    }

    public void setMacToSelect(String mac) {
        this.macToSelect = mac;
    }

    public void setSerialToSelect(String serial) {
        this.serialToSelect = serial;
    }

    public void scheduleRefresh() {
        // Refresh one minute after the first load, then at the remaining time
        long delay = 60000;
        // For example, the first call sets nextRefresh to now plus 60000 ms and waits 60000 ms; a
        // call made 45000 ms into that window waits 15000 ms.
        if(nextRefresh == null) {
            nextRefresh = Calendar.getInstance();
            nextRefresh.add(Calendar.MILLISECOND, (int) delay);
        } else {
            delay = nextRefresh.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        }
        Logger.trace(this, "https: refresh "+delay);
        if(delay >= 0) {
            handler.postDelayed(refreshRunnable, delay);
        } else {
            reloadData();
        }
    }

    public void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResponseError(int endpointIndex, boolean isOffline, int statusCode, String response) {
        // endpointIndex is an ordinal of ApiRequests.Endpoint. Results that arrive after the
        // fragment is detached are dropped, and endpoints other than latest data and AQI are
        // ignored.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointIndex];
        if(isAdded()) {
            switch (endpoint) {
                case DATA_LATEST:
                    Logger.info(this, endpoint + " " + response);
                    handleLatestDataResult(ApiRequests.parseObjectResponse(isOffline, statusCode, response, LatestData.class));
                    break;
                case DATA_AQI:
                    handleAqiResult(ApiRequests.parseListResponse(isOffline, statusCode, response, LatestAqi.class));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onTokenUnauthorized(int endpointIndex) {
        if(isAdded()) {
            getBaseActivity().finishWithResult();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the device options screen are handled. Codes 11, 12 and 13 each update
        // this screen and then reopen options for the page now shown; code 14 goes to the summary.
        if(requestCode == 101) {
            switch (resultCode) {
                case 11:
                    try {
                        Device modifiedDevice =
                                (Device) data.getSerializableExtra("extra_device");
                        // The serial number is stored before onDeviceModified so that the rebuild
                        // after the reload selects that device's tab.
                        setSerialToSelect(modifiedDevice.getSerialNumber());
                    } catch (Exception e) { Logger.e(e); }
                    onDeviceModified(data);
                    openDeviceOptions();
                    break;
                case 12:
                    updateTabTitles();
                    openDeviceOptions();
                    break;
                case 13:
                    try {
                        Device modifiedDevice =
                                (Device) data.getSerializableExtra("extra_device");
                        // Resets the matching page in place with modified=true using cached
                        // readings, without reloading from the network.
                        for(DeviceState item : deviceItems) {
                            if(item.getKind() == DataState.Kind.DEVICE && item.getDevice().getSerialNumber().equalsIgnoreCase(modifiedDevice.getSerialNumber())) {
                                item.reset(modifiedDevice, sensorDataBySerial.get(modifiedDevice.getSerialNumber()), true);
                                break;
                            }
                        }
                    } catch (Exception e) { Logger.e(e); }
                    adapter.notifyDataSetChanged();
                    openDeviceOptions();
                    break;
                case 14:
                    // If the summary is already showing, this reloads the data instead.
                    selectSummaryTab(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_add_device) {
            getMainActivity().openAddDevice();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept across view recreations, so inflation, the adapter and initViews run
        // once per fragment instance and the same view is returned every time.
        if(rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_devices, container, false);

            app = getUhooApp();
            presenter = app.getDataComponent();
            initViews();
        }
        return rootView;
    }

    /**
     * Tab selection goes through here, using the Tab stored in each custom view's tag by
     * rebuildTabViews.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                selectTab((TabLayout.Tab) v.getTag(), true);
            } catch(Exception e) {
                Logger.e(e);
            }
        }
    };

    // Consumes touches so tabs are only selected through the click listener
    private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
}
