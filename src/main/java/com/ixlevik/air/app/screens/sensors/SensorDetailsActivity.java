/*
 * Shows one tab per home sensor type, each holding a SensorDetailsFragment, behind a loading view
 * until data is ready. An optional notification extra chooses the opening tab, the device id and
 * the toolbar title. Loading is a chain in continueLoading, re-entered from onResume, connectivity
 * changes, snackbar dismissal and each API result. The chain fetches thresholds unless the session
 * store already holds them, then device data when a device id exists, then pushes everything into
 * the fragments and reveals the pager. API results arrive through onResponseError and are routed
 * by endpoint. Requests are cancelled in onDestroy.
 */
package com.ixlevik.air.app.screens.sensors;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.transmit.Logger;

import com.google.android.material.tabs.TabLayout;
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.api.model.NewSensorDeviceData;
import com.ixlevik.air.api.model.Notification;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.ThresholdsDefault;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.widget.ToggleSwipeViewPager;
import com.ixlevik.air.devices.adapters.FragmentListPagerAdapter;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SensorDetailsActivity extends BaseActivity implements ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener {
    /**
     * Sets the tab order: a type's index in this list is its page and tab index, which setupPager,
     * setupTabs and initViews all rely on.
     */
    private static final ArrayList<Sensor.Type> sensorTypes = new ArrayList<>(Arrays.asList(NewSensorData.SENSOR_TYPE_HOMES));
    /**
     * Makes the final chain step run only once; after it, continueLoading does nothing.
     */
    private boolean chartsShown;
    private String deviceId;
    private NewSensorDeviceData deviceData;
    /**
     * Set on success and on API error alike, so a failed fetch ends that step instead of repeating
     * it.
     */
    private boolean deviceDataLoaded;
    private ApiRequest deviceDataRequest;
    private String deviceName;
    private View loadingView;
    private UhooApp app;
    private Notification notification;
    private FragmentListPagerAdapter pagerAdapter;
    private AuthSessionManager presenter;
    private ToggleSwipeViewPager pager;
    private Sensor.Type sensorType;
    /**
     * Also set on API error or an empty body, so the chain moves past thresholds even without any.
     */
    private boolean thresholdsLoaded;
    private TabLayout tabLayout;
    private ApiRequest thresholdsRequest;
    /**
     * Seeded from the session store in onCreate. When it is non-null, the thresholds request is
     * skipped entirely.
     */
    private ThresholdsDefault thresholds;

    // Runs the next pending loading step: thresholds, then device data, then the charts
    private void continueLoading() {
        if (!this.thresholdsLoaded && this.thresholds == null) {
            loadThresholds();
        } else if (!this.deviceDataLoaded && this.deviceId != null) {
            if (this.notification != null) {
                // The notification's own reading is shown on its page before the device-data
                // request goes out.
                updateNotifiedSensorPage();
            }
            loadDeviceData();
        } else if (!this.chartsShown) {
            applyThresholdsToSensors();
            this.chartsShown = true;
            this.loadingView.setVisibility(View.GONE);
            this.pager.setVisibility(View.VISIBLE);
        }
    }

    private void setupPager() {
        this.pager = (ToggleSwipeViewPager) findViewById(R.id.pager_sensors);
        this.pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        for (Sensor.Type type : sensorTypes) {
            // The page whose type matches the notification is flagged as the insight sensor.
            Notification notification = this.notification;
            SensorDetailsFragment fragment = SensorDetailsFragment.newInstance(type, notification != null && notification.getType() == type);
            // The arguments are read right away so getSensorType works before the fragment has a
            // view. updateNotifiedSensorPage and applyThresholdsToSensors may need it that early.
            fragment.readArguments(fragment.getArguments());
            this.pagerAdapter.addFragment(fragment);
        }
        this.pagerAdapter.notifyDataSetChanged();
    }

    private void setupTabs() {
        this.tabLayout = (TabLayout) findViewById(R.id.tab_sensors);
        this.tabLayout.setupWithViewPager(this.pager);
        // setupWithViewPager creates one tab per adapter page, so tab i here matches
        // sensorTypes[i] and page i.
        for (int i = 0; i < sensorTypes.size(); i++) {
            Sensor.Type type = sensorTypes.get(i);
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.item_detail_charts_sensors_tab, null);
            textView.setText(getString(type.getNameRes(getApplicationContext())).toUpperCase());
            this.tabLayout.getTabAt(i).setCustomView(textView);
        }
    }

    @Override
    public void onSnackbarDismissed(int i) {
        continueLoading();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_close);
        findViewById(R.id.appbar).setBackgroundResource(R.color.colorBackground);
        // The device name comes only from the notification; otherwise a generic title is used.
        String str = this.deviceName;
        if (str != null) {
            getSupportActionBar().setTitle(str);
        } else {
            getSupportActionBar().setTitle(R.string.about_sensors);
        }
    }

    private void initViews() {
        this.loadingView = findViewById(R.id.load_main);
        setupPager();
        setupTabs();
        // The pager stays hidden until the chain finishes, or until a notified page is filled
        // early.
        this.loadingView.setVisibility(View.VISIBLE);
        this.pager.setVisibility(View.GONE);
        Sensor.Type type = this.sensorType;
        if (type != null) {
            int indexOf = sensorTypes.indexOf(type);
            // indexOf returns -1 when the notified type is not a home sensor type; the pager then
            // stays on its first page.
            if (indexOf != -1) {
                this.pager.setCurrentItem(indexOf);
            }
        }
    }

    private void onDeviceDataResult(ApiResponse<NewSensorDeviceData> apiResponse) {
        // Statuses other than SUCCESS and API_ERROR change nothing, so the chain keeps waiting at
        // this step.
        switch (apiResponse.status) {
            case SUCCESS:
                this.deviceDataLoaded = true;
                this.deviceData = apiResponse.data;
                continueLoading();
                break;
            case API_ERROR:
                this.deviceDataLoaded = true;
                continueLoading();
                break;
            default:
                break;
        }
    }

    private void onThresholdsResult(ApiResponse<ThresholdsDefault> apiResponse) {
        switch (apiResponse.status) {
            case SUCCESS: {
                this.thresholdsLoaded = true;
                ThresholdsDefault thresholdsDefault = apiResponse.data;
                if (thresholdsDefault != null) {
                    this.thresholds = thresholdsDefault;
                    // Storing the thresholds in the session store lets later openings of this
                    // screen skip the request.
                    this.app.getSessionStore().setThresholdsDefault(thresholdsDefault);
                    this.app.getSessionStore().updateUserSettings(thresholdsDefault.getUserSettings());
                    continueLoading();
                    break;
                }
            }
            // without thresholds in the response, go on as after an error
            case API_ERROR:
                this.thresholdsLoaded = true;
                continueLoading();
                break;
            default:
                break;
        }
    }

    private void loadDeviceData() {
        // When offline, nothing is dispatched. A later connectivity change calls continueLoading,
        // which tries again.
        if (isConnected()) {
            ApiRequest apiRequest = this.deviceDataRequest;
            // A still-live earlier request is cancelled first, so repeated continueLoading calls
            // while waiting keep only one request outstanding.
            if (!(apiRequest == null || apiRequest.isCanceled())) {
                this.deviceDataRequest.cancel();
            }
            this.deviceDataRequest = ApiRequests.deviceData(this.deviceId, this, this);
            this.presenter.dispatchRequest(this.deviceDataRequest);
        }
    }

    private void loadThresholds() {
        if (isConnected()) {
            ApiRequest apiRequest = this.thresholdsRequest;
            if (!(apiRequest == null || apiRequest.isCanceled())) {
                this.thresholdsRequest.cancel();
            }
            this.thresholdsRequest = ApiRequests.thresholdsDefault(this, this);
            this.presenter.dispatchRequest(this.thresholdsRequest);
            return;
        }
        // When offline a snackbar is shown. Dismissing it calls onSnackbarDismissed, which tries the
        // chain again.
        showSnackbar(0, this.loadingView, this);
    }

    /**
     * Finds the page of the notified type and fills it from the notification's type, value, level
     * and timestamp, using the current thresholds. It then reveals the pager early. The search
     * stops at the first match, and exceptions while building or setting the data are only logged.
     */
    private void updateNotifiedSensorPage() {
        for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
            SensorDetailsFragment sensorDetailsFragment = (SensorDetailsFragment) this.pagerAdapter.getItem(i);
            Notification notification = this.notification;
            if (notification != null && notification.getType() == sensorDetailsFragment.getSensorType()) {
                try {
                    sensorDetailsFragment.setData(new Sensor(this.notification.getType(), this.notification.getSensorValue(), this.notification.getLevel()), this.notification.getLastUpdated(), this.thresholds);
                    this.loadingView.setVisibility(View.GONE);
                    this.pager.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.e(e);
                }
                break;
            }
        }
    }

    /**
     * Does nothing without thresholds. With device data, each page except the notified one gets
     * its own reading and the data's date; the notified page keeps the notification values set
     * earlier. Without device data, each page receives only the thresholds.
     */
    private void applyThresholdsToSensors() {
        if (this.thresholds != null) {
            for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                SensorDetailsFragment sensorDetailsFragment = (SensorDetailsFragment) this.pagerAdapter.getItem(i);
                if (this.deviceData != null) {
                    if (this.notification.getType() != sensorDetailsFragment.getSensorType()) {
                        sensorDetailsFragment.setData(this.deviceData.getData().getSensor(sensorDetailsFragment.getSensorType()), this.deviceData.getCalendarDate(), this.thresholds);
                    }
                } else {
                    sensorDetailsFragment.setThresholds(this.thresholds);
                }
            }
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);
        continueLoading();
    }

    @Override
    public void onResponseError(int endpoint, boolean success, int code, String body) {
        // The int is an ordinal of ApiRequests.Endpoint, and the success flag, code and body are
        // parsed into an ApiResponse for that endpoint's handler.
        ApiRequests.Endpoint requestEndpoint = ApiRequests.Endpoint.values()[endpoint];
        switch (requestEndpoint) {
            case THRESHOLDS_DEFAULT:
                onThresholdsResult(ApiRequests.parseObjectResponse(success, code, body, ThresholdsDefault.class));
                break;
            case DEVICE_DATA:
                onDeviceDataResult(ApiRequests.parseObjectResponse(success, code, body, NewSensorDeviceData.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int i) {
        handleUnauthorized();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        observeConnectivity();
        setContentView(R.layout.activity_sensor_details);
        UhooApp uhooApp = getUhooApp();
        this.app = uhooApp;
        this.presenter = uhooApp.getDataComponent();
        if (getIntent().hasExtra("extra_notif")) {
            this.notification = (Notification) getIntent().getSerializableExtra("extra_notif");
        }
        if (this.notification != null) {
            this.sensorType = this.notification.getType();
            this.deviceId = this.notification.getDeviceId();
            this.deviceName = this.notification.getDeviceName();
        }
        // A cached value here makes continueLoading skip the thresholds request.
        this.thresholds = this.app.getSessionStore().getThresholdsDefault();
        setupToolbar();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests dispatched with this activity as listener are cancelled through the presenter.
        this.presenter.cancelRequests(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate only builds the views, so this is where the loading chain first runs, and where
        // it resumes after the screen returns.
        continueLoading();
    }
}
