/*
 * Collects a name, room type, floor and location for the device named by the extra_serial extra,
 * then submits them as that device's details. Room types and timezones are first taken from the
 * session store. loadRequiredData fetches whichever list is still empty, one at a time; each
 * successful response stores the list, updates the session store and calls loadRequiredData again,
 * so timezones are requested only once room types are present. Every network result arrives
 * through onResponseError, which routes by endpoint, and a failed load shows a retry dialog. A
 * successful save returns RESULT_OK and moves on to the walkthrough with the serial.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.air.api.model.RoomType;
import com.ixlevik.air.api.model.Timezone;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.core.floor.LabeledCount;
import com.ixlevik.air.app.screens.walkthrough.WalkthroughActivity;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.InputValidator;
import com.ixlevik.air.util.SensorUtils;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import app.transmit.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own listener for API results, connectivity timeouts, editor actions, dialog buttons
 * and the register button.
 */
public class NewDeviceRegisterActivity extends NewDeviceBaseActivity
                                       implements ApiRequest.ApiRequestListener,
                                                  NetworkStateLiveData.TimeoutListener,
                                                  TextView.OnEditorActionListener,
                                                  DialogInterface.OnClickListener,
                                                  View.OnClickListener {
	private AuthSessionManager apiClient;
	private ApiRequest roomTypeCall;
	private ApiRequest timezoneCall;
	private ApiRequest saveCall;
	private UhooApp app;
	
	private String serial;
	private AlertDialog dialog;
	private EditText nameInput;
	private Spinner roomSpinner;
	private Spinner floorSpinner;
	private Spinner locationSpinner;
	private ArrayAdapter<String> roomAdapter;
	private ArrayAdapter<String> floorAdapter;
	private ArrayAdapter<String> locationAdapter;
	
	/**
	 * Each model list pairs with a names list by index: roomTypes with roomNames, timezones with
	 * locationNames and floors with floorNames. The adapters display the names lists, so a spinner
	 * position indexes straight into the model list.
	 */
	private final List<RoomType> roomTypes = new ArrayList<>();
	private final List<Timezone> timezones = new ArrayList<>();
	private final List<LabeledCount> floors = new ArrayList<>();
	private final List<String> roomNames = new ArrayList<>();
	private final List<String> floorNames = new ArrayList<>();
	private final List<String> locationNames = new ArrayList<>();
	private View loadingView;
	
	/**
	 * Dismissing the offline snackbar retries whatever data is still missing.
	 */
	@Override public void onSnackbarDismissed(int tag) {
		loadRequiredData();
	}
	
	//back navigation is blocked on this screen
	@Override public void onBackPressed() {
		
	}
	
	/**
	 * Sends at most one request per call, room types first; the response handlers call back here,
	 * which chains the timezone request after room types succeed. Does nothing once both lists are
	 * filled.
	 */
	private void loadRequiredData() {
		
		if (roomTypes.isEmpty()) {
			requestRoomTypes();
			
		} else if (timezones.isEmpty()) {
			requestTimezones();
		}
	}
	
	/**
	 * Passes when InputValidator accepts the trimmed text as a string of at least one character,
	 * with -1 as the upper bound. On failure the name field's label switches to the error text and
	 * the field takes focus.
	 */
	private boolean validateDeviceName() {
		if (!InputValidator.isValid(InputValidator.ValidationType.STRING,
				nameInput.getText().toString().trim(), 1, -1)) {
			
			InputLayout inputLayout = findViewById(R.id.view_name);
			inputLayout.setLabelRes(R.string.invalid_device_name);
			nameInput.requestFocus();
			
			return false;
			
		} else {
			return true;
		}
	}
	
	/**
	 * The body is a JSON array whose elements each hold a "room" value. Each value is parsed on
	 * its own as a list of RoomType, and all of those lists are merged into result.
	 */
	private void onRoomTypesResponse(boolean requested, int timestamp, String json) {
		loadingView.setVisibility(View.GONE);
		
		ApiResponse.ResponseStatus status = ApiRequests.errorType(requested, timestamp, json);
		List<RoomType> result = new ArrayList<>();
		
		if (status != ApiResponse.ResponseStatus.CONNECTION_ERROR) {
			try {
				JSONArray array = new JSONArray(json);
				
				for (int i = 0; i < array.length(); i++) {
					String type = String.valueOf(array.getJSONObject(i).get("room"));
					ApiResponse<List<RoomType>> response =
							ApiRequests.parseListResponse(requested, timestamp, type, RoomType.class);
					
					result.addAll(response.data);
				}
				
				// Reached only when every element parsed, so it overrides an API_ERROR from
				// errorType; a JSONException leaves the earlier status in place.
				status = ApiResponse.ResponseStatus.SUCCESS;
			} catch (JSONException e) {
				Logger.logError(this, e);
			}
		}
		
		switch (status) {
			case SUCCESS:
				// An empty list is handled like an API error, so the user gets the retry dialog
				// instead of an empty spinner.
				if (!result.isEmpty()) {
					setRoomTypes(result);
					app.getSessionStore().updateRoomTypes(result);
					loadRequiredData();
					break;
				} //else fall through
				
			case API_ERROR:
				// Kept in the dialog field so onClick can tell this dialog's buttons from those of
				// other dialogs.
				dialog = showDialogWithResourcesCancelable(false, true, null, getString(R.string.load_room_types_error),
						null, getString(R.string.try_again),
						getString(R.string.cancel), this);
				break;
				
			// Connection errors show nothing here; onConnectivityChanged and onResume call
			// loadRequiredData again.
			case CONNECTION_ERROR:
		}
	}
	
	/**
	 * Follows the same flow as the room-type handler, but onResponseError has already parsed the
	 * list.
	 */
	private void onTimezonesResponse(ApiResponse<List<Timezone>> response) {
		loadingView.setVisibility(View.GONE);
		switch (response.status) {
			case SUCCESS:
				List<Timezone> result = response.data;
				if (!result.isEmpty()) {
					setTimezones(result);
					app.getSessionStore().updateTimezones(result);
					loadRequiredData();
					break;
				} //else fall through
			case API_ERROR:
				dialog = showDialogWithResourcesCancelable(false, true, null, getString(R.string.load_timezones_error),
						null, getString(R.string.try_again),
						getString(R.string.cancel), this);
				break;
				
			case CONNECTION_ERROR:
		}
	}
	
	/**
	 * On success the loading view stays visible while the screen finishes. On an API error the
	 * server message is shown in a dialog with an OK button and no listener; on a connection error
	 * an always-shown snackbar appears.
	 */
	private void onSaveResponse(ApiResponse response) {
		switch (response.status) {
			case SUCCESS:
				setResult(RESULT_OK);
				goToWalkthrough();
				break;
				
			case API_ERROR:
				loadingView.setVisibility(View.GONE);
				showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
				break;
				
			case CONNECTION_ERROR:
				loadingView.setVisibility(View.GONE);
				showSnackbarAlways(0, loadingView, null);
				break;
		}
	}
	
	/**
	 * When online, shows the loading view, cancels any pending call held in timezoneCall, and then
	 * dispatches the room-type call stored in that field. When offline, shows a snackbar whose
	 * dismissal retries through onSnackbarDismissed.
	 */
	private void requestRoomTypes() {
		if (isConnected()) {
			loadingView.setVisibility(View.VISIBLE);
			
			if (timezoneCall != null && !timezoneCall.isCanceled()) {
				timezoneCall.cancel();
			}
			
			timezoneCall = ApiRequests.deviceRooms(this, this);
			apiClient.dispatchRequest(timezoneCall);
			
		} else {
			showSnackbar(0, loadingView, this);
		}
	}
	
	/**
	 * Mirrors requestRoomTypes, but the call is kept in roomTypeCall and is sent with sendDirect
	 * rather than dispatchRequest.
	 */
	private void requestTimezones() {
		if (isConnected()) {
			loadingView.setVisibility(View.VISIBLE);
			
			if (roomTypeCall != null && !roomTypeCall.isCanceled()) {
				roomTypeCall.cancel();
			}
			
			roomTypeCall = ApiRequests.deviceTimezones(this, this);
			apiClient.sendDirect(roomTypeCall);
			
		} else {
			showSnackbar(0, loadingView, this);
		}
	}
	
	/**
	 * Validates the name and makes sure both lists are loaded, then maps each spinner position
	 * into its backing list. The location is sent as the timezone name, the room as the RoomType
	 * id and the floor as the LabeledCount count.
	 */
	private void submitRegistration() {
		if (!validateDeviceName()) {
			return;
		}
		
		// Without loaded room types and timezones there is nothing to select, so load them again.
		if (roomTypes.isEmpty() || timezones.isEmpty()) {
			loadRequiredData();
			return;
		}
		
		if (isConnected()) {
			loadingView.setVisibility(View.VISIBLE);
			
			String deviceName = nameInput.getText().toString().trim();
			String location = locationNames.get(locationSpinner.getSelectedItemPosition());
			int roomType = roomTypes.get(roomSpinner.getSelectedItemPosition()).getId();
			int floor = floors.get(floorSpinner.getSelectedItemPosition()).getCount();
			
			// Only one save may be in flight; any pending one is cancelled before the new call
			// replaces it.
			if (saveCall != null && !saveCall.isCanceled()) {
				saveCall.cancel();
			}
			
			saveCall = ApiRequests.saveDeviceDetails(true, true, serial, deviceName, roomType,
					floor, location, this, this);
			
			apiClient.dispatchRequest(saveCall);
			
		} else {
			// This snackbar has no listener, so dismissing it does not retry the save.
			showSnackbar(0, loadingView, null);
		}
	}
	
	/**
	 * Replaces this.floors with the given list and rebuilds floorNames from its labels so
	 * floorAdapter mirrors it. A null list leaves everything unchanged.
	 */
	private void setFloors(List<LabeledCount> floors) {
		if (floors != null) {
			
			this.floorNames.clear();
			this.floors.clear();
			this.floors.addAll(floors);
			
			for (LabeledCount floor : this.floors) {
				this.floorNames.add(floor.getLabel());
			}
			
			if (floorSpinner != null) {
				// Math.abs(-5) + 1 evaluates to 6, so the entry at index 6 (the seventh) is
				// preselected.
				floorSpinner.setSelection(Math.abs(-5) + 1);
			}
			
			if (floorAdapter != null) {
				floorAdapter.notifyDataSetChanged();
			}
		}
 	}
	
	private void setTimezones(List<Timezone> values) {
		if (values != null) {
			
			this.locationNames.clear();
			this.timezones.clear();
			this.timezones.addAll(values);
			
			for (Timezone tz : this.timezones) {
				this.locationNames.add(tz.getName());
			}
			
			if (locationSpinner != null) {
				// SensorUtils.findTimezoneIndex decides which timezone is preselected.
				locationSpinner.setSelection(SensorUtils.findTimezoneIndex(this.timezones));
			}
			
			if (locationAdapter != null) {
				locationAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setRoomTypes(List<RoomType> values) {
		if (values != null) {
			
			this.roomNames.clear();
			this.roomTypes.clear();
			this.roomTypes.addAll(values);
			
			for (RoomType room : this.roomTypes) {
				this.roomNames.add(room.getName());
			}
			
			if (roomAdapter != null) {
				roomAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The serial is passed to the walkthrough under extra_updated_device_serial before this screen
	 * finishes.
	 */
	private void goToWalkthrough() {
		Intent intent = new Intent(getApplicationContext(), WalkthroughActivity.class);
		intent.putExtra("extra_updated_device_serial", serial);
		finishWithResult(intent);
	}
	
	@Override public void onConnectivityChanged(boolean connected) {
		super.onConnectivityChanged(connected);
		loadRequiredData();
	}
	
	@Override protected void setupToolbar() {
		super.setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
	
	/**
	 * Builds the form inside contentContainer; each InputLayout creates its own field. Each
	 * spinner adapter is bound to the names list it displays, so later changes to those lists only
	 * need notifyDataSetChanged.
	 */
	@Override protected void inflateContent() {
		super.inflateContent();
		
		View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme),
				R.layout.view_newdevice_register, contentContainer);
		
		loadingView = findViewById(R.id.load_main);
		
		InputLayout nameView = findViewById(R.id.view_name);
		String nameLabel = getString(R.string.device_name);
		int imeOptions = -1;
		int inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		nameInput = nameView.createEditTextWithLabel(nameLabel, imeOptions, inputType, this);
		
		InputLayout roomView = findViewById(R.id.view_room);
		String roomLabel = getString(R.string.roomtype_label);
		roomSpinner = roomView.createSpinnerWithLabel(roomLabel);
		roomAdapter = InputLayout.createSpinnerAdapter(getApplicationContext(), roomSpinner, roomNames);
		
		
		InputLayout floorView = findViewById(R.id.view_floor);
		String floorLabel = getString(R.string.floor);
		floorSpinner = floorView.createSpinnerWithLabel(floorLabel);
		floorAdapter = InputLayout.createSpinnerAdapter(getApplicationContext(), floorSpinner, floorNames);
		
		InputLayout locationView = findViewById(R.id.view_location);
		String locationLabel = getString(R.string.location);
		locationSpinner = locationView.createSpinnerWithLabel(locationLabel);
		locationAdapter = InputLayout.createSpinnerAdapter(getApplicationContext(), locationSpinner, locationNames);
		
		View registerButton = findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
	}
	
	/**
	 * Without extra_serial the screen finishes at once. Otherwise the lists are seeded from the
	 * session store and from the UTC-offset list, and room types or timezones may stay empty until
	 * loadRequiredData fetches them.
	 */
	@Override protected void onCreate(Bundle state) {
		super.onCreate(state);
		
		observeConnectivity();
		
		app = getUhooApp();
		apiClient = app.getDataComponent();
		
		serial = getIntent().getStringExtra("extra_serial");
		
		if (serial == null) {
			finish();
		} else {
			setRoomTypes(app.getSessionStore().getRoomTypes());
			setTimezones(app.getSessionStore().getTimezones());
			setFloors(SensorUtils.getUtcOffsetList());
		}
	}
	
	/**
	 * Handles every response for this screen. The request int is used as an ordinal of
	 * ApiRequests.Endpoint, so it must match that enum's order.
	 */
	@Override public void onResponseError(int request, boolean requested, int timestamp, String json) {
		ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[request];
		
		switch (endpoint) {
			case DEVICE_ROOMS:
				onRoomTypesResponse(requested, timestamp, json);
				break;
				
			case DEVICE_TIMEZONES:
				ApiResponse<List<Timezone>> baseResponse =
					ApiRequests.parseListResponse(requested, timestamp, json, Timezone.class);
				
				onTimezonesResponse(baseResponse);
				break;
				
			case DEVICE_SAVE_DETAILS:
			// Both save endpoints share one handler; the body is parsed as a BaseModel, and
			// onSaveResponse then reads only the status and message.
			case DEVICE_SAVE_CORPORATE:
				
				ApiResponse<BaseModel> stubResponse =
					ApiRequests.parseObjectResponse(requested, timestamp, json, BaseModel.class);
				
				onSaveResponse(stubResponse);
				break;
		}
	}
	
	@Override public void onTokenUnauthorized(int request) {
		handleUnauthorized();
	}
	
	/**
	 * Reacts only to the stored load-error dialog: its positive button retries the loads, and any
	 * other button finishes the screen.
	 */
	@Override public void onClick(DialogInterface dialogInterface, int i) {
		if (dialogInterface == dialog) {
			
			if (i == DialogInterface.BUTTON_POSITIVE) {
				loadRequiredData();
			} else {
				finish();
			}
		}
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		MenuItem helpItem = menu.findItem(R.id.action_help);
		helpItem.setVisible(false);
		return result;
	}
	
	/**
	 * Cancels the requests that were registered with this activity as their listener.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		apiClient.cancelRequests(this);
	}
	
	/**
	 * When the name field fires an editor action, hides the keyboard, clears focus and consumes
	 * the event; other views get default handling.
	 */
	@Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (view == nameInput) {
			UiUtils.toggleKeyboard(getApplicationContext(), false, view);
			nameInput.clearFocus();
			return true;
			
		} else {
			return false;
		}
	}
	
	/**
	 * Each return to the screen clears any snackbar and retries missing data, unless the activity
	 * is already finishing, as it is when the serial was missing.
	 */
	@Override protected void onResume() {
		super.onResume();
		
		if (!isFinishing()) {
			dismissSnackbar();
			loadRequiredData();
		}
	}
	
	@Override public void onClick(View view) {
		
		if (view.getId() == R.id.btn_register) {
			submitRegistration();
		}
	}
}
