/*
 * Shows a device's per-sensor alert toggles plus an all-alerts summary row and sends each toggle
 * change to the server. onCreate takes the device and optional settings from the intent; whenever
 * settings are missing or marked stale, reloadSettingsIfNeeded fetches them and buildAlertItems
 * redraws the list. Toggle events pass through onAlertChanged, which can show a confirmation
 * dialog before disabling, then go to updateSensorAlert for one sensor or setAllAlerts for the
 * summary row. After completed changes the settings are marked stale and fetched again, and
 * RESULT_OK with the device is set so the caller learns alerts changed.
 */
package com.ixlevik.air.app.screens.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.transmit.Logger;

import com.android.volley.RequestQueue;

import com.ixlevik.air.api.model.NotificationSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter;
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter.AlertItem;
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter.OnAlertChangedListener;
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter.SensorAlertItem;
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter.SummaryAlertItem;
import com.ixlevik.air.helpers.SnackbarHelper.TimeoutListener;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the settings fetch, for snackbar dismissal (to retry) and for toggle
 * events coming from the adapter.
 */
public class DeviceAlertsActivity extends BaseActivity implements ApiRequest.ApiRequestListener, TimeoutListener, OnAlertChangedListener {
    private UhooApp app;
    private AuthSessionManager requestManager;
    /**
     * Volley queue created lazily on the first alert change and shared by all later alert
     * requests; onDestroy cancels what is still queued on it.
     */
    private RequestQueue subscription;
    private View loadingView;
    private DeviceV2 device;
    /**
     * Carries the device back to the caller; it is attached to RESULT_OK only after a sensor
     * change succeeds.
     */
    private Intent resultIntent = new Intent();
    private final List<AlertItem> alertItems = new ArrayList<>();
    /**
     * Sensor types whose bulk change is still in flight; a bulk change counts as finished when
     * this list empties.
     */
    private final List<Sensor.Type> pendingSensorTypes = new ArrayList<>();
    private NotificationSettings notificationSettings;
    /**
     * True once settings came from the intent or a successful fetch; false means the next resume,
     * snackbar dismissal or connectivity change fetches again.
     */
    private boolean settingsLoaded;
    /**
     * Mirrors the stored preference, so once the dialog's checkbox is ticked, later disables skip
     * the confirmation.
     */
    private boolean dontAskAgain;
    private RecyclerView alertsRecycler;
    private DeviceAlertAdapter alertsAdapter;
    /**
     * The latest requests of each kind, kept so that a newer request can cancel an older one still
     * running.
     */
    private ApiRequest settingsRequest, alertRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();
        setContentView(R.layout.activity_device_alerts);
        // Initialize request manager which handles all API requests (data component of app)
        app = getUhooApp();
        requestManager = app.getDataComponent();
        // Load up preference for not asking again when disabling alert
        dontAskAgain = PushPrefs.isDontAskNotifSettings(getApplicationContext());
        // Get the device from extras
        device = (DeviceV2) getIntent().getSerializableExtra("extra_device");
        if (getIntent().getSerializableExtra("extra_notif_settings") != null) {
            notificationSettings = (NotificationSettings) getIntent().getSerializableExtra("extra_notif_settings");
        }
        // Without a device nothing can be requested, so the screen closes; otherwise onResume's
        // reload fetches settings only when none were passed in.
        if (device == null) {
            finish();
        } else {
            settingsLoaded = notificationSettings != null;
            resultIntent.putExtra("extra_device", device);
            setupToolbar();
            setupList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tied to this activity on both the shared manager and the private queue,
        // so no response reaches views that are gone.
        requestManager.cancelRequests(this);
        if (subscription != null) {
            subscription.cancelAll(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissSnackbar();
        // Fetches only when settings are missing or stale, so returning to the screen does not
        // refetch data already current.
        reloadSettingsIfNeeded();
    }

    @Override
    public void onSnackbarDismissed(int requestType) {
        reloadSettingsIfNeeded();
    }

    /**
     * Changes the alert of every sensor type whose current state differs from the requested one.
     *
     * @param enabled Whether all alerts are to be enabled or disabled.
     */
    private void setAllAlerts(boolean enabled) {
        pendingSensorTypes.clear();
        // Only types whose state differs are queued: disabling all with 4 types enabled queues
        // those 4 and sends 4 requests, leaving disabled types untouched.
        pendingSensorTypes.addAll(enabled ? notificationSettings.getDisabledTypes() : notificationSettings.getEnabledTypes());
        for (Sensor.Type type : pendingSensorTypes) {
            updateSensorAlert(true, type, enabled);
        }
    }

    private void reloadSettingsIfNeeded() {
        if (!settingsLoaded || notificationSettings == null) {
            fetchSettings();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(device.getName());
    }

    private void setupList() {
        loadingView = findViewById(R.id.load_main);
        alertsRecycler = findViewById(R.id.recycler_alerts);
        alertsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        alertsAdapter = new DeviceAlertAdapter(alertItems, this);
        alertsRecycler.setAdapter(alertsAdapter);
        // Build the items with the latest data in notificationSettings
        buildAlertItems(notificationSettings);
    }

    private void buildAlertItems(NotificationSettings settings) {
        if (settings != null) {
            alertItems.clear();
            int enabledCount = settings.getEnabledTypes().size();

            // First item is the summary: {any enabled, all enabled}
            SummaryAlertItem all = new SummaryAlertItem(enabledCount > 0, enabledCount == NotificationSettings.SENSOR_TYPES.length);
            alertItems.add(all);

            // Then are sensor alert items (create for every available sensor type)
            for (Sensor.Type type : NotificationSettings.SENSOR_TYPES) {
                alertItems.add(new SensorAlertItem(getApplicationContext(), type, settings.isEnabled(type)));
            }

            alertsAdapter.notifyDataSetChanged();
        }
    }

    private void fetchSettings() {
        if (isConnected()) {
            loadingView.setVisibility(View.VISIBLE);
            // Drops an unfinished earlier fetch so only the newest response rebuilds the list.
            if (settingsRequest != null && !settingsRequest.isCanceled()) {
                settingsRequest.cancel();
            }
            settingsRequest = ApiRequests.notifSettings(device.getSerialNumber(), this, this);
            requestManager.dispatchRequest(settingsRequest);
        } else {
            // Passing this as listener makes the snackbar's dismissal call onSnackbarDismissed,
            // which retries the fetch.
            showSnackbar(0, loadingView, this);
        }
    }

    /**
     * @param bulk Whether this change is part of changing all alerts at once.
     */
    private void updateSensorAlert(final boolean bulk, final Sensor.Type type, final boolean enabled) {
        if (isConnected()) {
            loadingView.setVisibility(View.VISIBLE);
            if (subscription == null) {
                subscription = AuthSessionManager.createDefaultQueue(getApplicationContext());
            }
            // Within a bulk change every type's request must complete, so none cancels another.
            if (!bulk && alertRequest != null && !alertRequest.isCanceled()) {
                alertRequest.cancel();
            }
            // The anonymous listener sends every outcome, success included, through
            // parseObjectResponse, so handleSensorResponse gets the type and bulk flag of this
            // exact request.
            alertRequest = ApiRequests.notifSettingsSet(bulk, device.getSerialNumber(), type.getCode(), enabled,
                    this, new ApiRequest.ApiRequestListener() {
                        @Override
                        public void onResponseError(int requestType, boolean connected, int errorType, String message) {
                            ApiResponse<BaseModel> response = ApiRequests.parseObjectResponse(connected, errorType, message, BaseModel.class);
                            handleSensorResponse(bulk, type, response);
                        }

                        @Override
                        public void onTokenUnauthorized(int requestType) {
                            finishWithResult();
                        }
                    });
            // Attaching the lazily created queue means onDestroy's cancelAll can reach this
            // request.
            alertRequest.setQueue(subscription);
            requestManager.dispatchRequest(alertRequest);
        } else {
            // Offline single change rebinds rows from alertItems, which this method leaves
            // unchanged, while a bulk change asks the server for its true state instead.
            if (!bulk) {
                alertsAdapter.notifyDataSetChanged();
            } else {
                markSettingsStale();
            }
            showSnackbar(0, loadingView, null);
        }
    }

    private void markSettingsStale() {
        // Clearing the flag before the reload forces fetchSettings even though
        // notificationSettings is still non-null.
        settingsLoaded = false;
        reloadSettingsIfNeeded();
    }

    @Override
    public void onAlertChanged(final AlertItem item, final boolean enabled, int position) {
        Logger.log(this, String.valueOf(enabled) + " " + getString(item.getNameRes()) + " " + String.valueOf(position));
        // Only if disabling ask for confirmation (unless it has been asked already)
        if (!enabled && !dontAskAgain) {
            confirmDisableAlert(item, enabled);
        } else {
            // The summary row has no sensor type, so it fans out to every differing type through
            // setAllAlerts.
            if (item.getType() == AlertItem.ItemType.SENSOR) {
                updateSensorAlert(false, ((SensorAlertItem) item).getSensorType(), enabled);
            } else {
                setAllAlerts(enabled);
            }
        }
    }

    private void confirmDisableAlert(final AlertItem item, final boolean enabled) {
        // Skips the dialog while the activity is finishing, since there is no window left to show
        // it in.
        if (!isFinishing()) {
            try {
                DialogInterface.OnClickListener onConfirmListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (item.getType() == AlertItem.ItemType.SENSOR) {
                                updateSensorAlert(false, ((SensorAlertItem) item).getSensorType(), enabled);
                            } else {
                                setAllAlerts(enabled);
                            }
                        } else {
                            // Reset toggle to its old state
                            alertsAdapter.notifyDataSetChanged();
                        }
                    }
                };

                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.dialog_menu_notif_settings_disable, null);
                // The summary row is named by the lowercased "all" label; sensor rows use their
                // own name resource; both are bolded then parsed as HTML.
                String alertName = UiUtils.bold(item.getType() == AlertItem.ItemType.SUMMARY ?
                        getString(R.string.all_label).toLowerCase() : getString(item.getNameRes()));
                String deviceName = UiUtils.bold(device.getName());
                TextView label = layout.findViewById(R.id.txt_message);
                label.setText(UiUtils.fromHtml(getString(R.string.menu_notif_settings_disable_msg, alertName, deviceName)));

                CheckBox dontAsk = layout.findViewById(R.id.check_dont_ask);
                dontAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The preference is written as soon as the box changes, even if the dialog
                        // is then cancelled.
                        dontAskAgain = isChecked;
                        PushPrefs.setDontAskNotifSettings(getApplicationContext(), isChecked);
                    }
                });
                showDialogWithResources(false, getString(R.string.menu_notif_settings_disable),
                        null, layout, R.string.yes, R.string.cancel, onConfirmListener);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void handleSettingsResponse(ApiResponse<NotificationSettings> response) {
        switch (response.status) {
            case SUCCESS:
                // The settings for this device that were requested
                settingsLoaded = true;
                loadingView.setVisibility(View.GONE);
                NotificationSettings data = response.data;
                if (data != null) {
                    notificationSettings = data;
                    buildAlertItems(data);
                }
                break;
            case API_ERROR:
                // An API error leaves settingsLoaded unchanged, so a missing-settings state is
                // retried on the next resume or connectivity change.
                loadingView.setVisibility(View.GONE);
                break;
            case CONNECTION_ERROR:
                // The snackbar reports to this activity, so dismissing it retries through
                // onSnackbarDismissed.
                showSnackbarAlways(0, loadingView, this);
                break;
        }
    }

    private void handleSensorResponse(boolean bulk, Sensor.Type type, ApiResponse response) {
        switch (response.status) {
            case SUCCESS:
                setResult(Activity.RESULT_OK, resultIntent);
                // For a single change the type was never queued, so the removal does nothing and
                // the branch below always runs.
                pendingSensorTypes.remove(type);
                // For a bulk change, the loading view is hidden only once every
                // pending change has completed.
                if (!bulk || pendingSensorTypes.isEmpty()) {
                    loadingView.setVisibility(View.GONE);
                    // Reload settings from the server
                    markSettingsStale();
                    Logger.showMessage(getApplicationContext(), Logger.LogLevel.INFO, this, response.message, Toast.LENGTH_LONG);
                }
                break;
            case API_ERROR:
                pendingSensorTypes.remove(type);
                // In a bulk change the error dialog and the rebind wait until the last pending
                // type answers.
                if (!bulk || pendingSensorTypes.isEmpty()) {
                    loadingView.setVisibility(View.GONE);
                    alertsAdapter.notifyDataSetChanged();
                    showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                }
                break;
            case CONNECTION_ERROR:
                // Show snackbar which allows retries
                showSnackbarAlways(0, loadingView, null);
                // A bulk change that lost its connection refetches the settings, since some of its
                // types may already have changed on the server.
                if (!bulk) {
                    loadingView.setVisibility(View.GONE);
                    alertsAdapter.notifyDataSetChanged();
                } else {
                    markSettingsStale();
                }
                break;
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);
        // Regaining connectivity retries a fetch that failed or was skipped while offline.
        reloadSettingsIfNeeded();
    }

    @Override
    public void onResponseError(int requestType, boolean connectionSuccess, int errorType, String message) {
        // The request type is an ordinal of Endpoint; only the settings fetch is handled here,
        // because alert changes carry their own listener.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[requestType];
        switch (endpoint) {
            case NOTIFS_SETTINGS:
                handleSettingsResponse(ApiRequests.parseObjectResponse(connectionSuccess, errorType, message, NotificationSettings.class));
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int requestType) {
        // A rejected token ends the screen through finishWithResult.
        finishWithResult();
    }
}
