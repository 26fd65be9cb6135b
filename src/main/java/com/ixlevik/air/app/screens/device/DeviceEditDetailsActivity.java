/*
 * Shows a device's details and, for a user whose role allows it, lets them edit the name, room
 * type, floor and timezone and save these to the server. Loading is a chain driven by
 * refreshState: device details first, then room types, then timezones, each fetched only while its
 * data is still missing after cached lists from the session store are applied. The save button is
 * enabled only once all three are present. Every network response, success or failure, arrives
 * through onResponseError, which passes it to a handler for its endpoint; a failed load opens an
 * error dialog whose retry button re-enters refreshState. A successful save copies the chosen
 * values into the details and the cached device list and sets a result for the caller.
 */
package com.ixlevik.air.app.screens.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.DeviceDetails;
import com.ixlevik.air.api.model.RoomType;
import com.ixlevik.air.api.model.Timezone;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.core.floor.LabeledCount;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceStartActivity;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.SensorUtils;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;
import app.transmit.Logger;
import app.transmit.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is the listener for its own requests, dialogs, editor actions and clicks, so each
 * callback tells its sources apart by dialog reference, view or view id.
 */
public class DeviceEditDetailsActivity extends BaseActivity implements ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener, DialogInterface.OnClickListener, TextView.OnEditorActionListener, View.OnClickListener
{
    private Device device;
    private DeviceDetails deviceDetails;
    /**
     * Set true once any details response has been handled, success or error; retryLoad clears it
     * to force a reload of the details.
     */
    private boolean loaded;
    private boolean editMode;
    private UhooApp app;
    private AuthSessionManager requests;
    private ApiRequest deviceDetailsRequest;
    private ApiRequest roomTypesRequest;
    private ApiRequest timezonesRequest;
    private ApiRequest saveRequest;
    private View loadingView;
    private ScrollView scroller;
    private InputLayout deviceNameLayout;
    private EditText deviceNameInput;
    private Spinner roomSpinner;
    private Spinner floorSpinner;
    private Spinner timezoneSpinner;
    private TextView wifiView;
    private TextView serialView;
    private TextView macView;
    private TextView firmwareView;
    private Button saveButton;
    private androidx.appcompat.app.AlertDialog errorDialog;
    private androidx.appcompat.app.AlertDialog unsavedDialog;
    private androidx.appcompat.app.AlertDialog savedDialog;
    /**
     * Each model list runs parallel to its names list: roomNames at index i is the name of
     * roomTypes at index i. The adapters wrap the names lists, so those lists are changed in place
     * rather than replaced.
     */
    private final List<RoomType> roomTypes = new ArrayList<>();
    private final List<LabeledCount> floors = new ArrayList<>();
    private final List<Timezone> timezones = new ArrayList<>();
    private final List<String> roomNames = new ArrayList<>();
    private final List<String> floorNames = new ArrayList<>();
    private final List<String> timezoneNames = new ArrayList<>();
    private ArrayAdapter<String> roomAdapter;
    private ArrayAdapter<String> floorAdapter;
    private ArrayAdapter<String> timezoneAdapter;

    /**
     * Carries the device back to the caller together with the result codes set after a save.
     */
    private Intent resultIntent = new Intent();

    /**
     * The result depends only on the user's role: any role other than USER may edit.
     */
    public static boolean canEditDevice(User user, Device device)
    {
        return user.getUserRole() != User.UserRole.USER;
    }

    /**
     * The order of the checks is the loading order, and each load's success handler calls back
     * here to move on to the next step.
     */
    private void refreshState()
    {
        if (!loaded || deviceDetails == null)
        {
            loadDeviceDetails();
        }
        else if (roomTypes.isEmpty())
        {
            loadRoomTypes();
        }
        else if (timezones.isEmpty())
        {
            loadTimezones();
        }
        else
        {
            // Enabled only here, so a save can't run before all the spinner lists that saveDevice
            // indexes are filled.
            saveButton.setEnabled(true);
        }
    }

    /**
     * A null label leaves the row's existing label untouched. The hint is cleared so an empty
     * value shows as blank.
     */
    public static TextView bindInfoRow(View v, String label)
    {
        if (label != null)
        {
            ((TextView)v.findViewById(R.id.txt_label)).setText(label.toUpperCase());
        }
        TextView text = v.findViewById(R.id.txt_value);
        text.setHint("");
        return text;
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        saveButton = (Button)toolbar.findViewById(R.id.btn_toolbar_action);
        setSupportActionBar(toolbar);
        if (editMode)
        {
            // In edit mode the button starts disabled and is enabled by refreshState once all data
            // is loaded.
            saveButton.setText(R.string.save);
            saveButton.setEnabled(false);
            saveButton.setOnClickListener(this);
            getSupportActionBar().setTitle(R.string.home_menu_edit_device_details);
        }
        else
        {
            saveButton.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.home_menu_view_device_details);
        }
    }

    private void bindViews()
    {
        loadingView = findViewById(R.id.load_main);
        scroller = (ScrollView)findViewById(R.id.scroller);

        deviceNameLayout = (InputLayout)findViewById(R.id.view_device_name);
        // Passing this as the editor listener routes the keyboard action to onEditorAction, which
        // closes the keyboard.
        deviceNameInput = deviceNameLayout.createEditTextWithLabel(getString(R.string.device_name), -1, InputType.TYPE_TEXT_FLAG_CAP_WORDS, this);

        roomSpinner = ((InputLayout)findViewById(R.id.view_room)).createSpinnerWithLabel(getString(R.string.room_type));
        // Each adapter is built over a names list that setRoomTypes, setFloors or setTimezones
        // fill later, then refreshed with notifyDataSetChanged.
        roomAdapter = InputLayout.createSpinnerAdapter(getApplicationContext(), roomSpinner, roomNames);

        floorSpinner = ((InputLayout)findViewById(R.id.view_floor)).createSpinnerWithLabel(getString(R.string.floor));
        floorAdapter = InputLayout.createSpinnerAdapter(getApplicationContext(), floorSpinner, floorNames);

        timezoneSpinner = ((InputLayout)findViewById(R.id.view_location)).createSpinnerWithLabel(getString(R.string.timezone));
        timezoneAdapter = InputLayout.createSpinnerAdapter(getApplicationContext(), timezoneSpinner, timezoneNames);

        wifiView = bindInfoRow(findViewById(R.id.view_wifi), getString(R.string.wifi_network));
        serialView = bindInfoRow(findViewById(R.id.view_serial), getString(R.string.serial_number));
        macView = bindInfoRow(findViewById(R.id.view_mac), getString(R.string.mac_address));
        firmwareView = bindInfoRow(findViewById(R.id.view_firmware), getString(R.string.firmware_version));

        if (editMode)
        {
            findViewById(R.id.btn_change_network).setOnClickListener(this);
        }
        else
        {
            deviceNameInput.setEnabled(false);
            roomSpinner.setEnabled(false);
            floorSpinner.setEnabled(false);
            timezoneSpinner.setEnabled(false);
            deviceNameInput.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textInput));
            findViewById(R.id.btn_change_network).setVisibility(View.GONE);
        }
    }

    /**
     * A SUCCESS with no data falls through into the API_ERROR case. Statuses other than these two
     * match no case and leave the screen as it is.
     */
    private void onDeviceDetailsResult(ApiResponse<DeviceDetails> response)
    {
        switch (response.status)
        {
            case SUCCESS :
                loadingView.setVisibility(View.GONE);
                if (response.data != null)
                {
                    loaded = true;
                    deviceDetails = response.data;
                    populateFields();
                    refreshState();
                    break;
                }
                // no details returned: treated as an error
            case API_ERROR :
                loadingView.setVisibility(View.GONE);
                // loaded is set even on failure, but deviceDetails stays null, so refreshState
                // still reloads the details on retry.
                loaded = true;
                errorDialog = showDialogWithResourcesCancelable(false, true, null, getString(R.string.load_device_details_error), null, getString(R.string.try_again), getString(R.string.cancel), this);
                break;
        }
    }

    /**
     * The body is a JSON array whose objects each hold a room list under "room", and these lists
     * are joined in order. For example [{"room":[A,B]},{"room":[C]}] gives A, B, C. If parsing
     * succeeds the status is forced to SUCCESS. On a JSONException the status from errorType is
     * kept, and a connection error skips parsing altogether.
     */
    private void onRoomTypesResult(boolean cancelled, int code, String body)
    {
        ApiResponse.ResponseStatus status = ApiRequests.errorType(cancelled, code, body);
        List<RoomType> items = new ArrayList<>();
        if (status != ApiResponse.ResponseStatus.CONNECTION_ERROR)
        {
            try
            {
                String innerBody;
                JSONArray bodyItems = new JSONArray(body);
                for (int i = 0; i < bodyItems.length(); i++)
                {
                    innerBody = String.valueOf(bodyItems.getJSONObject(i).get("room"));
                    items.addAll((List<RoomType>) ApiRequests.parseListResponse(cancelled, code, innerBody, RoomType.class).data);
                }
                status = ApiResponse.ResponseStatus.SUCCESS;
            }
            catch (JSONException e)
            {
                Logger.logException(this, e);
            }
        }
        switch (status)
        {
            case SUCCESS:
                loadingView.setVisibility(View.GONE);
                // An empty list falls through to the error dialog, the same as an API error.
                if (!items.isEmpty())
                {
                    setRoomTypes(items);
                    // cache room types
                    app.getSessionStore().updateRoomTypes(items);
                    refreshState();
                    break;
                }
                // empty list: treated as an error
            case API_ERROR:
                loadingView.setVisibility(View.GONE);
                errorDialog = showDialogWithResourcesCancelable(false, true, null, getString(R.string.load_room_types_error),null, getString(R.string.try_again), getString(R.string.cancel), this);
                break;
        }
    }

    private void onTimezonesResult(ApiResponse<List<Timezone>> response)
    {
        switch (response.status)
        {
            case SUCCESS :
                loadingView.setVisibility(View.GONE);
                List<Timezone> items = response.data;
                // As with room types, an empty timezone list is treated as a failed load.
                if (!items.isEmpty())
                {
                    setTimezones(items);
                    app.getSessionStore().updateTimezones(items);
                    refreshState();
                    break;
                }
                // empty list: treated as an error
            case API_ERROR :
                loadingView.setVisibility(View.GONE);
                errorDialog = showDialogWithResourcesCancelable(false, true, null, getString(R.string.load_timezones_error), null, getString(R.string.try_again), getString(R.string.cancel), this);
                break;
        }
    }

    private void onDeviceEditResult(ApiResponse response)
    {
        loadingView.setVisibility(View.GONE);
        switch (response.status)
        {
            case SUCCESS :
                // The local copies are updated before the result is set, so the device in
                // resultIntent already has any new name when the caller receives it.
                applyChangesToDevice();
                setResult(11, resultIntent);
                // Pressing OK on this dialog finishes the activity (see onClick).
                savedDialog = showDialogWithResources(false, null, getString(R.string.device_updated), null, R.string.ok, 0, this);
                break;
            case API_ERROR :
                // The null listener means closing this dialog triggers nothing further.
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;
            case CONNECTION_ERROR :
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    /**
     * A positive answer runs saveDevice. The negative answer closes the screen and drops the
     * edits.
     */
    private void showUnsavedDialog()
    {
        unsavedDialog = showDialogWithResourcesCancelable(false, true, getString(R.string.save_changes), getString(R.string.profile_unsaved_changes), null, R.string.save_changes, R.string.close, this);
    }

    private void loadDeviceDetails()
    {
        if (isConnected())
        {
            loadingView.setVisibility(View.VISIBLE);
            // Any earlier details request that is not already cancelled is cancelled before the
            // field is replaced, so at most one is outstanding.
            if (deviceDetailsRequest != null && !deviceDetailsRequest.isCanceled())
            {
                deviceDetailsRequest.cancel();
            }
            deviceDetailsRequest = ApiRequests.deviceDetails(device.getSerialNumber(), this, this);
            requests.dispatchRequest(deviceDetailsRequest);
        }
        else
        {
            // This activity is the snackbar listener, so dismissing the snackbar (onSnackbarDismissed)
            // runs refreshState and retries.
            showSnackbar(0, loadingView, this);
        }
    }

    private void loadRoomTypes()
    {
        if (isConnected())
        {
            loadingView.setVisibility(View.VISIBLE);
            if (roomTypesRequest != null && !roomTypesRequest.isCanceled())
            {
                roomTypesRequest.cancel();
            }
            roomTypesRequest = ApiRequests.deviceRooms(this, this);
            requests.dispatchRequest(roomTypesRequest);
        }
        else
        {
            showSnackbar(0, loadingView, this);
        }
    }

    private void loadTimezones()
    {
        if (isConnected())
        {
            loadingView.setVisibility(View.VISIBLE);
            if (timezonesRequest != null && !timezonesRequest.isCanceled())
            {
                timezonesRequest.cancel();
            }
            timezonesRequest = ApiRequests.deviceTimezones(this, this);
            // Unlike the other loads, this request is passed to sendDirect instead of
            // dispatchRequest.
            requests.sendDirect(timezonesRequest);
        }
        else
        {
            showSnackbar(0, loadingView, this);
        }
    }

    private void saveDevice()
    {
        // validateName also hides the keyboard, and on an empty name it shows the error and
        // scrolls to the field.
        if (validateName())
        {
            if (isConnected())
            {
                loadingView.setVisibility(View.VISIBLE);
                if (saveRequest != null && !saveRequest.isCanceled())
                {
                    saveRequest.cancel();
                }
                // Each value is read by spinner position from its parallel list. The room is sent
                // by id, the floor as its count, and the timezone by name.
                String deviceName = deviceNameInput.getText().toString().trim();
                String timeZone = timezoneNames.get(timezoneSpinner.getSelectedItemPosition());
                int roomId = roomTypes.get(roomSpinner.getSelectedItemPosition()).getId();
                int floorNumber = floors.get(floorSpinner.getSelectedItemPosition()).getCount();
                saveRequest = ApiRequests.saveDeviceDetails(false, true, device.getSerialNumber(), deviceName, roomId, floorNumber, timeZone, this, this);
                requests.dispatchRequest(saveRequest);
            }
            else
            {
                // No snackbar listener is given here, so unlike the loads, a failed save is not
                // retried when the snackbar is dismissed.
                showSnackbar(0, loadingView, null);
            }
        }
    }

    private void setFloors(List<LabeledCount> items)
    {
        // A null list leaves the current lists as they are. For room types and timezones that
        // keeps them empty, so refreshState fetches them from the server.
        if (items != null)
        {
            // Both lists are cleared and refilled together to keep their indices aligned for the
            // spinner lookups.
            floorNames.clear();
            floors.clear();
            floors.addAll(items);
            for (LabeledCount room : floors)
            {
                floorNames.add(room.getLabel());
            }
            selectFloor();
        }
    }

    private void setTimezones(List<Timezone> items)
    {
        if (items != null)
        {
            timezoneNames.clear();
            timezones.clear();
            timezones.addAll(items);
            for (Timezone room : timezones)
            {
                timezoneNames.add(room.getName());
            }
            selectTimezone();
        }
    }

    private void setRoomTypes(List<RoomType> items)
    {
        if (items != null)
        {
            roomNames.clear();
            roomTypes.clear();
            roomTypes.addAll(items);
            for (RoomType room : roomTypes)
            {
                roomNames.add(room.getName());
            }
            selectRoomType();
        }
    }

    private void openNetworkChange()
    {
        Intent i = new Intent(getApplicationContext(), NewDeviceStartActivity.class);
        i.putExtra("extra_connect_new_wifi", true);
        i.putExtra("extra_device_name", device.getDeviceName());
        // Request code 101 is matched in onActivityResult.
        startActivityForResult(i, 101);
    }

    /**
     * The room types and timezones come from the session store cache, and the floors come from
     * SensorUtils.getUtcOffsetList rather than from the server.
     */
    private void populateFields()
    {
        deviceNameInput.setText(deviceDetails.getDeviceName());
        wifiView.setText(deviceDetails.getSsid());
        serialView.setText(deviceDetails.getSerialNumber());
        macView.setText(deviceDetails.getMacAddress());
        firmwareView.setText(deviceDetails.getFirmwareInfo());
        setRoomTypes(app.getSessionStore().getRoomTypes());
        setFloors(SensorUtils.getUtcOffsetList());
        setTimezones(app.getSessionStore().getTimezones());
    }

    @Override
    public void onConnectivityChanged(boolean connected)
    {
        refreshState();
    }

    /**
     * The method indexes every list by spinner position, so it needs isDataReady to be true. The
     * name and timezone are compared ignoring case. A saved room name missing from roomNames
     * counts as a change, and the indexOf check short-circuits before the get that would otherwise
     * use -1. The floor is compared as text: a count of -2 becomes "-2" and matches a saved floor
     * of "-2".
     */
    public boolean hasChanges()
    {
        String deviceName = deviceNameInput.getText().toString().trim();
        String location = timezoneNames.get(timezoneSpinner.getSelectedItemPosition());
        int roomId = roomTypes.get(roomSpinner.getSelectedItemPosition()).getId();
        int floor = floors.get(floorSpinner.getSelectedItemPosition()).getCount();
        boolean changed =
            !deviceName.equalsIgnoreCase(deviceDetails.getDeviceName()) ||
                !location.equalsIgnoreCase(deviceDetails.getLocation()) ||
                roomNames.indexOf(deviceDetails.getRoom()) == -1 ||
                roomId != roomTypes.get(roomNames.indexOf(deviceDetails.getRoom())).getId() ||
                !String.valueOf(floor).equalsIgnoreCase(deviceDetails.getFloor());
        return changed;
    }

    public boolean isDataReady()
    {
        // This guards hasChanges, which would fail on empty lists or missing details.
        return (deviceDetails != null) && !timezones.isEmpty() && !roomTypes.isEmpty();
    }

    public boolean validateName()
    {
        UiUtils.toggleKeyboard(getApplicationContext(), false, loadingView);
        if (deviceNameInput.getText().toString().isEmpty())
        {
            deviceNameLayout.showError(getString(R.string.invalid_device_name));
            deviceNameInput.requestFocus();
            scroller.smoothScrollTo(0, (int)deviceNameLayout.getY());
            return false;
        }
        return true;
    }

    /**
     * Writing the selections into deviceDetails makes hasChanges report no changes afterwards.
     */
    public void applyChangesToDevice()
    {
        deviceDetails.setDeviceName(deviceNameInput.getText().toString().trim());
        deviceDetails.setLocation(timezoneNames.get(timezoneSpinner.getSelectedItemPosition()));
        deviceDetails.setRoom(roomNames.get(roomSpinner.getSelectedItemPosition()));
        deviceDetails.setFloor(String.valueOf(floors.get(floorSpinner.getSelectedItemPosition()).getCount()));
        // A renamed device is matched in the cached list by serial number ignoring case, and only
        // the first match is renamed.
        if (!device.getDeviceName().equalsIgnoreCase(deviceDetails.getDeviceName()))
        {
            device.setDeviceName(deviceDetails.getDeviceName());
            List<Device> deviceList = app.getSessionStore().getDevices();
            for (int i = 0; i < deviceList.size(); i++)
            {
                if (deviceList.get(i).getSerialNumber().equalsIgnoreCase(device.getSerialNumber()))
                {
                    app.getSessionStore().getDevices().get(i).setDeviceName(deviceDetails.getDeviceName());
                    break;
                }
            }
        }
        
        // The stored device list is written back on every call, even when the name is unchanged.
        app.getSessionStore().updateDevices(app.getSessionStore().getDevices());
    }

    @Override
    public void onResponseError(int type, boolean cancelled, int code, String body)
    {
        // type is the ordinal of the request's Endpoint value. Room types are passed on as the raw
        // body because their JSON needs custom unwrapping.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[type];
        switch (endpoint)
        {
            case DEVICE_GET_DETAILS :
                onDeviceDetailsResult(ApiRequests.parseObjectResponse(cancelled, code, body, DeviceDetails.class));
                break;
            case DEVICE_ROOMS :
                onRoomTypesResult(cancelled, code, body);
                break;
            case DEVICE_TIMEZONES :
                onTimezonesResult(ApiRequests.parseListResponse(cancelled, code, body, Timezone.class));
                break;
            case DEVICE_EDIT_DETAILS :
                onDeviceEditResult(ApiRequests.parseObjectResponse(cancelled, code, body, BaseModel.class));
                break;
        }
    }

    public void retryLoad()
    {
        loaded = false;
        refreshState();
    }

    @Override
    public void onTokenUnauthorized(int requestType)
    {
        finishWithResult();
    }

    /**
     * Request 101 is the network change started by openNetworkChange. Wi-Fi is restored whatever
     * the outcome. On RESULT_OK the result is set to 13 and the details are reloaded so the new
     * network shows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(this, requestCode + " " + resultCode);
        switch (requestCode)
        {
            case 101 :
                WifiUtils.restoreWifi(getApplicationContext());
                if (resultCode == RESULT_OK)
                {
                    setResult(13);
                    retryLoad();
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The prompt appears only in edit mode with all data loaded, because hasChanges indexes
        // the loaded lists.
        if (editMode && isDataReady() && hasChanges())
        {
            showUnsavedDialog();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // On a load error, retry continues the chain through refreshState, and any other button
        // closes the screen.
        if (dialog == errorDialog)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                refreshState();
            }
            else
            {
                finish();
            }
        }
        else if (dialog == unsavedDialog)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                saveDevice();
            }
            else
            {
                finish();
            }
        }
        else if (dialog == savedDialog)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        observeConnectivity();

        setContentView(R.layout.activity_device_edit_details);

        app = getUhooApp();
        requests = app.getDataComponent();

        // Without a device the activity finishes before any views are bound.
        device = (Device)getIntent().getSerializableExtra("extra_device");
        if (device == null)
        {
            finish();
        }
        else
        {
            // editMode must be set before setupToolbar and bindViews, because both branch on it.
            editMode = canEditDevice(getUhooApp().getSessionStore().getUser(), device);
            resultIntent.putExtra("extra_device", device);
            setupToolbar();
            bindViews();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Any requests still pending for this activity are cancelled so none report back after it
        // is destroyed.
        requests.cancelRequests(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // The action is consumed only for the name field; the keyboard is hidden and focus
        // cleared.
        if (v == deviceNameInput)
        {
            UiUtils.toggleKeyboard(getApplicationContext(), false, v);
            v.clearFocus();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home :
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Returning to the screen clears any connection snackbar and picks up the loading chain
        // where it stopped.
        dismissSnackbar();
        refreshState();
    }

    public void selectFloor()
    {
        if (deviceDetails != null && !floorNames.isEmpty())
        {
            if (floorSpinner != null)
            {
                // the floor list starts at floor -5
                try
                {
                    // The spinner position is the floor plus 5, so floor "2" selects position 7. A
                    // floor that is not a number selects position 6, which by the same offset is
                    // floor 1.
                    floorSpinner.setSelection(Integer.parseInt(deviceDetails.getFloor()) - (-5));
                }
                catch (NumberFormatException e)
                {
                    floorSpinner.setSelection(Math.abs(-5) + 1);
                }
            }
            if (floorAdapter != null)
            {
                floorAdapter.notifyDataSetChanged();
            }
        }
    }

    public void selectTimezone()
    {
        if (deviceDetails != null && !timezoneNames.isEmpty())
        {
            if (timezoneSpinner != null)
            {
                // An exact name match on the saved location is used first. Otherwise
                // SensorUtils.findTimezoneIndex chooses the position from the timezone list.
                int index = timezoneNames.indexOf(deviceDetails.getLocation());
                if (index == -1)
                {
                    index = SensorUtils.findTimezoneIndex(timezones);
                }
                timezoneSpinner.setSelection(index);
            }
            if (timezoneAdapter != null)
            {
                timezoneAdapter.notifyDataSetChanged();
            }
        }
    }

    public void selectRoomType()
    {
        // This returns early only once the details response has been handled and the details or
        // room names are missing.
        if (loaded && (deviceDetails == null || roomNames.isEmpty()))
        {
            return;
        }
        if (roomSpinner != null)
        {
            roomSpinner.setSelection(roomNames.indexOf(deviceDetails.getRoom()));
        }
        if (roomAdapter != null)
        {
            roomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSnackbarDismissed(int requestType)
    {
        // Loads pass this activity as the snackbar listener, so dismissing an offline snackbar
        // retries the current step of the chain.
        refreshState();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_change_network:
                openNetworkChange();
                break;
            case R.id.btn_toolbar_action:
                saveDevice();
                break;
        }
    }
}
