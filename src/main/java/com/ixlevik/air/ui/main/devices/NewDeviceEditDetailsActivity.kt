/*
 * Shows one device's details and lets users whose role allows it rename the device and pick its
 * room type, floor and timezone. It also starts the flow that moves the device to another Wi-Fi
 * network. On resume, refreshState walks a fixed chain of device details, then room types, then
 * timezones, and loads only the first missing piece. Each success handler fills its lists and
 * calls refreshState again, so the requests run one after another until the save button is
 * enabled. Each spinner is backed by a model list and a parallel name list in the same order, so
 * one selected position indexes both. Saving sends the form and then copies it into the cached
 * details and session store, so later unsaved-change checks compare against what was saved.
 */
package com.ixlevik.air.ui.main.devices

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.ixlevik.air.api.model.DeviceDetails
import com.ixlevik.air.api.model.RoomType
import com.ixlevik.air.api.model.Timezone
import com.ixlevik.air.api.model.User
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.core.floor.LabeledCount
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.newdevice.NewDeviceStartActivity
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.ixlevik.air.app.widget.InputLayout
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.util.SensorUtils
import com.ixlevik.air.util.UiUtils
import app.transmit.Logger
import app.transmit.WifiUtils
import com.uhooair.biz.R

import org.json.JSONArray
import org.json.JSONException
import java.util.Locale

import kotlin.math.abs

/**
 * The activity is its own listener for API responses, dialogs, the name field's editor action and
 * button clicks, so each callback tells its sources apart by request type, dialog identity or view
 * id.
 */
class NewDeviceEditDetailsActivity : BaseActivity(), ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener,
    DialogInterface.OnClickListener, TextView.OnEditorActionListener, View.OnClickListener {

    private lateinit var app: UhooApp

    private lateinit var requestQueue: AuthSessionManager
    /**
     * Each in-flight request is kept so that a new load of the same kind cancels the previous one
     * before sending.
     */
    private var detailsRequest: ApiRequest? = null
    private var roomTypesRequest: ApiRequest? = null
    private var timezonesRequest: ApiRequest? = null
    private var updateRequest: ApiRequest? = null

    private lateinit var loadingView: View
    private lateinit var saveButton: Button
    private lateinit var scroller: ScrollView

    private lateinit var deviceNameInput: InputLayout
    private lateinit var deviceNameEdit: EditText
    private lateinit var wifiValue: TextView
    private lateinit var serialValue: TextView
    private lateinit var macValue: TextView
    private lateinit var firmwareValue: TextView

    private lateinit var roomSpinner: Spinner
    private lateinit var floorSpinner: Spinner
    private lateinit var locationSpinner: Spinner

    private var roomTypeAdapter: ArrayAdapter<String>? = null
    private var floorAdapter: ArrayAdapter<String>? = null
    private var locationAdapter: ArrayAdapter<String>? = null

    /**
     * Dialogs are kept only so onClick can tell by identity which one was answered;
     * loadErrorDialog is shared by all three load failures.
     */
    private var loadErrorDialog: AlertDialog? = null
    private var unsavedChangesDialog: AlertDialog? = null
    private var updatedDialog: AlertDialog? = null

    /**
     * Computed once from the user's role in onCreate; setupToolbar and bindViews both read it, so
     * it must be set before they run.
     */
    private var canEdit = false
    /**
     * Set on a details response, success or API error, and cleared by reloadDetails to force a
     * fresh fetch.
     */
    private var detailsLoaded = false
    private var device: DeviceV2? = null
    private var deviceDetails: DeviceDetails? = null

    private val resultIntent = Intent()
    /**
     * roomTypes, floors and timezones each pair with a names list below in the same order; the set
     * methods clear and refill each pair together.
     */
    private val roomTypes = mutableListOf<RoomType>()
    private val floors = mutableListOf<LabeledCount>()
    private val timezones = mutableListOf<Timezone>()
    private val roomTypeNames = mutableListOf<String>()
    private val floorNames = mutableListOf<String>()
    private val locationNames = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()
        setContentView(R.layout.activity_device_edit_details)

        app = uhooApp
        requestQueue = app.dataComponent

        // Select which device we are viewing
        device = intent.getSerializableExtra("extra_device") as DeviceV2
        if (device == null) {
            finish()
            return
        }

        // canEdit is set here, before setupToolbar and bindViews run, because both branch on it.
        canEdit = canEditDevice(uhooApp.sessionStore.user, device!!)
        // resultIntent goes back to the caller with result code 11 after a successful save.
        resultIntent.putExtra("extra_device", device)

        setupToolbar()
        bindViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the queue to cancel the requests tied to this activity when it is destroyed.
        requestQueue.cancelRequests(this)
    }

    override fun onResume() {
        super.onResume()
        dismissSnackbar()
        // Resuming re-checks the chain, so coming back to the screen continues with whichever load
        // is still missing.
        refreshState()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        saveButton = toolbar.findViewById(R.id.btn_toolbar_action)
        setSupportActionBar(toolbar)
        if (canEdit) {
            saveButton.setText(R.string.save)
            // Save starts disabled; refreshState enables it only once details, room types and
            // timezones are all present.
            saveButton.isEnabled = false
            saveButton.setOnClickListener(this)
            supportActionBar!!.setTitle(R.string.home_menu_edit_device_details)
        } else {
            saveButton.visibility = View.GONE
            supportActionBar!!.setTitle(R.string.home_menu_view_device_details)
        }
    }

    private fun bindViews() {
        loadingView = findViewById(R.id.load_main)

        scroller = findViewById(R.id.scroller)
        // device name
        deviceNameInput = findViewById(R.id.view_device_name)
        // The activity is passed as the editor-action listener, which onEditorAction handles.
        deviceNameEdit = deviceNameInput.createEditTextWithLabel(getString(R.string.device_name), -1, InputType.TYPE_TEXT_FLAG_CAP_WORDS, this)

        // selectors
        roomSpinner = findViewById<InputLayout>(R.id.view_room).createSpinnerWithLabel(getString(R.string.room_type))
        // Each adapter is created over its name list, which is later cleared and refilled in
        // place, so the update selection methods call notifyDataSetChanged afterwards.
        roomTypeAdapter = InputLayout.createSpinnerAdapter(applicationContext, roomSpinner, roomTypeNames)

        floorSpinner = findViewById<InputLayout>(R.id.view_floor).createSpinnerWithLabel(getString(R.string.floor))
        floorAdapter = InputLayout.createSpinnerAdapter(applicationContext, floorSpinner, floorNames)

        locationSpinner = findViewById<InputLayout>(R.id.view_location).createSpinnerWithLabel(getString(R.string.timezone))
        locationAdapter = InputLayout.createSpinnerAdapter(applicationContext, locationSpinner, locationNames)

        // info rows
        wifiValue = bindInfoRow(findViewById(R.id.view_wifi), getString(R.string.wifi_network))
        serialValue = bindInfoRow(findViewById(R.id.view_serial), getString(R.string.serial_number))
        macValue = bindInfoRow(findViewById(R.id.view_mac), getString(R.string.mac_address))
        firmwareValue = bindInfoRow(findViewById(R.id.view_firmware), getString(R.string.firmware_version))

        // Editors get the change-network click listener; read-only users instead get disabled
        // editors and no change-network button.
        if (canEdit) {
            findViewById<View>(R.id.btn_change_network).setOnClickListener(this)
        } else {
            // disable any editors
            deviceNameEdit.isEnabled = false
            roomSpinner.isEnabled = false
            floorSpinner.isEnabled = false
            locationSpinner.isEnabled = false
            deviceNameEdit.setTextColor(ContextCompat.getColor(applicationContext, R.color.textInput))

            // hide change network button for user role
            val btnChangeNetwork = findViewById<View>(R.id.btn_change_network)
            btnChangeNetwork.visibility = View.GONE
        }
    }

    /**
     * Each step returns after starting its load, and that load's success handler calls back here.
     * For example, after details arrive but room types fail, a retry skips details and requests
     * only room types. Details are checked with OR, so an API error that set detailsLoaded but
     * left deviceDetails null still triggers a details reload.
     */
    private fun refreshState() {
        if (!detailsLoaded || deviceDetails == null) {
            loadDeviceDetails()
            return
        }
        if (roomTypes.isEmpty()) {
            loadRoomTypes()
            return
        }
        if (timezones.isEmpty()) {
            loadTimezones()
            return
        }
        saveButton.isEnabled = true
    }

    private fun handleDeviceDetailsResponse(response: ApiResponse<DeviceDetails>) {
        // A null status ends handling, and statuses other than SUCCESS and API_ERROR change
        // nothing here.
        when (response.status ?: return) {
            ApiResponse.ResponseStatus.SUCCESS-> {
                loadingView.visibility = View.GONE
                // A success with null data hides the loader but leaves the state as it was.
                val data = response.data ?: return
                detailsLoaded = true
                deviceDetails = data
                populateFields()
                refreshState()
                return
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                loadingView.visibility = View.GONE
                // Marks the details as loaded even on error, but deviceDetails stays null, so
                // refreshState still reloads the details on retry.
                detailsLoaded = true
                loadErrorDialog = showDialogWithResourcesCancelable(
                    false, true, null,
                    getString(R.string.load_device_details_error), null,
                    getString(R.string.try_again), getString(R.string.cancel), this
                )
                return
            }
            else -> {}
        }
    }

    /**
     * The body is a JSON array whose objects each hold a "room" field. Each such field is parsed
     * as a list of RoomType, and all of them are joined into one list; for example, objects with 3
     * and 2 rooms give 5.
     */
    private fun handleRoomTypesResponse(status: Boolean, code: Int, response: String) {
        var requestStatus = ApiRequests.errorType(status, code, response)
        val roomTypes = mutableListOf<RoomType>()
        // On a connection error nothing is parsed, and the status is handled as errorType returned
        // it.
        if(requestStatus != ApiResponse.ResponseStatus.CONNECTION_ERROR) {
            try {
                val jsonArray = JSONArray(response)
                for (i in 0 until jsonArray.length()) {
                    val json = jsonArray.getJSONObject(i)
                    val objResponse = ApiRequests.parseListResponse(status, code, json["room"].toString(), RoomType::class.java) as ApiResponse<List<RoomType>>
                    roomTypes.addAll(objResponse.data)
                }
                // Once the whole array parses, the status becomes SUCCESS whatever errorType
                // returned; a JSONException leaves the errorType status in place.
                requestStatus = ApiResponse.ResponseStatus.SUCCESS
            } catch (e: JSONException) {
                Logger.error(this, e)
            }
        }
        when (requestStatus ?: return) {
            ApiResponse.ResponseStatus.SUCCESS-> {
                loadingView.visibility = View.GONE
                // An empty list hides the loader but does not call refreshState, so the chain
                // waits for the next trigger.
                if (roomTypes.isNotEmpty()) {
                    setRoomTypes(roomTypes)
                    // Cached in the session so that populateFields can fill the spinner from it on
                    // a later details load.
                    app.sessionStore.updateRoomTypes(roomTypes)
                    refreshState()
                }
                return
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                loadingView.visibility = View.GONE
                loadErrorDialog = showDialogWithResourcesCancelable(
                    false, true, null,
                    getString(R.string.load_room_types_error), null,
                    getString(R.string.try_again), getString(R.string.cancel), this
                )
                return
            }
            else -> {}
        }
    }

    private fun handleTimezonesResponse(response: ApiResponse<List<Timezone>>) {
        when (response.status ?: return) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                loadingView.visibility = View.GONE
                val timezones = response.data
                // As with room types, an empty list stops the chain here without calling
                // refreshState.
                if (timezones.isNotEmpty()) {
                    setTimezones(timezones)
                    app.sessionStore.updateTimezones(timezones)
                    refreshState()
                }
                return
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                loadingView.visibility = View.GONE
                loadErrorDialog = showDialogWithResourcesCancelable(
                    false, true, null,
                    getString(R.string.load_timezones_error), null,
                    getString(R.string.try_again), getString(R.string.cancel), this
                )
                return
            }
            else -> {}
        }
    }

    private fun handleUpdateResponse(response: ApiResponse<*>) {
        // The loader is hidden for every outcome, including a null status.
        loadingView.visibility = View.GONE
        when (response.status ?: return) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                // The cached details now match the form, so hasUnsavedChanges returns false
                // afterwards and back no longer prompts.
                applyFormToDetails()
                setResult(11, resultIntent)
                // OK on this dialog finishes the activity through onClick.
                updatedDialog = showDialogWithResources(
                    false, null, getString(R.string.device_updated),
                    null, R.string.ok, 0, this
                )
                return
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                // Shows the server's message with no listener, and the dialog is not stored, so
                // the form stays open for another try.
                showDialogWithResourcesCancelable(
                    false, true, null, response.message,
                    null, R.string.ok, 0, null
                )
                return
            }
            ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
                showSnackbarAlways(0, loadingView, null)
                return
            }
            else -> {}
        }
    }

    /**
     * Positive saves and negative closes without saving; onClick routes both.
     */
    private fun showUnsavedChangesDialog() {
        unsavedChangesDialog = showDialogWithResourcesCancelable(
            false, true, getString(R.string.save_changes),
            getString(R.string.profile_unsaved_changes), null, R.string.save_changes,
            R.string.close, this
        )
    }

    /**
     * Each load method shows the loader, cancels a still-running request of the same kind and
     * sends a new one. When offline it shows a snackbar with this activity as listener, and
     * onSnackbarDismissed then re-runs refreshState.
     */
    private fun loadDeviceDetails() {
        if (isConnected()) {
            loadingView.visibility = View.VISIBLE
            if (detailsRequest != null && !detailsRequest!!.isCanceled()) {
                detailsRequest!!.cancel()
            }
            detailsRequest = ApiRequests.deviceDetails(device!!.serialNumber, this, this)
            requestQueue.dispatchRequest(detailsRequest)
        } else {
            showSnackbar(0, loadingView, this)
        }
    }

    private fun loadRoomTypes() {
        if (isConnected()) {
            loadingView.visibility = View.VISIBLE
            if (roomTypesRequest != null && !roomTypesRequest!!.isCanceled()) {
                roomTypesRequest!!.cancel()
            }
            roomTypesRequest = ApiRequests.deviceRooms(this, this)
            requestQueue.dispatchRequest(roomTypesRequest)
        } else {
            showSnackbar(0, loadingView, this)
        }
    }

    private fun loadTimezones() {
        if (isConnected()) {
            loadingView.visibility = View.VISIBLE
            if (timezonesRequest != null && !timezonesRequest!!.isCanceled()) {
                timezonesRequest!!.cancel()
            }
            timezonesRequest = ApiRequests.deviceTimezones(this, this)
            // Timezones go through sendDirect, while the other requests use dispatchRequest.
            requestQueue.sendDirect(timezonesRequest)
        } else {
            showSnackbar(0, loadingView, this)
        }
    }

    private fun saveDevice() {
        if (!validateDeviceName()) {
            return
        }
        if (isConnected()) {
            loadingView.visibility = View.VISIBLE
            if (updateRequest != null && !updateRequest!!.isCanceled()) {
                updateRequest!!.cancel()
            }
            // Trimming with it <= ' ' removes spaces and control characters at both ends.
            val newName = deviceNameEdit.text.toString().trim { it <= ' ' }
            // Spinner positions index the parallel lists directly, so all three lists must be
            // filled. The timezone is sent by name, the room as its id and the floor as its count.
            val newTimezone = locationNames[locationSpinner.selectedItemPosition]
            val newRoomType = roomTypes[roomSpinner.selectedItemPosition].id
            val newFloor = floors[floorSpinner.selectedItemPosition].count
            updateRequest = ApiRequests.saveDeviceDetails(
                false, true, device!!.serialNumber, newName, newRoomType,
                newFloor, newTimezone, this, this
            )
            requestQueue.dispatchRequest(updateRequest)
        } else {
            // An offline save shows a snackbar without a listener, unlike the load methods.
            showSnackbar(0, loadingView, null)
        }
    }

    /**
     * A null input keeps the current lists; otherwise both lists are replaced together before the
     * selection is refreshed.
     */
    private fun setFloors(floors: List<LabeledCount>?) {
        if (floors == null) {
            return
        }
        floorNames.clear()
        this.floors.clear()
        this.floors.addAll(floors)
        for (f in this.floors) {
            floorNames.add(f.label)
        }
        updateFloorSelection()
    }

    private fun setTimezones(timezones: List<Timezone>?) {
        if (timezones == null) {
            return
        }
        locationNames.clear()
        this.timezones.clear()
        this.timezones.addAll(timezones)
        for (tz in this.timezones) {
            locationNames.add(tz.name)
        }
        updateLocationSelection()
    }

    private fun setRoomTypes(roomTypes: List<RoomType>?) {
        if (roomTypes == null) {
            return
        }
        roomTypeNames.clear()
        this.roomTypes.clear()
        this.roomTypes.addAll(roomTypes)
        for (rt in this.roomTypes) {
            roomTypeNames.add(rt.name)
        }
        updateRoomTypeSelection()
    }

    private fun startNetworkChange() {
        val intent = Intent(applicationContext, NewDeviceStartActivity::class.java)
        intent.putExtra("extra_connect_new_wifi", true)
        intent.putExtra("extra_device_name", device!!.name)
        // Request code 101 is the one matched in onActivityResult.
        startActivityForResult(intent, 101)
    }

    /**
     * Fills the info rows from the details and fills the spinners from session-cached room types
     * and timezones and from the offset list. Each set call also selects the stored value. If a
     * session cache is empty or null, its list stays empty and refreshState goes on to load it.
     */
    private fun populateFields() {
        val d = deviceDetails!!
        deviceNameEdit.setText(d.deviceName)
        wifiValue.text = d.ssid
        serialValue.text = d.serialNumber
        macValue.text = d.macAddress
        firmwareValue.text = d.firmwareInfo
        setRoomTypes(app.sessionStore.roomTypes)
        setFloors(SensorUtils.getUtcOffsetList())
        setTimezones(app.sessionStore.timezones)
    }

    /**
     * Any connectivity change, on or off, re-runs the chain; when offline, a load only shows the
     * snackbar.
     */
    override fun onConnectivityChanged(isConnected: Boolean) {
        refreshState()
    }

    /**
     * Hides the keyboard first. The check is made on the untrimmed text, so only a fully empty
     * field fails; on failure the field shows the error, takes focus and is scrolled into view.
     */
    fun validateDeviceName(): Boolean {
        UiUtils.toggleKeyboard(applicationContext, false, loadingView)
        if (deviceNameEdit.text.toString().isEmpty()) {
            deviceNameInput.showError(getString(R.string.invalid_device_name))
            deviceNameEdit.requestFocus()
            scroller.smoothScrollTo(0, deviceNameInput.y.toInt())
            return false
        }
        return true
    }

    /**
     * Writes the saved form into deviceDetails, storing the room by name and the floor as its
     * count's string, the same forms hasUnsavedChanges reads back.
     */
    fun applyFormToDetails() {
        val d = deviceDetails!!
        d.deviceName = deviceNameEdit.text.toString().trim { it <= ' ' }
        d.location = locationNames[locationSpinner.selectedItemPosition]
        d.room = roomTypeNames[roomSpinner.selectedItemPosition]
        d.floor = floors[floorSpinner.selectedItemPosition].count.toString()
        // The device and the first cached device with the same serial, ignoring case, are renamed
        // only when the name changed other than in case.
        if (!device!!.name.equals(d.deviceName, ignoreCase = true)) {
            device!!.name = d.deviceName

            // update cached device name (for matching device serial number)
            for (i in app.sessionStore.devices.indices) {
                if (app.sessionStore.devices[i].serialNumber.equals(device!!.serialNumber, ignoreCase = true)) {
                    app.sessionStore.devices[i].deviceName = d.deviceName
                    break
                }
            }
        }
        // The session device list is written back even when no name changed.
        app.sessionStore.updateDevices(app.sessionStore.devices)
    }

    /**
     * Guards hasUnsavedChanges, which dereferences deviceDetails and indexes the lists by spinner
     * position.
     */
    fun isDataReady(): Boolean {
        return deviceDetails != null && !timezones.isEmpty() && !roomTypes.isEmpty()
    }

    fun hasUnsavedChanges(): Boolean {
        // name
        val newName = deviceNameEdit.text.toString().trim { it <= ' ' }
        // location
        val newTimezone = locationNames[locationSpinner.selectedItemPosition]
        val newRoomType = roomTypes[roomSpinner.selectedItemPosition].id
        val newFloor = floors[floorSpinner.selectedItemPosition].count
        val d = deviceDetails!!
        // Name and timezone compare case-insensitively, so a change in case alone is not an
        // unsaved change. The stored room is a name, so it is mapped back through roomTypeNames to
        // compare ids. A room not found in roomTypeNames counts as a change.
        if (!newName.equals(d.deviceName, ignoreCase = true) ||
            !newTimezone.equals(d.location, ignoreCase = true) ||
            newRoomType != roomTypes.getOrNull(roomTypeNames.indexOf(d.room))?.id ||
            !newFloor.toString().equals(d.floor, ignoreCase = true)
        ) {
            return true
        }
        return false
    }

    /**
     * Clearing the flag makes refreshState fetch the details again even though deviceDetails is
     * still set.
     */
    fun reloadDetails() {
        detailsLoaded = false
        refreshState()
    }

    override fun onResponseError(requestType: Int, status: Boolean, code: Int, response: String) {
        // requestType is used as an ordinal into Endpoint. Three endpoints are parsed to their
        // models before the handler runs, while room types are passed raw because their handler
        // parses the nested array itself.
        when (ApiRequests.Endpoint.values()[requestType]) {
            ApiRequests.Endpoint.DEVICE_GET_DETAILS -> handleDeviceDetailsResponse(ApiRequests.parseObjectResponse(status, code, response, DeviceDetails::class.java) as ApiResponse<DeviceDetails>)
            ApiRequests.Endpoint.DEVICE_ROOMS -> handleRoomTypesResponse(status, code, response)
            ApiRequests.Endpoint.DEVICE_TIMEZONES -> handleTimezonesResponse(ApiRequests.parseListResponse(status, code, response, Timezone::class.java) as ApiResponse<List<Timezone>>)
            ApiRequests.Endpoint.DEVICE_EDIT_DETAILS -> handleUpdateResponse(ApiRequests.parseObjectResponse(status, code, response, BaseModel::class.java))
            else -> {}
        }
    }

    override fun onTokenUnauthorized(requestType: Int) {
        finishWithResult()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.debug(this, "$requestCode $resultCode")
        when (requestCode) {
            101 -> {
                // Wi-Fi is restored whatever the result. Only RESULT_OK sets result 13 and reloads
                // the details, so the Wi-Fi row shows the new network.
                WifiUtils.restoreWifi(applicationContext)
                if (resultCode == RESULT_OK) {
                    setResult(13)
                    reloadDetails()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Prompts only when the user can edit, all data is loaded and the form differs from the
        // details; otherwise back works as usual.
        if (canEdit && isDataReady() && hasUnsavedChanges()) {
            showUnsavedChangesDialog()
        } else super.onBackPressed()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Retry resumes the chain at the first missing piece, and any other button leaves the
        // screen.
        if (dialog === loadErrorDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // retry
                refreshState()
            } else {
                finish()
            }
        } else if (dialog === unsavedChangesDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                saveDevice()
            } else { // close without saving
                finish()
            }
        } else if (dialog === updatedDialog) {
            // Only the positive button on the saved dialog finishes the activity.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                finish()
                return
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_toolbar_action -> saveDevice()
            R.id.btn_change_network -> startNetworkChange()
        }
    }

    /**
     * Consumes the editor action for the name field by hiding the keyboard and dropping focus;
     * other views get default handling.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (v === deviceNameEdit) {
            UiUtils.toggleKeyboard(applicationContext, false, v)
            v.clearFocus()
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up button goes through onBackPressed, so the unsaved-changes prompt
            // applies here too.
            android.R.id.home -> { // back button
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * The role alone decides: every role except USER may edit.
         */
        fun canEditDevice(user: User, device: DeviceV2): Boolean {
            return user.userRole != User.UserRole.USER
        }

        /**
         * Shows the label uppercased with the default locale, then clears the value view's hint
         * and returns that view for the caller to fill.
         */
        fun bindInfoRow(layout: View, label: String?): TextView {
            if (label != null) {
                (layout.findViewById<View>(R.id.txt_label) as TextView).text = label.uppercase(Locale.getDefault())
            }
            return layout.findViewById<TextView>(R.id.txt_value).apply {
                hint = ""
            }
        }
    }

    /**
     * Uses the stored floor plus 5 as the position, so "2" selects position 7 and "-5" selects 0.
     * A non-numeric floor throws NumberFormatException and selects position abs(-5) + 1 = 6.
     */
    fun updateFloorSelection() {
        if (deviceDetails == null || floorNames.isEmpty()) return
        // update spinner
        floorSpinner.apply {
            if (floorSpinner != null) {
                try {
                    setSelection(deviceDetails!!.floor.toInt() - -5)
                } catch (e: NumberFormatException) {
                    setSelection(abs(-5) + 1)
                }
            }
        }
        floorAdapter?.notifyDataSetChanged()
    }

    /**
     * Selects the stored timezone by exact name; if it is absent, the index comes from
     * SensorUtils.findTimezoneIndex over the loaded timezones.
     */
    fun updateLocationSelection() {
        if (deviceDetails == null || locationNames.isEmpty()) return
        // update spinner
        locationSpinner.apply {
            if (locationSpinner != null) {
                var index = locationNames.indexOf(deviceDetails!!.location)
                if (index == -1) {
                    index = SensorUtils.findTimezoneIndex(this@NewDeviceEditDetailsActivity.timezones)
                }
                setSelection(index)
            }
        }
        locationAdapter?.notifyDataSetChanged()
    }
    fun updateRoomTypeSelection() {
        // Returns early only when the details are loaded and either the details or the names are
        // missing; otherwise it selects the stored room by its name.
        if ((detailsLoaded && (deviceDetails == null || roomTypeNames.isEmpty()))) return
        // update spinner
        roomSpinner.apply {
            if (roomSpinner != null) {
                setSelection(roomTypeNames.indexOf(deviceDetails!!.room))
            }
        }
        roomTypeAdapter?.notifyDataSetChanged()
    }

    /**
     * Dismissing a snackbar re-runs the chain, so the offline snackbars from the load methods
     * serve as a retry.
     */
    override fun onSnackbarDismissed(code: Int) {
        refreshState()
    }
}
