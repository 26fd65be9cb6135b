/*
 * Screen that shows a device's per-sensor thresholds and, when the signed-in user may edit the
 * device, lets them change, reset and save them. Loading is staged in refreshContent. It fetches
 * the device thresholds, then the default thresholds if editing is allowed, and only when the
 * needed data is present reveals the scroller and binds every editor. Each successful load calls
 * refreshContent again to move on. getChangedViews compares the editors with the loaded
 * thresholds, a confirmation dialog lists the differences, and the save posts a modified copy.
 * Editor values are copied into the stored thresholds only after the server reports success.
 */
package com.ixlevik.air.app.screens.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.ThresholdData;
import com.ixlevik.air.api.model.Thresholds;
import com.ixlevik.air.api.model.ThresholdsDefault;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.app.widget.EditThresholdsView;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceAdjustThresholdsActivity extends BaseActivity implements
        ApiRequest.ApiRequestListener,NetworkStateLiveData.TimeoutListener, DialogInterface.OnClickListener,
        EditThresholdsView.ThresholdsListener, View.OnClickListener {

    /**
     * Disabled until refreshContent has bound the loaded data; hidden for view-only users.
     */
    private Button saveButton;
    private Device device;
    private View loadingView;
    private AlertDialog errorDialog, saveChangesDialog, savedDialog;
    /**
     * Thresholds last loaded from, or accepted by, the server. Editors are compared against it to
     * find unsaved changes.
     */
    private Thresholds thresholds;
    /**
     * Fetched only for editable devices and required before any editor can be bound to defaults.
     */
    private ThresholdsDefault defaultThresholds;
    /**
     * Decided once in onCreate from the user and device. It controls the save button, the
     * reset-all button, the editor mode and the back-press prompt.
     */
    private boolean canEdit;
    private UhooApp app;
    private ApiRequest loadThresholdsRequest, loadDefaultRequest, saveRequest;
    /**
     * Carries the device extra back with result code 13 after a successful save.
     */
    private Intent resultIntent;
    private AuthSessionManager manager;
    /**
     * Fixed list of sensor types that decides which editors exist and the order in which changes
     * are checked.
     */
    private final static Sensor.Type[] sensorTypes = Thresholds.SENSOR_TYPES;
    /**
     * One editor per sensor type, filled once in setupViews and never replaced.
     */
    private final HashMap<Sensor.Type, EditThresholdsView> thresholdViews = new HashMap<>();


    /**
     * Example for an editable device on first resume. thresholds is null, so loadThresholds runs;
     * its success calls back here. defaults is null, so loadDefaultThresholds runs; its success
     * calls back again and the views are shown. For a view-only device the defaults step is
     * skipped. Once loaded, each call rebinds every editor from the stored thresholds.
     */
    private void refreshContent() {
        if (thresholds == null) {
            loadThresholds();
        } else {
            //edit button allowed, but no default values yet?
            if (canEdit && defaultThresholds == null) {
                loadDefaultThresholds();
            } else {
                findViewById(R.id.scroller).setVisibility(View.VISIBLE);
                refreshThresholdViews(false);
                saveButton.setEnabled(true);
            }
        }
    }

    private EditThresholdsView createThresholdView(Sensor.Type type, boolean editMode) {
        // The view id is looked up by name from the sensor code, so each sensor type needs a
        // matching view_sensor_<code> id in the layout. Otherwise findViewById returns null and
        // bindView throws a NullPointerException.
        int rsId = getResources().getIdentifier("view_sensor_" + type.getCode(), "id", getPackageName());
        EditThresholdsView bind = (EditThresholdsView)findViewById(rsId);
        bind.bindView(type, editMode, this);
        // Temperature, humidity and pressure get range drawables in the order green, yellow,
        // yellow; every other sensor gets yellow, green, red.
        switch(type) {
            case TEMP:
            case HUMIDITY:
            case PRESSURE:
                bind.getThresholdsRangeSeekBar().setRangeDrawables(
                        R.drawable.threshold_seekbar_range_green,
                        R.drawable.threshold_seekbar_range_yellow,
                        R.drawable.threshold_seekbar_range_yellow
                );
                break;

            default:
                bind.getThresholdsRangeSeekBar().setRangeDrawables(
                        R.drawable.threshold_seekbar_range_yellow,
                        R.drawable.threshold_seekbar_range_green,
                        R.drawable.threshold_seekbar_range_red
                );
                break;
        }
        return bind;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        saveButton = (Button) toolbar.findViewById(R.id.btn_toolbar_action);
        setSupportActionBar(toolbar);
        if (canEdit) {
            saveButton.setText(R.string.save);
            // Save starts off and is enabled by refreshContent once the editors are bound.
            saveButton.setEnabled(false);
            saveButton.setOnClickListener(this);
            getSupportActionBar().setTitle(R.string.home_menu_adjust_thresholds);
        } else {
            saveButton.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.home_menu_view_thresholds);
        }
    }

    private void setupViews() {
        loadingView = findViewById(R.id.load_main);
        //hide thresholds reset button if view only
        if (canEdit) {
            findViewById(R.id.btn_reset_all).setOnClickListener(this);
        } else {
            // View-only users cannot reset, so the reset-all button is hidden and never gets a
            // click listener.
            findViewById(R.id.btn_reset_all).setVisibility(View.GONE);
        }

        for (Sensor.Type type : sensorTypes) {
            thresholdViews.put(type, createThresholdView(type, canEdit));
        }

        //default state is to hide scrollerview untill thresholds are refreshed
        findViewById(R.id.scroller).setVisibility(View.INVISIBLE);
    }

    private void onSaveResult(ApiResponse response) {
        loadingView.setVisibility(View.GONE);
        switch(response.status) {
            case SUCCESS:
                // Result code 13 with the device extra tells the caller the thresholds changed.
                // applySavedThresholds then commits the editor values locally.
                setResult(13, resultIntent);
                applySavedThresholds();
                break;

            case API_ERROR:
                // A failed save leaves the editors as they are, so the user can retry.
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;

            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    private void onDefaultThresholdsResult(ApiResponse<ThresholdsDefault> response) {
        switch(response.status) {
            case SUCCESS:
                loadingView.setVisibility(View.GONE);
                if (response.data != null) {
                    // Defaults are kept both here and in the session store. The following
                    // refreshContent sees both data sets present and shows the screen.
                    defaultThresholds = response.data;
                    app.getSessionStore().setThresholdsDefault(defaultThresholds);

                    //update unit settings from the defaults' user settings
                    app.getSessionStore().updateUserSettings(defaultThresholds.getUserSettings());
                    refreshContent();
                    break;
                }
                //no data: fall through to the error dialog

            case API_ERROR:
                // Stored in errorDialog, the only dialog whose clicks this activity's onClick acts
                // on.
                errorDialog = showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;

            case CONNECTION_ERROR:
                // Passing this as listener means the snackbar's dismissal calls onSnackbarDismissed,
                // which retries through refreshContent.
                showSnackbarAlways(0, loadingView, this);
                break;
        }
    }

    /**
     * Mirrors onDefaultThresholdsResult. A success without data is treated as an error, and a
     * connection-error snackbar given this as listener reloads through refreshContent when
     * dismissed.
     */
    private void onThresholdsResult(ApiResponse<Thresholds> response) {
        switch(response.status) {
            case SUCCESS:
                loadingView.setVisibility(View.GONE);
                if (response.data != null) {
                    thresholds = response.data;
                    refreshContent();
                    break;
                }
                //no data: fall through to the error dialog

            case API_ERROR:
                errorDialog = showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;

            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, this);
                break;
        }
    }

    /**
     * Returns true only when at least one editor differs from the stored thresholds and the dialog
     * was shown; onBackPressed treats false as permission to go back. The changed list is captured
     * once, so Save posts exactly the changes the dialog listed.
     */
    private boolean showSaveChangesDialog(boolean finishAfter) {
        final List<EditThresholdsView> changed = getChangedViews();
        if (!changed.isEmpty()) {
            saveChangesDialog = showDialogWithResources(false, getString(R.string.save_thresholds),
                    getString(R.string.device_save_thresholds), buildChangesView(changed), R.string.save,
                    finishAfter ? R.string.close : R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                saveChanges(changed);
                            } else {
                                // Declining discards edits by rebinding every editor from the
                                // stored thresholds.
                                refreshThresholdViews(false);

                                // back pressed? close
                                if (finishAfter) {
                                    finish();
                                }
                            }
                        }
                    });
            return true;
        } else {
            return false;
        }
    }

    private void saveChanges(List<EditThresholdsView> changed) {
        // With nothing to save, the editors are rebound from the stored thresholds and no request
        // is sent.
        if (changed != null && !changed.isEmpty()) {
            if (isConnected()) {
                loadingView.setVisibility(View.VISIBLE);
                if (saveRequest != null && !saveRequest.isCanceled()) {
                    saveRequest.cancel();
                }

                //copy existing data and post the copy with applied changes
                final Thresholds newThresholds = thresholds.deepCopy(false);
                for (EditThresholdsView v : changed) {
                    Sensor.Type type = v.getSensorType();
                    // Only min and max of changed sensors are written, and only to the copy. The
                    // stored thresholds stay untouched until onSaveResult reports success, so a
                    // failed save keeps the comparison base unchanged.
                    newThresholds.getDataFor(type).setMin(v.getThreshold(EditThresholdsView.ThresholdBound.MIN));
                    newThresholds.getDataFor(type).setMax(v.getThreshold(EditThresholdsView.ThresholdBound.MAX));
                }

                saveRequest = ApiRequests.editThresholds(device.getSerialNumber(), newThresholds, this, this, false);
                manager.dispatchRequest(saveRequest);

            } else {
                showSnackbar(0, loadingView, null);
            }

        } else {
            refreshThresholdViews(false);
        }
    }

    private void loadDefaultThresholds() {
        if (isConnected()) {
            loadingView.setVisibility(View.VISIBLE);
            if (loadDefaultRequest != null && !loadDefaultRequest.isCanceled()) {
                loadDefaultRequest.cancel();
            }

            loadDefaultRequest = ApiRequests.thresholdsDefault(this, this);
            manager.dispatchRequest(loadDefaultRequest);

        } else {
            showSnackbar(0, loadingView, this);
        }
    }

    private void loadThresholds() {
        if (isConnected()) {
            loadingView.setVisibility(View.VISIBLE);
            if (loadThresholdsRequest != null && !loadThresholdsRequest.isCanceled()) {
                loadThresholdsRequest.cancel();
            }

            loadThresholdsRequest = ApiRequests.thresholdsDevice(device.getSerialNumber(), this, this);
            manager.dispatchRequest(loadThresholdsRequest);

        } else {
            showSnackbar(0, loadingView, this);
        }
    }

    /**
     * With usedefaults the range comes from the default set, so defaultThresholds must be loaded;
     * refreshThresholdViews and onResetRequested check this before calling. Otherwise
     * this.thresholds must be loaded.
     */
    private void bindThresholdView(boolean usedefaults, EditThresholdsView v, NewUserSettings settings) {
        final Sensor.Type type = v.getSensorType();
        final Thresholds thresholds = usedefaults ? defaultThresholds.getThresholds() : this.thresholds;
        final ThresholdData data = thresholds.getDataFor(type);
        v.configureRange(
                data.getMin(), data.getMax(), data.getAMin(), data.getAMax(),
                thresholds.getDecimalStep(type)
        );

        //update unit(°F, °C)
        ((TextView)thresholdViews.get(type).findViewById(R.id.txt_measurement)).setText(settings.getUnit(type));
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        refreshContent();
    }

    /**
     * Editors flagged as saved are skipped. For the rest, each bound is compared with the stored
     * value at the bound's ordinal, so ThresholdBound order must match getValueAt's index order.
     * Example: stored min 20 and max 80, editor min 22, so min differs and the editor is listed.
     */
    public List<EditThresholdsView> getChangedViews() {
        List<EditThresholdsView> list = new ArrayList<>();
        if (thresholds != null) {
            for (Sensor.Type type : sensorTypes) {
                EditThresholdsView editor = thresholdViews.get(type);
                if (!editor.isSaved()) {

                    boolean changed = false;
                    for (EditThresholdsView.ThresholdBound b : EditThresholdsView.ThresholdBound.values()) {
                        // Exact float comparison, so any difference at all counts as a change.
                        if (editor.getThreshold(b) != thresholds.getDataFor(type).getValueAt(b.ordinal())) {
                            changed = true;
                            break;
                        }
                    }

                    if (changed) {
                        list.add(editor);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Each row shows old and new values only for bounds that differ, using ids built from the
     * bound name such as txt_min_old, txt_min_new and view_min_changes. Example: min goes from 20
     * to 22 with max unchanged, so the min texts are filled and view_max_changes is hidden.
     */
    public View buildChangesView(final List<EditThresholdsView> changed) {
        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_device_edit_thresholds_changes, null);

        if (!changed.isEmpty()) {
            ViewGroup list = (ViewGroup)root.findViewById(R.id.list_threshold_changes);
            NewUserSettings settings = app.getSessionStore().getUserSettings();
            String pkg = getPackageName();

            for (EditThresholdsView v : changed) {
                String unit = settings.getUnit(v.getSensorType());
                View item = inflater.inflate(R.layout.item_device_edit_thresholds_changes, null);
                ((TextView)item.findViewById(R.id.txt_sensor)).setText(getString(v.getSensorType().getNameRes(getApplicationContext())));
                ((TextView)item.findViewById(R.id.txt_sensor)).setCompoundDrawablesWithIntrinsicBounds(v.getSensorType().getIconRes(getApplicationContext()), 0, 0, 0);

                for (EditThresholdsView.ThresholdBound b : EditThresholdsView.ThresholdBound.values()) {
                    // The bound is mapped to the min or max prefix that every id lookup below
                    // depends on.
                    String t = b == EditThresholdsView.ThresholdBound.MIN ? "min" : "max";
                    float newValue = v.getThreshold(b);
                    float oldValue = thresholds.getDataFor(v.getSensorType()).getValueAt(b.ordinal());

                    if (oldValue != newValue) {
                        ((TextView)item.findViewById(getResources().getIdentifier("txt_" + t + "_old", "id", pkg)))
                                .setText(UiUtils.formatFloat(oldValue));
                        ((TextView)item.findViewById(getResources().getIdentifier("txt_" + t + "_new", "id", pkg)))
                                .setText(UiUtils.formatFloat(newValue));
                        ((TextView)item.findViewById(getResources().getIdentifier("txt_" + t + "_old_measurement", "id", pkg)))
                                .setText(unit);
                        ((TextView)item.findViewById(getResources().getIdentifier("txt_" + t + "_new_measurement", "id", pkg)))
                                .setText(unit);
                    } else {
                        item.findViewById(getResources().getIdentifier( "view_" + t + "_changes", "id", pkg)).setVisibility(View.GONE);
                    }
                }
                list.addView(item);
            }
        }
        return root;
    }

    /**
     * Copies every editor's min and max into the stored thresholds, not only the changed ones, and
     * marks each editor saved. It then rebinds the editors, closes the save dialog if one was
     * created and shows a confirmation.
     */
    public void applySavedThresholds() {
        for(Sensor.Type type : sensorTypes) {

            //apply changes, set saved
            EditThresholdsView v = thresholdViews.get(type);
            thresholds.getDataFor(type).setMin(v.getThreshold(EditThresholdsView.ThresholdBound.MIN));
            thresholds.getDataFor(type).setMax(v.getThreshold(EditThresholdsView.ThresholdBound.MAX));
            v.setSaved(true);
        }

        //refresh views
        refreshThresholdViews(false);

        if (saveChangesDialog != null) {
            saveChangesDialog.dismiss();
        }

        savedDialog = showDialogWithResources(false, null,
                getString(R.string.device_thresholds_updated), null, R.string.ok, 0, this);
    }

    @Override
    public void onResponseError(int requestCode, boolean error, int responseCode, String response) {
        // requestCode is used as the ordinal of the endpoint. Endpoints not listed are ignored.
        final ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[requestCode];
        switch (endpoint) {
            case THRESHOLDS_DEVICE:
                ApiResponse<Thresholds> thresholdsResponse =
                        ApiRequests.parseObjectResponse(error, responseCode, response, Thresholds.class);
                onThresholdsResult(thresholdsResponse);
                break;

            case THRESHOLDS_DEFAULT:
                ApiResponse<ThresholdsDefault> defaultThresholds =
                        ApiRequests.parseObjectResponse(error, responseCode, response, ThresholdsDefault.class);
                onDefaultThresholdsResult(defaultThresholds);
                break;

            case THRESHOLDS_DEVICE_EDIT:
                ApiResponse saveResponse =
                        ApiRequests.parseObjectResponse(error, responseCode, response, BaseModel.class);
                onSaveResult(saveResponse);
                break;
        }
    }

    /**
     * With allDefaults and no defaults loaded, this call only starts loading them and binds
     * nothing. Their arrival goes through refreshContent, which binds from the stored thresholds
     * rather than the defaults.
     */
    public void refreshThresholdViews(boolean allDefaults) {
        //resetting to defaults without default data loads them first
        if (allDefaults && defaultThresholds == null) {
            loadDefaultThresholds();

        } else {
            NewUserSettings settings = app.getSessionStore().getUserSettings();
            for (EditThresholdsView v : thresholdViews.values()) {
                bindThresholdView(allDefaults, v, settings);
            }
        }
    }

    @Override
    public void onRangeSelected(EditThresholdsView v) {
        // Selecting a range on any editor calls slideResetButton(false) on every editor, including
        // the selected one.
        for (Sensor.Type type : sensorTypes) {
            EditThresholdsView threshold = thresholdViews.get(type);
            threshold.slideResetButton(false);
        }
    }

    @Override
    public void onTokenUnauthorized(int requestCode) {
        finishWithResult();
    }

    /**
     * Back passes straight through for view-only users, before thresholds load, or when nothing
     * changed. Otherwise the save dialog opens with a Close button that finishes the screen.
     */
    @Override
    public void onBackPressed() {
        //prompt changes
        if (!canEdit || thresholds == null || !showSaveChangesDialog(true)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A positive click on errorDialog retries the staged load; any other button closes the
        // screen. Other dialogs are ignored here.
        if (dialog.equals(errorDialog)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                refreshContent();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();

        setContentView(R.layout.activity_device_adjust_thresholds);
        resultIntent = new Intent();
        app = getUhooApp();
        // manager is set before the device check, so onDestroy can call it even when the screen
        // finishes early.
        manager = app.getDataComponent();
        device = (Device) getIntent().getSerializableExtra("extra_device");

        if (device == null) {
            finish();
        } else {
            // The edit permission is fixed here, before the toolbar and editors are built in edit
            // or view mode.
            canEdit = DeviceEditDetailsActivity.canEditDevice(getUhooApp().getSessionStore().getUser(), device);
            resultIntent.putExtra("extra_device", device);
            setupToolbar();
            setupViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests registered with this listener are cancelled on teardown.
        manager.cancelRequests(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through onBackPressed, so it shows the same unsaved-changes
        // prompt.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissSnackbar();
        // Each resume runs the staged load, which rebinds the editors when data is already
        // present.
        refreshContent();
    }

    /**
     * When defaults are missing this only loads them. Otherwise the editor is rebound from the
     * default thresholds and its reset button is hidden.
     */
    @Override
    public void onResetRequested(EditThresholdsView v) {
        if (defaultThresholds == null) {
            loadDefaultThresholds();
        } else {
            bindThresholdView(true, v, app.getSessionStore().getUserSettings());
            v.slideResetButton(false);
        }
    }

    @Override
    public void onSnackbarDismissed(int event) {
        // Dismissal of the snackbars given this as listener retries the staged load.
        refreshContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_action:
                showSaveChangesDialog(false);
                break;

            case R.id.btn_reset_all:
                // Reset-all binds every editor to the defaults. If they are not loaded yet, it
                // only starts loading them.
                refreshThresholdViews(true);
                break;
        }
    }
}
