/*
 * Drives the cloud-connection stage of adding a device as a chain of steps: Wi-Fi check, MAC
 * check, registered check, region loading and picking, then pairing. advanceFlow reads a set of
 * flags and starts the first unfinished step, and each response handler sets its flag and calls
 * advanceFlow again. Requests are sent through the AuthSessionManager taken in onCreate, and every
 * response except the Wi-Fi check arrives in onResponseError, which routes it by endpoint. Host
 * failures and the region picker return to this screen and resume the flow. Success, timeout,
 * MAC-not-found and pair-failed end the screen with the next one.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.transmit.Logger;
import app.transmit.NetworkRequestsKt;
import app.transmit.WifiUtils;

import com.flurry.android.FlurryAgent;
import com.ixlevik.air.api.model.DeviceRegion;
import com.ixlevik.air.api.model.PairedDevice;
import com.ixlevik.air.app.core.AnalyticsParams;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.walkthrough.WalkthroughNewDeviceFailedActivity;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Steps
 * wifi check -> check mac -> registered check -> device regions
 * -> region picker -> pair -> register
 */
public class NewDeviceCloudConnectActivity extends NewDeviceBaseActivity implements ApiRequest.ApiRequestListener {
    /**
     * The one dialog shown at a time; each show helper dismisses the previous one first, and
     * onConnectivityChanged dismisses it once the connection is back.
     */
    private AlertDialog alertDialog;
    private UhooApp app;
    private AuthSessionManager callTracker;
    private String macAddress;
    /**
     * Region code from "extra_pair_region"; when it is non-null, the registered check and the
     * region picker are skipped and this code is used for pairing.
     */
    private String pairRegion;
    private boolean macChecked;
    private boolean wifiConnected;
    private boolean registeredChecked;
    /**
     * Set when the registered check returns type 0, or when region loading gives an API error or
     * an empty list; pairing then ignores selectedRegion and uses the "asia" fallback.
     */
    private boolean useDefaultRegion;
    /**
     * Code returned by the region picker under "extra_region"; it stays null if the picker was
     * left without RESULT_OK.
     */
    private String selectedRegion;
    /**
     * Kept so a newer Wi-Fi retry can drop an older queued one, and so onDestroy can remove it.
     */
    private Runnable pendingWifiCheck;

    /**
     * Each handle is cancelled before its step is started again, so each step has at most one
     * request in flight.
     */
    private ApiRequest wifiCheckCall, macCheckCall, registeredCall, regionsCall, pairCall;

    /**
     * Time of the first pair attempt in milliseconds, with 0 meaning unset. It is written only
     * once, so the two-minute limit in scheduleRetry counts from the first attempt.
     */
    private long lastAttemptTime;
    private boolean connectPending;
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the activity; every delayed retry posted here runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable retryConnect = new Runnable() {
        @Override
        public void run() {
            startPairing();
        }
    };
    /**
     * The positive button opens the system network settings. Any other button re-runs advanceFlow,
     * which retries whichever step is still unfinished.
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                NetworkStateLiveData.openSettings(new WeakReference<>(NewDeviceCloudConnectActivity.this));
            } else {
                advanceFlow();
            }
        }
    };

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        Context context = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(context, R.layout.view_newdevice_cloud_connect, contentContainer);
    }

    @Override
    public void onBackPressed() {
        // back is disabled on this screen
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // The dialog is dismissed only when the connection is back. advanceFlow runs in both
        // cases, so a lost connection reaches that step's own error path, such as the internet
        // dialog.
        if (alertDialog != null && alertDialog.isShowing()) {
            if (connected) {
                alertDialog.dismiss();
            }
        }
        advanceFlow();
    }

    /**
     * Example: pairRegion "eu" arrives in the intent. After the Wi-Fi and MAC checks pass, the
     * registered check and the picker are skipped and startPairing sends "eu".
     */
    private void advanceFlow() {
        if (!wifiConnected) {
            startWifiCheck(0);
        } else if (!macChecked) {
            startMacCheck();
        } else {
            if (pairRegion == null && !registeredChecked) {
                startRegisteredCheck();
            } else {
                if (pairRegion == null && !useDefaultRegion && selectedRegion == null) {
                    // Regions are cached in the session store. When the cache is empty they are
                    // fetched first, and handleRegionsResponse calls back here so the picker opens
                    // with the cached list.
                    if (app.getSessionStore().getDeviceRegions().isEmpty()) {
                        // regions not loaded yet
                        startRegionsFetch();
                    } else {
                        openRegionPicker();
                    }
                } else {
                    startPairing();
                }
            }
        }
    }

    private void startWifiCheck(final int attempt) {
        if (isConnected()) {
            if (wifiCheckCall != null && !wifiCheckCall.isCanceled()) {
                wifiCheckCall.cancel();
            }
            wifiCheckCall = ApiRequests.wifiCheckHost("https://api.airquality.example", NewDeviceCloudConnectActivity.this, new ApiRequest.ApiRequestListener() {
                @Override
                public void onResponseError(int endpoint, boolean success, int statusCode, String response) {
                    // This listener receives every outcome of the Wi-Fi check, success included,
                    // so handleWifiCheck decides by the success flag and the status code.
                    handleWifiCheck(success, statusCode, attempt);
                }

                @Override
                public void onTokenUnauthorized(int endpoint) {
                    handleUnauthorized();
                }
            });
            // The tracker is reset before this first request of the flow, and then the request is
            // dispatched through it.
            callTracker.reset();
            callTracker.dispatchRequest(wifiCheckCall);
        } else {
            showInternetError();
        }
    }

    /**
     * Attempts 0, 1 and 2 each queue the next attempt after 1 second, so up to four requests are
     * sent. If attempt 3 also fails, the failure is logged and the host-failed screen opens.
     */
    private void handleWifiCheck(boolean success, int statusCode, int attempt) {
        if (success && statusCode == 200) {
            // wifi check passed
            wifiConnected = true;
            advanceFlow();
        } else {
            if (attempt < 3) {
                if (pendingWifiCheck != null) {
                    handler.removeCallbacks(pendingWifiCheck);
                }
                pendingWifiCheck = new Runnable() {
                    @Override
                    public void run() {
                        startWifiCheck(attempt + 1);
                    }
                };
                handler.postDelayed(pendingWifiCheck, 1000);
            } else {
                FlurryAgent.logEvent("Setup Cloud Failed WiFi Check", buildFlurryParams(pairRegion, R.string.newdevice_cloud_connect_failed));
                openHostFailed();
            }
        }
    }

    private void showInternetError() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = showDialogWithText(false, getString(R.string.internet_connect), getString(R.string.internet_connect_msg),
                null, getString(R.string.go_to_settings), getString(R.string.cancel), dialogClickListener);
    }

    /**
     * Has the same buttons and listener as the internet dialog; it is shown when a request itself
     * failed rather than when there was no connection.
     */
    private void showConnectionTimeout() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = showDialogWithText(false, getString(R.string.connection_timeout), getString(R.string.internet_connect_msg),
                null, getString(R.string.settings), getString(R.string.cancel), dialogClickListener);
    }

    private void startMacCheck() {
        String ssid = WifiUtils.getCurrentSsid(getApplicationContext());
        // The MAC check runs only when online and when the current SSID is not the device's own
        // network. Otherwise the host-failed screen opens, and returning from it re-enters
        // advanceFlow through request code 0.
        if (isConnected() && !NetworkRequestsKt.isDeviceSsid(ssid)) {
            if (macCheckCall != null && !macCheckCall.isCanceled()) {
                macCheckCall.cancel();
            }
            macCheckCall = ApiRequests.checkMac(macAddress, NewDeviceCloudConnectActivity.this, NewDeviceCloudConnectActivity.this);
            callTracker.dispatchRequest(macCheckCall);
        } else {
            openHostFailed();
        }
    }

    private void startRegisteredCheck() {
        String ssid = WifiUtils.getCurrentSsid(getApplicationContext());
        // Uses the same guard as the MAC check, but on failure shows the internet dialog instead
        // of the host-failed screen.
        if (isConnected() && !NetworkRequestsKt.isDeviceSsid(ssid)) {
            if (registeredCall != null && !registeredCall.isCanceled()) {
                registeredCall.cancel();
            }
            registeredCall = ApiRequests.isDeviceRegistered(macAddress, NewDeviceCloudConnectActivity.this, NewDeviceCloudConnectActivity.this);
            callTracker.dispatchRequest(registeredCall);

        } else {
            showInternetError();
        }
    }

    private void startRegionsFetch() {
        if (isConnected()) {
            if (regionsCall != null && !regionsCall.isCanceled()) {
                regionsCall.cancel();
            }
            regionsCall = ApiRequests.deviceRegions(NewDeviceCloudConnectActivity.this, NewDeviceCloudConnectActivity.this);
            callTracker.dispatchRequest(regionsCall);

        } else {
            showInternetError();
        }
    }

    private void startPairing() {
        String ssid = WifiUtils.getCurrentSsid(getApplicationContext());
        if (isConnected() && !NetworkRequestsKt.isDeviceSsid(ssid)) {
            connectPending = false;

            if (lastAttemptTime == 0) {
                lastAttemptTime = Calendar.getInstance().getTimeInMillis();
            }

            if (pairCall != null && !pairCall.isCanceled()) {
                pairCall.cancel();
            }
            // Removing any queued retry keeps a queued retryConnect and this direct call from both
            // sending a pair request.
            cancelRetry();

            // Region order is pairRegion, then selectedRegion unless useDefaultRegion is set, then
            // "asia". Example: pairRegion null, useDefaultRegion true and selectedRegion "eu" give
            // "asia".
            String regionCode = pairRegion;
            if (regionCode == null) {
                regionCode = (!useDefaultRegion ? selectedRegion : null);
                if (regionCode == null) {
                    regionCode = "asia";
                }
            }
            pairCall = ApiRequests.pairDevice(macAddress, regionCode, NewDeviceCloudConnectActivity.this, NewDeviceCloudConnectActivity.this);
            callTracker.dispatchRequest(pairCall);

        } else {
            showInternetError();
        }
    }

    /**
     * Example: the first attempt is at 0 s and a failure comes at 115 s, so a retry is posted for
     * 125 s. If that one also fails, 125 s is at least 120 s and the timeout screen opens.
     */
    private void scheduleRetry() {
        Calendar now = Calendar.getInstance();
        if (now.getTimeInMillis() - lastAttemptTime >= 2 * 60 * 1000) {
            openTimeout();
        } else {
            handler.postDelayed(retryConnect, 10 * 1000);
        }
    }

    /**
     * Started for result with request code 0 instead of finishing, so this activity stays and
     * resumes its flow in onActivityResult when the user retries.
     */
    private void openHostFailed() {
        Intent intent = new Intent(getApplicationContext(), NewDeviceCloudConnectHostFailedActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * The MAC-not-found, timeout, register and pair-failed screens all leave through
     * finishWithResult. Only the host-failed screen and the region picker come back here.
     */
    private void openMacNotFound() {
        Intent intent = new Intent(getApplicationContext(), NewDeviceCloudConnectMacNotFoundActivity.class);
        finishWithResult(intent);
    }

    private void openTimeout() {
        // Resolves the region like startPairing but without the "asia" fallback, so the logged
        // region can be null.
        String region = pairRegion;
        if (region == null) {
            region = (!useDefaultRegion ? selectedRegion : null);
        }
        FlurryAgent.logEvent("Setup Cloud Timeout", buildFlurryParams(region, R.string.newdev_uhoowifi_connect_failed_timeout_msg_v2));
        Intent intent = new Intent(getApplicationContext(), NewDeviceCloudConnectTimeoutActivity.class);
        finishWithResult(intent);
    }

    private void openRegionPicker() {
        Intent intent = new Intent(getApplicationContext(), NewDeviceCloudConnectRegionActivity.class);
        startActivityForResult(intent, 201);
    }

    private void openRegister(String serialNumber) {
        Intent intent = new Intent(getApplicationContext(), NewDeviceRegisterActivity.class);
        intent.putExtra("extra_serial", serialNumber);
        finishWithResult(intent);
    }

    private void openPairFailed(String message) {
        Intent intent = new Intent(getApplicationContext(), WalkthroughNewDeviceFailedActivity.class);
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_message_sub", true);
        intent.putExtra("extra_mac", macAddress);
        finishWithResult(intent);
    }

    /**
     * A transport failure becomes CONNECTION_ERROR, and statusCode is overwritten with the raw
     * code in both branches. A 200 marks the MAC as checked and a 404 ends at the MAC-not-found
     * screen. Any other code, or a connection error, opens host-failed only when no token refresh
     * is in progress; during a refresh nothing is done here.
     */
    private void handleMacCheck(boolean success, int statusCode, String response) {
        ApiResponse<BaseModel> apiResponse = new ApiResponse<>();
        if (success) {
            apiResponse = ApiRequests.parseObjectResponse(success, statusCode, response, BaseModel.class);
        } else {
            apiResponse.status = ApiResponse.ResponseStatus.CONNECTION_ERROR;
        }
        apiResponse.statusCode = statusCode;
        Logger.debug(NewDeviceCloudConnectActivity.this, "check mac response: " + statusCode + " " + apiResponse.statusCode + " " + apiResponse.status + " " + apiResponse.message);

        if (apiResponse.status == ApiResponse.ResponseStatus.CONNECTION_ERROR) {
            Logger.info(this, "refresh " + callTracker.isTokenRefreshing());

            if (!callTracker.isTokenRefreshing()) {
                openHostFailed();
            }
        } else {
            switch (apiResponse.statusCode) {
                case 200:
                    macChecked = true;
                    advanceFlow();
                    break;

                case 404:
                    FlurryAgent.logEvent("Setup Cloud MAC Not Found",
                            buildFlurryParams(pairRegion, R.string.newdev_uhoo_mac_address_not_found_detail));
                    openMacNotFound();
                    break;

                default:
                    Logger.info(this, "refresh " + callTracker.isTokenRefreshing());

                    if (!callTracker.isTokenRefreshing()) {
                        openHostFailed();
                    }
                    break;
            }
        }
    }

    private void handleRegisteredCheck(boolean success, String response) {
        if (success) {
            // type defaults to 1, so a parse failure or a missing field still leads to region
            // picking; only an explicit 0 forces the default region.
            int type = 1;
            try {
                JSONObject jsonObject = new JSONObject(response);
                type = jsonObject.getInt("type");
            } catch (Exception e) {
                Logger.logException(e);
            }

            if (type == 0) {
                // type 0: pair with the default region
                useDefaultRegion = true;
            }
            registeredChecked = true;
            advanceFlow();
        } else {
            // registeredChecked stays false, so dismissing the timeout dialog with Cancel runs
            // this check again through advanceFlow.
            showConnectionTimeout();
        }
    }

    private void handleRegionsResponse(ApiResponse<List<DeviceRegion>> apiResponse) {
        switch (apiResponse.status) {
            // A non-empty list is cached before advanceFlow runs, so advanceFlow now finds regions
            // and opens the picker instead of fetching again.
            case SUCCESS:
                List<DeviceRegion> regions = apiResponse.data;
                if (!regions.isEmpty()) {
                    app.getSessionStore().updateDeviceRegions(regions);
                    advanceFlow();
                    break;
                }
                // an empty list falls back to the default region
            case API_ERROR:
                Logger.error(this, apiResponse.message);
                useDefaultRegion = true;
                advanceFlow();
                break;
            case CONNECTION_ERROR:
                showConnectionTimeout();
                break;
        }
    }

    /**
     * A 200 or 201 with a parsed device stores the pair time under the lower-cased MAC and opens
     * registration with the serial number. A 202 stores the pair time and opens the pair-failed
     * screen with the server message. Other codes retry, and a connection error shows the timeout
     * dialog and also retries.
     */
    private void handlePairResponse(boolean success, int statusCode, String response) {
        ApiResponse<PairedDevice> apiResponse = new ApiResponse<>();
        if (success) {
            apiResponse = ApiRequests.parseObjectResponse(success, statusCode, response, PairedDevice.class);
            if (apiResponse.status == ApiResponse.ResponseStatus.API_ERROR) {
                // take the error message from the base model
                ApiResponse<BaseModel> parseResponse = ApiRequests.parseObjectResponse(success, statusCode, response, BaseModel.class);
                apiResponse.message = parseResponse.message;
            }
        } else {
            apiResponse.status = ApiResponse.ResponseStatus.CONNECTION_ERROR;
        }
        apiResponse.statusCode = statusCode;

        Logger.debug(NewDeviceCloudConnectActivity.this, "pair device response: " + statusCode + " " + apiResponse.statusCode + " " + apiResponse.status + " " + apiResponse.message);

        if (apiResponse.status == ApiResponse.ResponseStatus.CONNECTION_ERROR) {
            showConnectionTimeout();
            scheduleRetry();
        } else {
            switch (apiResponse.statusCode) {
                case 200:
                case 201:
                    PairedDevice pairedDevice = apiResponse.data;
                    if (pairedDevice != null) {
                        getUhooApp().getSessionStore().getPairTimes().put(macAddress.toLowerCase(), Calendar.getInstance());
                        openRegister(pairedDevice.getSerialNumber());
                    }
                    break;

                case 202:
                    getUhooApp().getSessionStore().getPairTimes().put(macAddress.toLowerCase(), Calendar.getInstance());
                    openPairFailed(apiResponse.message);
                    break;

                default:
                    scheduleRetry();
                    break;
            }
        }
    }

    private void cancelRetry() {
        handler.removeCallbacks(retryConnect);
    }

    @Override
    public void onResponseError(int endpointIndex, boolean success, int statusCode, String response) {
        // endpointIndex is the ordinal of ApiRequests.Endpoint. The Wi-Fi check uses its own
        // listener, and endpoints not listed in the switch are ignored.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointIndex];
        Logger.debug(NewDeviceCloudConnectActivity.this, "pair device response: " + statusCode + " " + endpoint);

        switch (endpoint) {
            case DEVICE_CHECK_MAC:
                handleMacCheck(success, statusCode, response);
                break;

            case DEVICE_IS_REGISTERED:
                handleRegisteredCheck(success, response);
                break;

            case DEVICE_REGIONS:
                ApiResponse<List<DeviceRegion>> regionResponse = ApiRequests.parseListResponse(success, statusCode, response, DeviceRegion.class);
                handleRegionsResponse(regionResponse);
                break;

            case DEVICE_PAIR:
                handlePairResponse(success, statusCode, response);
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int endpoint) {
        handleUnauthorized();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 201 is the region picker. If it returns without RESULT_OK, selectedRegion stays
        // null and advanceFlow opens the picker again.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                // get selected region
                selectedRegion = data.getStringExtra("extra_region");
            }
            advanceFlow();
        } else if (requestCode == 0) {
            // returned from the host-failed screen: continue with the unfinished step
            advanceFlow();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // macAddress, pairRegion and callTracker must be set before advanceFlow runs, because
        // every step reads them.
        super.onCreate(savedInstanceState);
        WifiUtils.initialize(getApplicationContext());
        observeConnectivity();
        app = getUhooApp();
        callTracker = app.getDataComponent();
        macAddress = getIntent().getStringExtra("extra_mac");
        pairRegion = getIntent().getStringExtra("extra_pair_region");
        // the flow starts at once: the phone is usually back on its home network already
        advanceFlow();
    }

    /**
     * Sets the Flurry user id, builds error params keyed by the string resource's entry name, and
     * adds the MAC and the given region, which may be null.
     */
    private Map<String, String> buildFlurryParams(String region, int stringId) {
        FlurryAgent.setUserId(PushPrefs.getUsername(getApplicationContext()));
        Map<String, String> params = AnalyticsParams.buildErrorParams(getApplicationContext(), getResources().getResourceEntryName(stringId));
        params.put("MAC", macAddress);
        params.put("pairRegion", region);
        return params;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_help).setVisible(false);
        return success;
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tied to this activity and removes both delayed runnables, so no retry
        // or response handler runs after destroy.
        super.onDestroy();
        callTracker.cancelRequests(this);
        cancelRetry();
        if (pendingWifiCheck != null) {
            handler.removeCallbacks(pendingWifiCheck);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
