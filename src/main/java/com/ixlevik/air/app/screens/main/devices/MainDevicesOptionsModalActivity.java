/*
 * Shows a modal of options for one device, taken from the "extra_device" intent extra, and acts on
 * the chosen option. It can open screens to edit details, thresholds, alerts, sharing, transfer or
 * Wi-Fi reconnect, switch the sensor data view, or let a non-owner unshare the device. Which
 * buttons show, and their labels, depend on whether the stored username owns the device and on the
 * session user's role. Requests go through the app's AuthSessionManager, and every reply comes
 * back through onResponseError, which picks one handler per endpoint. Results from the screens it
 * opens are passed back to the caller in resultIntent, which carries the same device.
 */
package com.ixlevik.air.app.screens.main.devices;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseModalActivity;
import com.ixlevik.air.app.screens.device.DeviceAdjustThresholdsActivity;
import com.ixlevik.air.app.screens.device.DeviceAlertsActivity;
import com.ixlevik.air.app.screens.device.DeviceEditDetailsActivity;
import com.ixlevik.air.app.screens.device.DeviceShareActivityKotlin;
import com.ixlevik.air.ui.main.devices.NewDeviceTransferActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceStartActivity;
import com.ixlevik.air.network.ApiObject;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.util.UiUtils;
import app.transmit.WifiUtils;
import com.uhooair.biz.R;

public class MainDevicesOptionsModalActivity extends BaseModalActivity implements ApiRequest.ApiRequestListener, View.OnClickListener {

    private UhooApp app;
    private AuthSessionManager authManager;
    /**
     * Built once and given the device in onCreate; it goes back to the caller with the share
     * result code 14, the reconnect code 13 and whatever codes the sub-screens return.
     */
    private Intent resultIntent = new Intent();
    private Device device;
    /**
     * Each request field holds the latest request of its kind, so a repeated action can cancel the
     * previous one before sending a new one.
     */
    private ApiRequest settingsRequest;
    private ApiRequest dataViewRequest;
    private ApiRequest deleteRequest;

    /**
     * SUCCESS has no break, so it runs on into the API_ERROR branch. A success stores any non-null
     * settings, and then both cases close the modal with RESULT_OK. Only a connection error keeps
     * the modal open and shows a snackbar.
     */
    private void handleSettingsResponse(ApiResponse<NewUserSettings> response) {
        showLoading(false);
        switch (response.status) {
            case SUCCESS:
                NewUserSettings settings = response.data;
                if (settings != null)
                    app.getSessionStore().updateUserSettings(settings);
            case API_ERROR:
                setResult(RESULT_OK);
                finish();
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(Snackbar.LENGTH_LONG, loadingView,
                        null);
                break;
        }
    }

    /**
     * A successful data-view change does not patch local state. It fetches the full settings
     * again, and handleSettingsResponse then stores them and closes the modal.
     */
    private void handleUserSetSettingsResponse(ApiResponse response) {
        showLoading(false);

        switch (response.status) {
            case SUCCESS:
                fetchUserSettings();
                break;
            case API_ERROR:
                showDialogWithResourcesCancelable(
                        false, true, null, response.message, null, R.string.ok, 0, null);
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(Snackbar.LENGTH_LONG, loadingView,
                        null);
                break;
        }
    }

    /**
     * Handles the unshare reply. The result 14 with the device is set before the dialog appears,
     * so it is already in place when the dialog's OK button calls finish.
     */
    private void handleShareResponse(ApiResponse response) {
        showLoading(false);

        switch (response.status) {
            case SUCCESS:
                setResult(14, resultIntent);
                showDialogWithResources(false,
                        null, response.message,
                        null,
                        R.string.ok, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                break;
            case API_ERROR:
                showDialogWithResourcesCancelable(
                        false, true, null, response.message, null, R.string.ok, 0, null);
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(Snackbar.LENGTH_LONG, loadingView,
                        null);
                break;
        }
    }

    /**
     * The device name is bolded before it goes into the HTML message. Only the positive button
     * starts the unshare, and cancel just closes the dialog.
     */
    private void showUnshareDialog() {
        String deviceName = UiUtils.bold(device.getDeviceName());
        showDialogWithResources(false,
                getString(R.string.device_share_unshare_non_owner),
                UiUtils.fromHtml(getString(R.string.device_share_unshare_non_owner_msg, deviceName)),
                null,
                R.string.home_menu_delete_device, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteDevice();
                        }
                    }
                });
    }

    private void fetchUserSettings() {
        // When offline, it shows a snackbar and sends no request.
        if (isConnected()) {
            showLoading(true);
            // A settings request that is still live is cancelled before the field is replaced, so
            // the old one is not left running beside the new one.
            if (settingsRequest != null && !settingsRequest.isCanceled())
                settingsRequest.cancel();
            settingsRequest = ApiRequests.userSettings(this,
                    this);
            authManager.dispatchRequest(settingsRequest);
        } else {
            showSnackbar(Snackbar.LENGTH_LONG, loadingView, null);
        }
    }

    private void setDataView(NewUserSettings.DataView dataViewType) {
        if (isConnected()) {
            // Clears any earlier offline snackbar before loading starts.
            dismissSnackbar();
            showLoading(true);
            if (dataViewRequest != null && !dataViewRequest.isCanceled())
                dataViewRequest.cancel();
            // Sends the key "dataview" with the enum's code; the reply is routed as
            // USER_SET_SETTINGS.
            dataViewRequest = ApiRequests.setUserSettings("dataview", dataViewType.code, this, this);
            authManager.dispatchRequest(dataViewRequest);
        } else {
            showSnackbar(Snackbar.LENGTH_LONG, loadingView, null);
        }
    }

    private void deleteDevice() {
        if (isConnected()) {
            showLoading(true);
            if (deleteRequest != null && !deleteRequest.isCanceled())
                deleteRequest.cancel();
            // The unshare request is built from the session user's role, the stored username and
            // the device serial number.
            deleteRequest = ApiRequests.unshareDeviceByRole(app.getSessionStore().getUser().getUserRole(),
                    PushPrefs.getUsername(getApplicationContext()), device.getSerialNumber(), this, this);
            authManager.dispatchRequest(deleteRequest);
        } else {
            showSnackbar(Snackbar.LENGTH_LONG, loadingView, null);
        }
    }

    private void openThresholds() {
        //open adjust thresholds
        Intent i = new Intent(getApplicationContext(), DeviceAdjustThresholdsActivity.class);
        i.putExtra("extra_device", device);
        // Request code 101 is shared by thresholds, edit details, share and transfer, and
        // onActivityResult treats all of them the same way.
        startActivityForResult(i, 101);
    }

    private void openAlerts() {
        Intent intent = new Intent(getApplicationContext(), DeviceAlertsActivity.class);
        intent.putExtra("extra_device", device);
        // Request code 0 falls to the default branch of onActivityResult, so returning from alerts
        // leaves the modal open.
        startActivityForResult(intent, 0);
    }

    private void openEditDetails() {
        //open edit details activity
        Intent i = new Intent(getApplicationContext(), DeviceEditDetailsActivity.class);
        i.putExtra("extra_device", device);
        startActivityForResult(i, 101);
    }

    private void openShare() {
        Intent i = new Intent(getApplicationContext(), DeviceShareActivityKotlin.class);
        i.putExtra("extra_device", device);
        startActivityForResult(i, 101);
    }

    private void openTransfer() {
        Intent i = new Intent(getApplicationContext(), NewDeviceTransferActivity.class);
        i.putExtra("extra_device", device);
        startActivityForResult(i, 101);
    }

    private void showLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // While loading, the modal cannot be dismissed, so a pending request is not cut off by the
        // user.
        setCancelable(!isLoading);
    }

    private void setupViews() {
        // For an owner, alerts, share and transfer are hidden, and a USER-role owner sees
        // view-only labels. For a non-owner, the labels are always view-only, the share button
        // becomes an unshare button, and alerts and transfer are hidden. Reconnect is never hidden
        // here.
        if (device == null || device.isOwner(PushPrefs.getUsername(getApplicationContext()))) {
            //check role of current user
            if (getUhooApp().getSessionStore().getUser().getUserRole() == User.UserRole.USER) {
                //if user rename buttons
                ((TextView) findViewById(R.id.btn_edit_device)).setText(R.string.home_menu_view_device_details);
                ((TextView) findViewById(R.id.btn_thresholds)).setText(R.string.home_menu_view_thresholds);
            }
            findViewById(R.id.btn_alerts).setVisibility(View.GONE);
            findViewById(R.id.divider_alerts).setVisibility(View.GONE);

            findViewById(R.id.btn_share).setVisibility(View.GONE);
            findViewById(R.id.divider_share).setVisibility(View.GONE);

            findViewById(R.id.btn_transfer).setVisibility(View.GONE);
            findViewById(R.id.divider_transfer).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.btn_edit_device)).setText(R.string.home_menu_view_device_details);
            ((TextView) findViewById(R.id.btn_thresholds)).setText(R.string.home_menu_view_thresholds);
            ((TextView) findViewById(R.id.btn_share)).setText(R.string.home_menu_delete_device);
            ((TextView) findViewById(R.id.btn_share)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_device_unshare, 0);

            findViewById(R.id.btn_alerts).setVisibility(View.GONE);
            findViewById(R.id.divider_alerts).setVisibility(View.GONE);

            findViewById(R.id.btn_transfer).setVisibility(View.GONE);
            findViewById(R.id.divider_transfer).setVisibility(View.GONE);
        }
        // The sensor-view button offers the other mode. If the current type is BAR, it shows the
        // grid label with the tile icon, and a click asks for TILE; any other type offers BAR. The
        // click reads the settings object's type at the time of the click.
        final NewUserSettings userSettings = app.getSessionStore().getUserSettings();
        ((TextView) findViewById(R.id.btn_sensor_view)).setText(userSettings.getDataViewType() == NewUserSettings.DataView.BAR ? R.string.home_menu_switch_grid : R.string.home_menu_switch_default);
        ((TextView) findViewById(R.id.btn_sensor_view)).setCompoundDrawablesWithIntrinsicBounds(0, 0, userSettings.getDataViewType() == NewUserSettings.DataView.BAR ? R.drawable.ic_device_sensor_tile : R.drawable.ic_device_sensor_bar, 0);
        findViewById(R.id.btn_sensor_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataView(userSettings.getDataViewType() == NewUserSettings.DataView.BAR ? NewUserSettings.DataView.TILE : NewUserSettings.DataView.BAR);
            }
        });
    }

    //region life cycle


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        observeConnectivity();

        device = (Device) getIntent().getSerializableExtra("extra_device");

        // Without a device, the activity finishes before app and authManager are set, which is why
        // onDestroy checks authManager for null.
        if (device == null) {
            finish();
            return;
        }

        app = getUhooApp();
        authManager = app.getDataComponent();
        resultIntent.putExtra("extra_device", device);
        setupViews();
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        View.inflate(new ContextThemeWrapper(getBaseContext(), R.style.uHoo_Theme), R.layout.modal_main_devices_options, contentView);
        findViewById(R.id.btn_edit_device).setOnClickListener(this);
        findViewById(R.id.btn_thresholds).setOnClickListener(this);
        findViewById(R.id.btn_alerts).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_transfer).setOnClickListener(this);
        findViewById(R.id.btn_reconnect).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The check action is disabled and its icon made invisible. mutate() keeps the alpha
        // change off other users of the same drawable.
        menu.findItem(R.id.action_check).setEnabled(false);
        menu.findItem(R.id.action_check).getIcon().mutate().setAlpha(0);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request this listener still has pending, so none reply to a destroyed
        // activity.
        if (authManager != null)
            authManager.cancelRequests(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub-screen leaves the modal open.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // Passes the sub-screen's code on, but the break then runs into the Wi-Fi restore
            // below. There, RESULT_OK is replaced by 13: edit details returning RESULT_OK reaches
            // the caller as 13. Any other code that is not cancel is passed on unchanged.
            case 101:
                setResult(resultCode, resultIntent);
                finish();
                break;
            // For reconnect, Wi-Fi is restored, RESULT_OK becomes result 13, and the modal
            // finishes.
            case 102:
                break;
            // Unknown request codes, such as 0 from alerts, return without restoring Wi-Fi or
            // finishing.
            default:
                return;
        }
        WifiUtils.restoreWifi(getApplicationContext());
        if (resultCode == RESULT_OK) {
            setResult(13, resultIntent);
        }
        finish();
    }
    //endregion

    //region listeners

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit_device:
                openEditDetails();
                break;
            case R.id.btn_alerts:
                openAlerts();
                break;
            case R.id.btn_thresholds:
                openThresholds();
                break;
            case R.id.btn_share:
                // Ownership is checked again on click, so for a non-owner this button unshares
                // instead of opening the share screen.
                if (device.isOwner(PushPrefs.getUsername(getApplicationContext()))) {
                    openShare();
                } else {
                    showUnshareDialog();
                }
                break;
            case R.id.btn_transfer:
                openTransfer();
                break;
            case R.id.btn_reconnect:
                openReconnectDevice();
                break;
        }
    }

    public void openReconnectDevice() {
        Intent intent = new Intent(getApplicationContext(), NewDeviceStartActivity.class);
        // Starts the new-device flow in its connect-to-new-Wi-Fi mode, passing the device name;
        // its result comes back as 102.
        intent.putExtra("extra_connect_new_wifi", true);
        intent.putExtra("extra_device_name", device.getDeviceName());
        startActivityForResult(intent, 102);
    }

    @Override
    public void onResponseError(int code, boolean hasNetwork, int status, String message) {
        // The code is the ordinal of an Endpoint, and a value outside the enum throws. Endpoints
        // not listed here are ignored.
        final ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[code];
        switch (endpoint) {
            case USER_SETTINGS:
                // Every reply, including ones the handlers treat as SUCCESS, is parsed from
                // hasNetwork, status and message, and the parsed status picks the handler branch.
                handleSettingsResponse(ApiRequests.parseObjectResponse(hasNetwork, status, message, NewUserSettings.class));
                break;
            case USER_SET_SETTINGS:
                handleUserSetSettingsResponse(ApiRequests.parseObjectResponse(hasNetwork, status, message, ApiObject.class));
                break;
            case SHARE_UNSHARE_DEVICE:
                handleShareResponse(ApiRequests.parseObjectResponse(hasNetwork, status, message, ApiObject.class));
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int code) {
        // An unauthorized token closes the modal through finishWithResult.
        finishWithResult();
    }

    //endregion
}
