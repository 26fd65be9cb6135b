package com.ixlevik.air.app.screens.menu;

import app.transmit.Logger;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.LatestData;
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.api.model.NewSensorDeviceData;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.screens.base.modal.ModalDatePickerActivity;
import com.ixlevik.air.app.screens.base.modal.ModalPickerActivity;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.DateUtils;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for requesting a download of a device's sensor data for a date range.
 */
public class MenuDataDownloadActivity
        extends BaseActivity
    implements ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener,
        View.OnClickListener {

    /**
     * The constant order matters. The ordinal indexes dataTypeNames, and a picker position maps
     * back through values(), so the data_download_types array must list its entries in this same
     * order.
     */
    public enum SampleInterval {
        BY_HOUR,
        BY_MINUTE
    }

    /** The application instance */
    private UhooApp app;

    /** The API requests manager */
    private AuthSessionManager dataManager;

    /** Pending latest data request */
    private ApiRequest latestRequest;

    /** Pending device data request */
    private ApiRequest deviceDataRequest;

    /** Pending report download request */
    private ApiRequest downloadRequest;

    /** Queue of the running calls */
    private RequestQueue pendingRequest;

    /**
     * Starts as hourly. initViews shows dataTypeNames at this ordinal, so that array needs at
     * least one entry.
     */
    private SampleInterval selectedDataType = SampleInterval.BY_HOUR;

    /** Whether the latest devices have been fetched at least once */
    private boolean latestLoaded;
    /** Whether any sensor data has been fetched at least once */
    private boolean sensorDataLoaded;

    /**
     * Stays null until a device list arrives. updateDevices then picks the first device unless one
     * was already chosen.
     */
    private Device selectedDevice;

    private final List<Device> devices = new ArrayList<>();

    private final ArrayList<String> deviceNames = new ArrayList<>();

    private final ArrayList<String> dataTypeNames = new ArrayList<>();

    /**
     * Holds the latest sensor data date per device, which is the upper bound of any download
     * range. A missing entry means the date has not been fetched yet. Lookups rely on Device
     * equals and hashCode.
     */
    private final HashMap<Device, Calendar> downloadDatesByDevice = new HashMap<>();

    /* UI components */
    private View loadingView, sendButton;
    private TextView deviceView, dataTypeView, startDateView, endDateView, emailView;

    /**
     * Loads whatever is still missing: the latest device data first,
     * then the sensor data dates of the selected device.
     */
    private void loadNextStep() {
        // The steps run strictly in order, because the date lookup needs a selected device and one
        // only exists once the device list is loaded.
        if (!latestLoaded) {
            fetchLatestData();
        } else if (!sensorDataLoaded) {
            // This fetches only when the selected device has no stored date. Otherwise it refills
            // the date fields.
            updateDateFields();
        }
    }

    //region Screen.SETUP

    /**
     * Initializes and binds an input field, and also sets the label text, if given.
     *
     * @param root the input view, e.g. <code>R.id.view_email</code>
     * @param label the string to set as label, or null
     * @return the input TextView that was bound
     */
    public static TextView bindInputField(View root, String label) {
        if (label != null) {
            ((TextView) root.findViewById(R.id.txt_label)).setText(label.toUpperCase());
        }
        final TextView input = (TextView) root.findViewById(R.id.txt_value);
        // The hint is cleared so that an empty field shows no placeholder.
        input.setHint("");
        return input;
    }

    /**
     * Setup the toolbar and toolbar actions
     */
    private void setupToolbar() {

        // Set an ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.data_download);
    }

    /**
     * Setup the main views
     */
    private void initViews() {

        loadingView = findViewById(R.id.load_main);
        sendButton = findViewById(R.id.btn_send);

        emailView = bindInputField(findViewById(R.id.view_email), getString(R.string.email));
        emailView.setText(PushPrefs.getUsername(getApplicationContext()));

        dataTypeNames.addAll(Arrays.asList(getResources().getStringArray(R.array.data_download_types)));

        // device
        InputLayout deviceParent = (InputLayout) findViewById(R.id.view_device);
        deviceView = deviceParent.setupClickableInput(getString(R.string.device), -1, this);

        //data type
        InputLayout typeParent = (InputLayout) findViewById(R.id.view_data_type);
        dataTypeView = typeParent.setupClickableInput(getString(R.string.data_type), -1, this);

        //start date
        InputLayout startDateParent = (InputLayout) findViewById(R.id.view_date_start);
        startDateView = startDateParent.setupClickableInput(getString(R.string.target_date), -1, this);

        InputLayout endDateParent = (InputLayout) findViewById(R.id.view_date_end);
        endDateView = endDateParent.setupClickableInput("", -1, this);

        // The picker position and the enum ordinal share one index space.
        dataTypeView.setText(dataTypeNames.get(selectedDataType.ordinal()));

        // click handler
        sendButton.setOnClickListener(this);
        // The button stays disabled until a device and both dates are set, as checked in
        // updateSendButton.
        sendButton.setEnabled(false);
    }

    //endregion

    //region Events.DISPATCHER

    /**
     * Handle sending the report
     */
    private void onSendClicked() {

        // Only the end date is checked here. An empty end date is what onDateResult leaves after
        // an out-of-range start pick.
        if (selectedDevice != null && !endDateView.getText().toString().isEmpty()) {
            startDownload();
        } else {
            // The button stays disabled until a new date pick re-enables it through
            // updateSendButton.
            sendButton.setEnabled(false);
            endDateView.setError(getString(R.string.invalid_end_date));
        }
    }

    /**
     * Handles a download response
     * @param response the API response
     */
    private void handleDownloadResult(final ApiResponse<BaseModel> response) {

        loadingView.setVisibility(View.GONE);

        switch (response.status) {
            case SUCCESS:
                showDialogWithResources(false, null, response.message, null, R.string.ok, 0, null);
                break;
            case API_ERROR:
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;
            case CONNECTION_ERROR:
                // Retry code 0 with no listener means a failed download is not retried on
                // dismissal.
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    /**
     * Handle a sensor data result of a device.
     *
     * @param response the response holding the sensor data
     */
    private void handleSensorDataResult(final Device device, ApiResponse<NewSensorDeviceData> response) {

        // This stays null on API_ERROR, so the device falls back to today's date below.
        Calendar sensorDate = null;

        switch (response.status) {
            case SUCCESS:
                sensorDate = response.data.getCalendarDate();
                break;
            case API_ERROR:
                break;
            case CONNECTION_ERROR:
                // Retry code 201 makes onSnackbarDismissed re-run updateDateFields. No date is stored, so
                // the fetch is repeated.
                showSnackbarAlways(201, loadingView, this);
                return;
            default:
                return;
        }

        loadingView.setVisibility(View.GONE);
        sensorDataLoaded = true;

        // The first result for a device wins. A later response never overwrites a stored date, so
        // the date fields are only reset once per device.
        if (downloadDatesByDevice.get(device) == null) {
            if (sensorDate == null) {
                // With no known data date, today becomes the upper bound, so a range can still be
                // picked.
                sensorDate = Calendar.getInstance();
            }
            downloadDatesByDevice.put(device, sensorDate);
            updateDateFields();
        }
    }

    /**
     * Handle a latest data result.
     *
     * @param response the response holding the latest data
     */
    private void handleLatestResult(ApiResponse<LatestData> response) {

        switch (response.status) {
            case SUCCESS:
            // An API error is handled like success so that the list counts as loaded.
            // response.data may be null in that case.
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

                // Null lists go to the session store as they are. updateDevices ignores a null
                // list, so the screen keeps what it had.
                app.getSessionStore().updateDevices(newDevices);
                app.getSessionStore().updateSensorData(newData);

                updateDevices(app.getSessionStore().getDevices());

                // Moves on to the sensor date fetch now that a selected device can exist.
                loadNextStep();

                // The placeholder replaces the device name when the account has no devices.
                if (devices.isEmpty()) {
                    deviceView.setText(R.string.main_summary_no_uhoo);
                }
                break;
            case CONNECTION_ERROR:
                // Retry code 0 routes back to loadNextStep through onSnackbarDismissed.
                showSnackbarAlways(0, loadingView, this);
                break;
        }
    }

    /**
     * Handles when the data type is chosen
     *
     * @param data the intent that holds the result
     */
    private void onDataTypeResult(Intent data) {

        final int position = data.getIntExtra("result_selected_item", -1);
        // -1 means nothing was chosen. Positions beyond the enum are ignored.
        if (position != -1 && position < SampleInterval.values().length) {
            selectedDataType = SampleInterval.values()[position];
            dataTypeView.setText(dataTypeNames.get(position));
            // Changing the sampling interval resets both dates to the device defaults.
            updateDateFields();
            updateSendButton();
        }
    }

    /**
     * Handles a picked date, and clears the end date if the span is no longer valid
     *
     * @param data the intent that holds the result
     */
    private void onDateResult(Intent data, TextView dateView) {

        final Calendar pickedDate = (Calendar) data.getSerializableExtra("result_selected_date");

        dateView.setText(DateUtils.formatDateWithFallback(getApplicationContext(), pickedDate, "MMM dd, yyyy", true));
        dateView.setError(null);

        // Only a new start date can push the existing end date out of range. End dates are already
        // bounded by the picker limits set in showDatePicker.
        if (dateView == startDateView) {
            Calendar reference = downloadDatesByDevice.get(selectedDevice);

            Calendar startDate = DateUtils.parseDateLocalized(getApplicationContext(), startDateView.getText().toString(), "MMM dd, yyyy", true);
            Calendar endDate = DateUtils.parseDateLocalized(getApplicationContext(), endDateView.getText().toString(), "MMM dd, yyyy", true);

            if (endDate != null) {
                Calendar startDateMin = (Calendar) startDate.clone();
                startDateMin.add(Calendar.DAY_OF_MONTH, 0);
                Calendar startDateMax = (Calendar) startDate.clone();
                // The end date must lie within start to start + 30 days, capped at the device's
                // latest data date. For example, a start of Mar 1 with data up to Mar 20 allows
                // Mar 1 to Mar 20; with data up to May 1 it allows Mar 1 to Mar 31.
                startDateMax.add(Calendar.DAY_OF_MONTH, 30);

                if (startDateMax.after(reference)) {
                    startDateMax = (Calendar) reference.clone();
                }

                // An out-of-range end date is cleared, which also disables the send button below.
                if (endDate.compareTo(startDateMin) < 0 || endDate.compareTo(startDateMax) > 0) {
                    endDateView.setText("");
                    endDateView.setError(getString(R.string.menu_data_download_max_span));
                    Logger.showMessage(getApplicationContext(), Logger.LogLevel.ERROR, this, getString(R.string.menu_data_download_max_span), Toast.LENGTH_LONG);
                }
            }
        }
        updateSendButton();
    }

    /**
     * Handles when the device is selected and the confirm button pressed
     *
     * @param data the intent that holds the result
     */
    private void onDeviceResult(Intent data) {

        final int position = data.getIntExtra("result_selected_item", -1);
        // The position indexes devices, which shares its order with deviceNames shown in the
        // picker.
        if (position != -1 && position < devices.size()) {
            selectedDevice = devices.get(position);
            deviceView.setText(selectedDevice.getDeviceName());
            // Resets the dates to the new device's defaults, fetching its latest data date first
            // if it is unknown.
            updateDateFields();
        }
    }

    //endregion

    //region Decisions.BIZ

    /**
     * Pushes the Data type picker to choose from
     */
    private void showDataTypePicker() {
        Intent dataTypePicker = new Intent(getApplicationContext(), ModalPickerActivity.class);
        dataTypePicker.putExtra("extra_title", getString(R.string.data_type));
        dataTypePicker.putExtra("extra_items", dataTypeNames);
        dataTypePicker.putExtra("extra_selected_item_position", selectedDataType.ordinal());
        // Request codes 101 to 104 must match the dispatch in onActivityResult.
        startActivityForResult(dataTypePicker, 102);
    }

    /**
     * Pushes the date picker
     */
    private void showDatePicker(TextView dateView) {

        // This is the selected device's latest data date, and every selectable date is capped at
        // it. Until the date is stored, the picker is not shown and the date is fetched instead.
        Calendar maxDate = downloadDatesByDevice.get(selectedDevice);
        if (maxDate == null) {
            updateDateFields();
            return;
        }

        Calendar selectedDate = DateUtils.parseDateLocalized(getApplicationContext(), dateView.getText().toString(), "MMM dd, yyyy", true);

        Calendar minDate = null;
        Calendar maxSelectDate = (Calendar) maxDate.clone();

        if (dateView == startDateView) {
            maxSelectDate.add(Calendar.DAY_OF_MONTH, 0);
        } else {
            // The end picker is bounded to start through start + 30 days, the same span that
            // onDateResult enforces.
            Calendar startDate = DateUtils.parseDateLocalized(getApplicationContext(), startDateView.getText().toString(), "MMM dd, yyyy", true);
            if (startDate != null) {
                minDate = (Calendar) startDate.clone();
                minDate.add(Calendar.DAY_OF_MONTH, 0);
                maxSelectDate = (Calendar) startDate.clone();
                maxSelectDate.add(Calendar.DAY_OF_MONTH, 30);
            }
        }

        // Whichever bound applies, the latest data date is the hard maximum.
        if (maxSelectDate.after(maxDate)) {
            maxSelectDate = (Calendar) maxDate.clone();
        }

        // With no end date set, the end picker opens on the latest allowed date.
        if (selectedDate == null && dateView == endDateView) {
            selectedDate = (Calendar) maxSelectDate.clone();
        }

        Intent datePicker = new Intent(getApplicationContext(), ModalDatePickerActivity.class);
        datePicker.putExtra("extra_title", getString(dateView == startDateView ? R.string.start_date : R.string.end_date));
        datePicker.putExtra("extra_default_date", selectedDate);

        if (minDate != null) {
            datePicker.putExtra("extra_min_date", minDate);
        }

        if (maxSelectDate != null) {
            datePicker.putExtra("extra_max_date", maxSelectDate);
        }

        // Codes 103 and 104 let onActivityResult tell which field the picked date belongs to.
        startActivityForResult(datePicker, dateView == startDateView ? 103 : 104);
    }

    /**
     * Pushes the device picker to choose from
     */
    private void showDevicePicker() {
        Intent devicePicker = new Intent(getApplicationContext(), ModalPickerActivity.class);
        devicePicker.putExtra("extra_title", getString(R.string.devices));
        devicePicker.putExtra("extra_items", deviceNames);
        // Gives -1 when no device is selected.
        devicePicker.putExtra("extra_selected_item_position", devices.indexOf(selectedDevice));
        startActivityForResult(devicePicker, 101);
    }

    /**
     * Dispatches the download request to develop a report
     */
    private void startDownload() {

        if (isConnected()) {
            /* Show the refresh animation if not already showing */
            loadingView.setVisibility(View.VISIBLE);

            // Only one download stays in flight, so a new send cancels the previous one.
            if (downloadRequest != null && !downloadRequest.isCanceled()) {
                downloadRequest.cancel();
            }

            // The dates are read back from the displayed text using the same pattern they were
            // written with.
            Calendar startDate = DateUtils.parseDateLocalized(getApplicationContext(), startDateView.getText().toString(), "MMM dd, yyyy", true);
            Calendar endDate = DateUtils.parseDateLocalized(getApplicationContext(), endDateView.getText().toString(), "MMM dd, yyyy", true);

            if (selectedDataType == SampleInterval.BY_HOUR) {
                downloadRequest = ApiRequests.downloadHourData(selectedDevice.getSerialNumber(), startDate, endDate, this, this);
            } else {
                downloadRequest = ApiRequests.downloadMinuteData(selectedDevice.getSerialNumber(), startDate, endDate, this, this);
            }
            dataManager.dispatchRequest(downloadRequest);
        } else {
            showSnackbar(0, loadingView, null);
        }
    }

    /**
     * Dispatches the sensor data request for a device, used to find its latest data date.
     */
    private void fetchSensorData(final Device device) {

        // Clearing the flag keeps loadNextStep retrying this step until a result is handled.
        if (device != null) {
            sensorDataLoaded = false;
        }

        if (isConnected()) {
            /* Show the refresh animation if not already showing */
            loadingView.setVisibility(View.VISIBLE);

            /* If pending, cancel */
            if (deviceDataRequest != null && !deviceDataRequest.isCanceled()) {
                deviceDataRequest.cancel();
            }

            /* Send request to the API */
            deviceDataRequest = ApiRequests.deviceData(
                    device.getSerialNumber(),
                    MenuDataDownloadActivity.this,
                    new ApiRequest.ApiRequestListener() {
                        @Override
                        public void onResponseError(int endpoint, boolean isConnectionFailure, int statusCode, String responseString) {
                            // Every outcome of this request lands here. It is stored under the
                            // device captured for this request, even if the selection has changed
                            // meanwhile.
                            handleSensorDataResult(device, ApiRequests.parseObjectResponse(isConnectionFailure, statusCode, responseString, NewSensorDeviceData.class));
                        }

                        @Override
                        public void onTokenUnauthorized(int endpoint) {
                            // A rejected session token closes the screen.
                            finishWithResult();
                        }
                    });
            dataManager.dispatchRequest(deviceDataRequest);
        } else {
            // Retry code 201 makes onSnackbarDismissed re-run updateDateFields instead of the device list
            // load.
            showSnackbar(201, loadingView, this);
        }
    }

    /**
     * Dispatches the latest data request to the API.
     */
    private void fetchLatestData() {

        if (isConnected()) {
            /* Show the refresh animation if not already showing */
            loadingView.setVisibility(View.VISIBLE);

            /* Cancel the requests still pending on the previous queue */
            if (pendingRequest != null) {
                pendingRequest.cancelAll(this);
            }

            /* Create a new request queue */
            pendingRequest = AuthSessionManager.createDefaultQueue(getApplicationContext());

            /* If pending, cancel */
            if (latestRequest != null && !latestRequest.isCanceled()) {
                latestRequest.cancel();
            }

            /* Send request, and register on queue to be able to cancel registered requests */
            latestRequest = ApiRequests.latestData(pendingRequest, this, this);
            dataManager.dispatchRequest(latestRequest);
        } else {
            showSnackbar(0, loadingView, this);
        }
    }

    //endregion

    //region Multiple.ITEMS

    /**
     * Loads the list of devices
     * @param newDevices the list to update with
     */
    private void updateDevices(final List<Device> newDevices) {

        // A null list keeps the current devices, names and selection.
        if (newDevices != null) {

            devices.clear();
            deviceNames.clear();

            devices.addAll(newDevices);
            // deviceNames is rebuilt in the same order as devices, so picker positions index
            // devices.
            for (Device d : devices) {
                deviceNames.add(d.getDeviceName());
            }

            if (!devices.isEmpty()) {
                // An earlier selection survives a refresh.
                if (selectedDevice == null) {
                    selectedDevice = devices.get(0);
                }
                deviceView.setText(selectedDevice.getName());
            }
        }
        updateSendButton();
    }

    //endregion

    //region Simple.ITEM

    /**
     * Enables the send button if all fields have valid inputs
     */
    private void updateSendButton() {
        // An empty date text means the date is unset. Sending needs at least one device and both
        // dates.
        sendButton.setEnabled(!devices.isEmpty() &&
                !startDateView.getText().toString().isEmpty() && !endDateView.getText().toString().isEmpty()
        );
    }

    /**
     * Sets the default dates when the device has been setup
     */
    private void updateDateFields() {

        if (selectedDevice != null) {
            Calendar sensorDate = downloadDatesByDevice.get(selectedDevice);
            if (sensorDate == null) {
                fetchSensorData(selectedDevice);
            } else {
                Calendar endDate = (Calendar) sensorDate.clone();
                Calendar startDate = (Calendar) sensorDate.clone();
                // The default range runs one month back from the latest data date. For example, a
                // latest date of Mar 15 gives Feb 15 to Mar 15.
                startDate.add(Calendar.MONTH, -1);

                endDateView.setText(DateUtils.formatDateWithFallback(getApplicationContext(), endDate, "MMM dd, yyyy", true));
                startDateView.setText(DateUtils.formatDateWithFallback(getApplicationContext(), startDate, "MMM dd, yyyy", true));
                updateSendButton();
            }
        }
    }

    //endregion

    //region Interface.IMPLEMENTATION

    /* BaseActivity::onConnectivityChanged */

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);

        // When connectivity returns, whichever load step is still missing resumes.
        loadNextStep();
    }

    /* ApiRequest.ApiRequestListener */

    @Override
    public void onResponseError(int endpoint, boolean connectionFailed, int responseCode, String error) {

        // The endpoint int is an ordinal of ApiRequests.Endpoint. The sensor data request has its
        // own listener, so its results never arrive here.
        switch (ApiRequests.Endpoint.values()[endpoint]) {
            case DATA_LATEST:
                handleLatestResult(ApiRequests.parseObjectResponse(connectionFailed, responseCode, error, LatestData.class));
                break;
            case DATA_DOWNLOAD_HOUR:
            case DATA_DOWNLOAD_MINUTE:
                handleDownloadResult(ApiRequests.parseObjectResponse(connectionFailed, responseCode, error, BaseModel.class));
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
        // A cancelled picker leaves every field unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 102:
                onDataTypeResult(data);
                break;
            case 101:
                onDeviceResult(data);
                break;
            case 103:
                onDateResult(data, startDateView);
                break;
            case 104:
                onDateResult(data, endDateView);
                break;
            default:
                break;
        }
    }

    /* View.OnClickListener */

    @Override
    public void onClick(final View view) {

        // Every control is ignored until at least one device is known.
        if (!devices.isEmpty()) {
            switch (view.getId()) {
                case R.id.btn_send:
                    onSendClicked();
                    break;

                //device
                case R.id.view_device:
                    showDevicePicker();
                    break;

                //Date
                case R.id.view_date_start:
                    showDatePicker(startDateView);
                    break;

                //Date
                case R.id.view_date_end:
                    showDatePicker(endDateView);
                    break;

                //Data type
                case R.id.view_data_type:
                    showDataTypePicker();
                    break;

                default:
                    break;
            }
        }
    }

    /* BaseActivity::onCreate */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();

        /* Set the layout */
        setContentView(R.layout.activity_menu_data_download);

        app = getUhooApp();
        dataManager = app.getDataComponent();

        /* Setup common screen attributes */
        setupToolbar();
        initViews();
        // Cached devices from the session store show at once, and onResume then loads whatever is
        // missing.
        updateDevices(app.getSessionStore().getDevices());
    }

    /* BaseActivity::onDestroy */

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dataManager.cancelRequests(this);
        if (pendingRequest != null) {
            pendingRequest.cancelAll(this);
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
        // Resuming re-runs any load step that has not finished.
        loadNextStep();
    }

    /* NetworkStateLiveData.TimeoutListener */

    @Override
    public void onSnackbarDismissed(final int retryCode) {
        // Code 201 marks the sensor date step. Any other code resumes from the first missing step.
        if (retryCode == 201) {
            updateDateFields();
        } else {
            loadNextStep();
        }
    }

    //endregion

}
