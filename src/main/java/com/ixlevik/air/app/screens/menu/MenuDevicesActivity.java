package com.ixlevik.air.app.screens.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.LatestData;
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceStartActivity;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.devices.adapters.DeviceOrderAdapter;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's devices and allows adding a new one.
 */
public class MenuDevicesActivity
    extends BaseActivity
    implements ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener,
        View.OnClickListener {

    /** The application instance */
    private UhooApp app;

    /** The data
     * interface for network requests */
    private AuthSessionManager dataManager;

    /** Pending request */
    private ApiRequest devicesRequest;

    /** Queue of the running calls */
    private RequestQueue fetchRequest;

    /**
     * Set once a latest data result, whether success or API error, has been handled. The empty
     * view depends on it.
     */
    private boolean latestLoaded;

    private final List<Device> devices = new ArrayList<>();
    private DeviceOrderAdapter adapter;

    /* UI components */
    private View loadingView, emptyView;
    private RecyclerView recyclerView;

    /**
     * Fetches the devices if none are shown yet or the latest data has not been loaded.
     */
    private void refreshIfNeeded() {
        // Fetches while no device is shown or no result has been handled since the last reload.
        if (devices.isEmpty() || !latestLoaded) {
            fetchDevices();
        }
    }

    //region Screen.SETUP

    /**
     * Setup the toolbar and toolbar actions
     */
    private void setupToolbar() {

        // Set an ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.devices);
    }

    /**
     * Setup the main views
     */
    private void initViews() {

        loadingView = findViewById(R.id.load_main);
        emptyView = findViewById(R.id.view_empty);

        //devices
        recyclerView = (RecyclerView) findViewById(R.id.recycler_devices);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // updateDevices changes this final list in place and then notifies the adapter.
        adapter = new DeviceOrderAdapter(devices, null);
        recyclerView.setAdapter(adapter);

        // Hidden at start so that an empty message never shows before a load has finished.
        emptyView.setVisibility(View.GONE);

        findViewById(R.id.btn_add_device).setOnClickListener(this);
    }

    //endregion

    //region Events.DISPATCHER

    /**
     * Handle a latest data result.
     *
     * @param response the response holding the latest data
     */
    private void handleLatestResult(ApiResponse<LatestData> response) {

        switch (response.status) {
            case SUCCESS:
            // An API error also counts as loaded, so the empty view can replace the spinner.
            case API_ERROR:
                loadingView.setVisibility(View.GONE);
                latestLoaded = true;

                /* Update adapter */
                List<Device> newDevices = null;
                List<NewSensorData> newData = null;

                if (response.data != null) {
                    newDevices = response.data.getDevices();
                    newData = response.data.getData();

                    app.getSessionStore().updateUserSettings(response.data.getUserSettings());
                }

                app.getSessionStore().updateDevices(newDevices);
                app.getSessionStore().updateSensorData(newData);

                updateDevices(app.getSessionStore().getDevices());
                updateVisibility();
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, this);
                break;
        }
    }

    //endregion

    //region Decisions.BIZ

    /**
     * Dispatches the latest data request to the API.
     */
    private void fetchDevices() {

        if (isConnected()) {
            // The spinner shows only while the list is empty, so a refresh keeps the devices
            // visible.
            if (devices.isEmpty()) {
                /* Show the refresh animation if not already showing */
                loadingView.setVisibility(View.VISIBLE);
            }

            /* Cancel the requests still pending on the previous queue */
            if (fetchRequest != null) {
                fetchRequest.cancelAll(this);
            }

            /* Create a new request queue */
            fetchRequest = AuthSessionManager.createDefaultQueue(getApplicationContext());

            /* If pending, cancel */
            if (devicesRequest != null && !devicesRequest.isCanceled()) {
                devicesRequest.cancel();
            }

            /* Send request, and register on queue to be able to cancel registered requests */
            devicesRequest = ApiRequests.latestData(fetchRequest, this, this);
            dataManager.dispatchRequest(devicesRequest);
        } else {
            showSnackbar(0, loadingView, this);
        }
    }

    //endregion

    //region Multiple.ITEMS

    /**
     * Loads the list of devices to the adapter
     * @param newDevices the list to update with
     */
    private void updateDevices(final List<Device> newDevices) {

        // A null list keeps the current devices.
        if (newDevices != null) {
            devices.clear();
            devices.addAll(newDevices);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    //endregion

    //region Simple.ITEM

    private void reloadDevices() {
        // Clearing the flag makes refreshIfNeeded fetch even while devices are shown.
        latestLoaded = false;
        refreshIfNeeded();
    }

    /**
     * Shows the list or the empty view
     */
    private void updateVisibility() {

        recyclerView.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
        // The empty view appears only after a load with no devices. Before that, both views stay
        // hidden.
        emptyView.setVisibility(latestLoaded && devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region Interface.IMPLEMENTATION

    /* BaseActivity::onConnectivityChanged */

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);

        refreshIfNeeded();
    }

    /* ApiRequest.ApiRequestListener */

    @Override
    public void onResponseError(int endpoint, boolean connectionFailed, int responseCode, String error) {

        switch (ApiRequests.Endpoint.values()[endpoint]) {
            case DATA_LATEST:
                handleLatestResult(ApiRequests.parseObjectResponse(connectionFailed, responseCode, error, LatestData.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int endpoint) {
        finishWithResult();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A device was added, so this reports RESULT_OK to the caller and reloads the list.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            reloadDevices();
        }
    }

    /* View.OnClickListener */

    @Override
    public void onClick(final View view) {

        if (view.getId() == R.id.btn_add_device) {
            startActivityForResult(new Intent(getApplicationContext(), NewDeviceStartActivity.class), 101);
        }
    }

    /* BaseActivity::onCreate */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();

        /* Set the layout */
        setContentView(R.layout.activity_menu_devices);

        app = getUhooApp();
        dataManager = app.getDataComponent();

        /* Setup common screen attributes */
        setupToolbar();
        initViews();
        // Cached devices show immediately, and onResume then decides whether to fetch.
        updateDevices(app.getSessionStore().getDevices());
    }

    /* BaseActivity::onDestroy */

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dataManager.cancelRequests(this);
        dataManager.cancelRequests(this);
        if (fetchRequest != null) {
            fetchRequest.cancelAll(this);
        }
    }

    /* BaseActivity::onOptionsItemSelected */

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* BaseActivity::onResume */

    @Override
    protected void onResume() {
        super.onResume();
        dismissSnackbar();
        refreshIfNeeded();
    }

    /* NetworkStateLiveData.TimeoutListener */

    @Override
    public void onSnackbarDismissed(final int retryCode) {
        // Every retry code leads to the same refresh.
        refreshIfNeeded();
    }

    //endregion

}
