/*
 * Shows a screen where the user picks a data-view tab and a unit for each sensor, loads the
 * current settings from the server and saves each change as a single setting. onResume,
 * connectivity changes and a dismissed retry snackbar start a settings load. Its response updates
 * the session store and sets hasError, which stops further automatic loads and makes tab selection
 * send saves. A unit is chosen in a modal picker whose request code carries the sensor type; the
 * choice is shown at once and sent as a save. A successful save clears hasError, so settings are
 * reloaded, and refreshUi redraws tabs and units from the session store.
 */
package com.ixlevik.air.app.screens.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.screens.base.modal.ModalPickerActivity;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.util.ArrayList;

public class MenuAppearanceActivity extends BaseActivity implements ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener {

    /**
     * Sensor types with a row on this screen; each needs a view whose id is named "view_sensor_"
     * plus the type's code.
     */
    private static final Sensor.Type[] sensorTypes = NewSensorData.SENSOR_TYPES;

    private UhooApp app;
    private AuthSessionManager apiClient;
    private ViewGroup sensorsContainer;
    private TabLayout screenViewTabs;
    private View loadingView;

    // api calls
    private ApiRequest settingsCall;
    /**
     * One request is kept per kind so that a new dispatch can cancel the one still pending.
     */
    private ApiRequest dataViewCall;
    private ApiRequest sensorUnitCall;

    /**
     * Set after a successful save so later settings loads show the loading view.
     */
    private boolean changesSaved;
    /**
     * Set true once a settings response succeeds or returns an API error. While true, automatic
     * loads are skipped and tab selections are sent as data-view saves.
     */
    private boolean hasError;

    /**
     * Styles the selected and unselected tab text. While hasError is false, as during setup,
     * selecting a tab only restyles it and sends nothing.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextViewCompat.setTextAppearance(((TextView) tab.getCustomView()), R.style.Appearance_ScreenView_Sel);
            if (hasError) {
                // The tab's tag is the DataView it was created for in setupViews.
                requestDataView(((NewUserSettings.DataView) tab.getTag()));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextViewCompat.setTextAppearance(((TextView) tab.getCustomView()), R.style.Appearance_ScreenView);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // do nothing
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();
        setContentView(R.layout.activity_menu_appearance);

        app = getUhooApp();
        apiClient = app.getDataComponent();
        setupToolbar();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests this activity dispatched as listener.
        apiClient.cancelRequests(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem m) {
        switch (m.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(m);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissSnackbar();
        // Only the first resume, or one after a save, fetches settings; once hasError is set, a
        // resume just dismisses the snackbar.
        loadSettingsIfNoError();
    }

    private void loadSettingsIfNoError() {
        if (!hasError) {
            requestSettings();
        }
    }

    private void setupToolbar() {
        setSupportActionBar(((Toolbar) findViewById(R.id.toolbar)));
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(R.string.appearance);
    }

    private void setupViews() {
        loadingView = findViewById(R.id.load_main);
        sensorsContainer = (ViewGroup) findViewById(R.id.view_sensors);

        // screen view tabs
        screenViewTabs = (TabLayout) findViewById(R.id.tab_screen_view);
        screenViewTabs.addOnTabSelectedListener(tabSelectedListener);
        // Tabs are added in enum order, so a tab's position equals its DataView ordinal; refreshUi
        // depends on this when it calls getTabAt.
        for (NewUserSettings.DataView dataView : NewUserSettings.DataView.values()) {
            TextView tabView = (TextView) getLayoutInflater().inflate(R.layout.item_appearance_screen_view_tab, null);
            tabView.setText(dataView.nameRes);
            screenViewTabs.addTab(screenViewTabs.newTab().setCustomView(tabView).setTag(dataView));
        }

        // populating sensors units
        populateSensorRows();
        ((TextView) findViewById(R.id.lbl_sensor_units)).setText(getString(R.string.sensor_units).toUpperCase());

        // Runs before hasError is set, so selecting the stored tab here sends no save.
        refreshUi();
    }

    private void populateSensorRows() {
        for (final Sensor.Type sensorType : sensorTypes) {
            // The row is found by resource name at runtime; for a code "x" the id is
            // view_sensor_x.
            View sensorBase = findViewById(getResources().getIdentifier("view_sensor_" + sensorType.getCode(), "id", getPackageName()));
            ((ImageView) sensorBase.findViewById(R.id.img_icon)).setImageResource(sensorType.getIconRes(getApplicationContext()));
            ((TextView) sensorBase.findViewById(R.id.txt_sensor)).setText(sensorType.getNameRes(getApplicationContext()));
            ((TextView) sensorBase.findViewById(R.id.txt_unit)).setText("");

            // Humidity and dust rows offer no unit choice: they take no clicks, and the chevron is
            // made invisible rather than gone so the row layout keeps its space.
            switch (sensorType) {
                case HUMIDITY:
                case DUST:
                    sensorBase.setClickable(false);
                    sensorBase.findViewById(R.id.img_chevron).setVisibility(View.INVISIBLE);
                    break;
                default:
                    sensorBase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUnitPicker(sensorType);
                        }
                    });
                    break;
            }

            // hide divider of last item
            if (sensorsContainer.indexOfChild(sensorBase) == sensorsContainer.getChildCount() - 1) {
                sensorBase.findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the settings load; the loading view is hidden whatever the outcome.
     */
    private void handleSettingsResponse(ApiResponse<NewUserSettings> response) {
        loadingView.setVisibility(View.GONE);
        switch (response.status) {
            case SUCCESS: {
                NewUserSettings settings = response.data;
                if (settings != null) {
                    app.getSessionStore().updateUserSettings(settings);
                }
            }
            // falls through
            case API_ERROR:
                // Both success and API error end automatic loading. Because the flag is set first,
                // the following call never sends a request.
                hasError = true;
                loadSettingsIfNoError();
                break;
            case CONNECTION_ERROR:
                // Passing this as the listener makes a dismissed snackbar call onSnackbarDismissed, which
                // retries the settings load.
                showSnackbarAlways(0, loadingView, this);
                break;
            default:
                break;
        }
        refreshUi();
    }

    private void handlePickerResult(Sensor.Type sensorType, Intent data) {
        // Position 0 means the default unit and 1 the option unit, matching the order
        // openUnitPicker built. A missing extra gives -1, which is ignored.
        int index = data.getIntExtra("result_selected_item", -1);

        if (index == 0 || index == 1) {
            NewUserSettings.SettingsItem settingsItem = NewUserSettings.getSettingsItem(sensorType);
            String unitCode = (index == 0) ? settingsItem.defaultCode : settingsItem.optionCode;
            // The comparison ignores case, and nothing is sent when the chosen code already
            // matches the stored value.
            if (!app.getSessionStore().getUserSettings().getValueFor(sensorType).equalsIgnoreCase(unitCode)) {
                // The new unit is shown before the server confirms it; a failed save calls
                // refreshUi, which puts back the stored unit.
                View sensorBase = findViewById(getResources().getIdentifier("view_sensor_" + sensorType.getCode(), "id", getPackageName()));
                ((TextView) sensorBase.findViewById(R.id.txt_unit)).setText(
                        (index == 0) ? NewUserSettings.getSettingsItem(sensorType).defaultUnit : NewUserSettings.getSettingsItem(sensorType).optionUnit);
                saveSensorUnit(sensorType, unitCode);
            }
        }
    }

    /**
     * Handles a data-view or unit save. Each failure redraws from the session store so the
     * optimistic change is undone.
     */
    private void handleSaveResponse(ApiResponse response) {
        loadingView.setVisibility(View.GONE);
        switch (response.status) {
            case CONNECTION_ERROR:
                // No listener is passed here, so dismissing this snackbar does not retry the save.
                showSnackbarAlways(0, loadingView, null);
                refreshUi();
                break;
            case API_ERROR:
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                refreshUi();
                break;
            case SUCCESS:
                // Tells the calling screen that settings changed.
                setResult(RESULT_OK);
                onSaveSucceeded();
                break;
            default:
                break;
        }
    }

    private void openUnitPicker(Sensor.Type type) {
        ArrayList<CharSequence> units = new ArrayList<>();
        // Temperature labels come from string resources; other sensors use the unit labels of
        // their settings item.
        if (type == Sensor.Type.TEMP) {
            units.add(getString(R.string.sensor_temp_unit_celsius));
            units.add(getString(R.string.sensor_temp_unit_fahrenheit));
        } else {
            NewUserSettings.SettingsItem settings = NewUserSettings.getSettingsItem(type);
            units.add(settings.defaultUnit);
            units.add(settings.optionUnit);
        }
        Intent i = new Intent(getApplicationContext(), ModalPickerActivity.class);
        i.putExtra("extra_title", getString(type.getNameRes(getApplicationContext())));
        i.putExtra("extra_items", units);
        // Preselects position 0 when the stored value is the default type, otherwise position 1.
        i.putExtra("extra_selected_item_position", app.getSessionStore().getUserSettings().isDefaultType(type) ? 0 : 1);
        // request code encodes the sensor type
        startActivityForResult(i, type.ordinal() + 1000);
    }

    private void onSaveSucceeded() {
        // Clearing the flag lets the next call reload settings from the server, since the save
        // changed them.
        hasError = false;
        changesSaved = true;
        loadSettingsIfNoError();
    }

    private void requestSettings() {
        if (isConnected()) {
            if (changesSaved) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // A still-pending earlier load is cancelled, so only the newest response can be
            // expected.
            if (settingsCall != null && !settingsCall.isCanceled()) {
                settingsCall.cancel();
            }

            settingsCall = ApiRequests.userSettings(this, this);
            // The client is reset before each settings load, but not before saves.
            apiClient.reset();
            apiClient.dispatchRequest(settingsCall);
        } else {
            refreshUi();
            showSnackbar(0, loadingView, null);
        }
    }

    private void requestDataView(NewUserSettings.DataView dataView) {
        if (isConnected()) {
            dismissSnackbar();
            loadingView.setVisibility(View.VISIBLE);
            if (dataViewCall != null && !dataViewCall.isCanceled()) {
                dataViewCall.cancel();
            }
            // Sends the setting under the key "dataview" with the tab's code.
            dataViewCall = ApiRequests.setUserSettings("dataview", dataView.code, this, this);
            apiClient.dispatchRequest(dataViewCall);
        } else {
            refreshUi();
            showSnackbar(0, loadingView, null);
        }
    }

    private void saveSensorUnit(Sensor.Type sensorType, String unitCode) {
        if (isConnected()) {
            dismissSnackbar();
            loadingView.setVisibility(View.VISIBLE);
            if (sensorUnitCall != null && !sensorUnitCall.isCanceled()) {
                sensorUnitCall.cancel();
            }
            // The setting key comes from the sensor's settings item, for example its settingsCode
            // with the chosen defaultCode or optionCode.
            sensorUnitCall = ApiRequests.setUserSettings(NewUserSettings.getSettingsItem(sensorType).settingsCode, unitCode, this, this);
            apiClient.dispatchRequest(sensorUnitCall);
        } else {
            refreshUi();
            showSnackbar(0, loadingView, null);
        }
    }

    private void refreshUi() {
        NewUserSettings settings = app.getSessionStore().getUserSettings();
        // Selecting the stored tab fires onTabSelected only if it differs from the current tab.
        // When hasError is already true, that selection also sends a data-view save.
        screenViewTabs.getTabAt(settings.getDataViewType().ordinal()).select();
        for (Sensor.Type sensorType : sensorTypes) {
            View sensorBase = findViewById(getResources().getIdentifier("view_sensor_" + sensorType.getCode(), "id", getPackageName()));
            ((TextView) sensorBase.findViewById(R.id.txt_unit)).setText(app.getSessionStore().getUserSettings().getUnit(sensorType));
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        super.onConnectivityChanged(isConnected);
        // Reloads while settings are not yet loaded. If still offline, requestSettings just
        // redraws and shows a snackbar.
        loadSettingsIfNoError();
    }

    @Override
    public void onResponseError(int code, boolean status, int responseCode, String message) {
        // Every response reaches this callback. The code is an Endpoint ordinal that picks the
        // handler, and the handler reads success or failure from the parsed status.
        switch (ApiRequests.Endpoint.values()[code]) {
            case USER_SETTINGS:
                handleSettingsResponse(ApiRequests.parseObjectResponse(status, responseCode, message, NewUserSettings.class));
                break;
            case USER_SET_SETTINGS:
                handleSaveResponse(ApiRequests.parseObjectResponse(status, responseCode, message, BaseModel.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int i) {
        // An unauthorized token ends this screen through finishWithResult.
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. Subtracting 1000 undoes the offset openUnitPicker added, so
        // request code 1003 maps to Sensor.Type.values()[3].
        if (resultCode == RESULT_OK) {
            handlePickerResult(Sensor.Type.values()[requestCode - 1000], data);
        }
    }

    @Override
    public void onSnackbarDismissed(int snackbarFrom) {
        // Called for the connection-error snackbar of a settings load, which passes this activity
        // as listener, so the load is retried unless settings were already loaded.
        loadSettingsIfNoError();
    }

}
