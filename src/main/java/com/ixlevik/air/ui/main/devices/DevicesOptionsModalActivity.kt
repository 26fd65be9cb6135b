/*
 * Shows a modal of options for one device, passed in as a DeviceV2 extra. It opens child screens
 * for details, thresholds and reconnection, and switches the user's sensor view between bars and
 * tiles. setupContent inflates the layout and wires its buttons; onCreate reads the device, takes
 * the session and request queue from the app, then labels the buttons from the user's role and
 * stored settings. A view switch posts the setting, refetches user settings on success, and closes
 * with RESULT_OK once the refetch ends in success or an API error. Child screens report back
 * through onActivityResult, which passes on a result code and the resultIntent carrying the device
 * before finishing.
 */
package com.ixlevik.air.ui.main.devices

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.View
import android.widget.TextView
import app.transmit.WifiUtils
import com.ixlevik.air.api.model.Device
import com.ixlevik.air.api.model.NewUserSettings
import com.ixlevik.air.api.model.User
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseModalActivity
import com.ixlevik.air.app.screens.device.DeviceAdjustThresholdsActivity
import com.ixlevik.air.app.screens.device.DeviceShareActivityKotlin
import com.ixlevik.air.app.screens.newdevice.NewDeviceStartActivity
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.data.remote.models.UserSettings
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiRequests.Endpoint
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity
import com.ixlevik.air.ui.setup.aura.start.InstructionsActivity
import com.uhooair.biz.R
import org.jetbrains.anko.intentFor

class DevicesOptionsModalActivity : BaseModalActivity(), ApiRequest.ApiRequestListener,
  View.OnClickListener {

  /**
   * Set in onCreate; later code dereferences it with !!, so it relies on onCreate having stored
   * it.
   */
  private var device: DeviceV2? = null
  private lateinit var mApp: UhooApp
  /**
   * The app's dataComponent, assigned in onCreate, which dispatches and cancels this modal's
   * requests.
   */
  private var requestQueue: AuthSessionManager? = null

  /**
   * Kept so that a repeat tap cancels any unfinished request of the same kind before a new one is
   * sent.
   */
  private var dataViewRequest: ApiRequest? = null
  private var connectionRequest: ApiRequest? = null

  /**
   * One intent is reused for every result this modal returns, and onCreate puts the device into
   * it, so each result set with it carries the device back.
   */
  private val resultIntent = Intent()

  /**
   * Handles the user settings refetch that requestConnection starts.
   */
  private fun handleSettingsResponse(apiResponse: ApiResponse<NewUserSettings>) {
    setLoading(false)
    when (apiResponse.status) {
      ApiResponse.ResponseStatus.SUCCESS -> {
        // On success the new settings reach the session store only when the body parsed to data; a
        // null body still closes the modal with RESULT_OK.
        apiResponse.data?.let { mApp.sessionStore.updateUserSettings(it) }
        setResult(Activity.RESULT_OK)
        finish()
      }
      ApiResponse.ResponseStatus.API_ERROR -> {
        // An API error reply still closes the modal with RESULT_OK, the same as success.
        setResult(Activity.RESULT_OK)
        finish()
      }
      ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
        // A connection error keeps the modal open, with loading already hidden and cancelling
        // allowed again.
        showSnackbarAlways(0, loadingView, null)
      }
      else -> {
        //no op
      }
    }
  }

  /**
   * Handles the reply to the view change posted by requestDataView.
   */
  private fun handleGenericResponse(apiResponse: ApiResponse<*>) {
    setLoading(false)
    when (apiResponse.status) {
      // After a successful settings change, user settings are fetched again. That response goes through
      // handleSettingsResponse.
      ApiResponse.ResponseStatus.SUCCESS -> requestConnection()
      // An API error shows the server's message in a dialog and leaves the modal open without
      // refetching settings.
      ApiResponse.ResponseStatus.API_ERROR -> showDialogWithResourcesCancelable(false, true, null, apiResponse.message, null, R.string.ok, 0, null)

      ApiResponse.ResponseStatus.CONNECTION_ERROR -> showSnackbarAlways(0, loadingView, null)
      else -> {
        //no op
      }
    }
  }

  private fun handleDeviceRemoved(apiResponse: ApiResponse<*>) {
    setLoading(false)
    when (apiResponse.status) {
      ApiResponse.ResponseStatus.SUCCESS -> {
        // Result code 14 is set before the dialog, so the caller gets it with the device once the
        // dialog's button finishes the activity.
        setResult(14, resultIntent)
        showDialogWithResources(
            false, null, apiResponse.message, null, R.string.ok, 0
        ) { _, _ -> finish() }
      }
      ApiResponse.ResponseStatus.API_ERROR -> showDialogWithResourcesCancelable(false, true, null, apiResponse.message, null, R.string.ok, 0, null)
      ApiResponse.ResponseStatus.CONNECTION_ERROR -> showSnackbarAlways(0, loadingView, null)
      else -> {
        //no op
      }
    }
  }


  /**
   * Refetches user settings when online; offline, it only shows a snackbar and nothing is sent.
   */
  private fun requestConnection() {
    if (isConnected) {
      setLoading(true)
      // Only one settings fetch runs at a time: the previous one is cancelled if it is still live.
      connectionRequest?.let { if (!it.isCanceled) it.cancel() }
      connectionRequest = ApiRequests.userSettings(this, this)
      requestQueue!!.dispatchRequest(connectionRequest)
    } else
      showSnackbar(0, loadingView, null)
  }

  private fun requestDataView(dataView: NewUserSettings.DataView) {
    if (isConnected) {
      dismissSnackbar()

      setLoading(true)

      dataViewRequest?.let { if (!it.isCanceled) it.cancel() }

      // Posts the "dataview" setting with the code of the chosen view, for example the TILE code
      // when the screen currently shows bars.
      dataViewRequest = ApiRequests.setUserSettings("dataview", dataView.code, this, this)

      requestQueue!!.dispatchRequest(dataViewRequest)
    } else
      showSnackbar(0, loadingView, null)
  }

  /*
* Open Modals
*/

  private fun openThresholds() {
    // Request code 101 is shared by thresholds, edit details, share and transfer, so
    // onActivityResult treats all four alike.
    val intent = Intent(applicationContext, DeviceAdjustThresholdsActivity::class.java)
    // The thresholds screen reads its extra_device as a Device.
    intent.putExtra("extra_device", Device().apply { serialNumber = device!!.serialNumber; deviceName = device!!.name })
    startActivityForResult(intent, 101)
  }

  private fun openAlerts() {
    val intent = Intent(applicationContext, NewDeviceAlertsActivity::class.java)
    intent.putExtra("extra_device", device)
    // Request code 0 has no branch in onActivityResult, so a non-cancelled result from the alerts
    // screen leaves this modal open.
    startActivityForResult(intent, 0)
  }

  private fun openEditDetails() {
    startActivityForResult(
        intentFor<NewDeviceEditDetailsActivity>("extra_device" to device), 101
    )
  }

  private fun openShare() {
    val intent = Intent(applicationContext, DeviceShareActivityKotlin::class.java)
    intent.putExtra("extra_device", device)
    startActivityForResult(intent, 101)
  }

  private fun openTransfer() {
    val intent = Intent(applicationContext, NewDeviceTransferActivity::class.java)
    intent.putExtra("extra_device", device)
    startActivityForResult(intent, 101)
  }

  /**
   * setCancelable(false) is passed while loading, so the modal can't be dismissed while a request
   * is in flight.
   */
  private fun setLoading(loading: Boolean) {
    loadingView.visibility = if (loading) View.VISIBLE else View.GONE
    setCancelable(!loading)
  }

  /**
   * Looks up views that setupContent inflated, so it has to run after the layout is in place.
   */
  private fun bindViews() {
    val status = device?.status
    // Users with role USER see the edit and thresholds entries relabeled as view-only entries.
    if (uhooApp.sessionStore.user.userRole == User.UserRole.USER) {
      findViewById<TextView>(R.id.btn_edit_device).setText(R.string.home_menu_view_device_details)
      findViewById<TextView>(R.id.btn_thresholds).setText(R.string.home_menu_view_thresholds)
    }
    // Alerts, share and transfer entries and their dividers are hidden for every user, although
    // setupContent gives them click handlers.
    findViewById<View>(R.id.btn_alerts).setVisibility(View.GONE);
    findViewById<View>(R.id.divider_alerts).setVisibility(View.GONE);
    findViewById<View>(R.id.btn_share).setVisibility(View.GONE);
    findViewById<View>(R.id.divider_share).setVisibility(View.GONE);
    findViewById<View>(R.id.btn_transfer).setVisibility(View.GONE);
    findViewById<View>(R.id.divider_transfer).setVisibility(View.GONE);
    val reconnectButton = findViewById<TextView>(R.id.btn_reconnect)
    // USER accounts of CLIENT or COMPANY type get no reconnect entry; every other role and type
    // keeps it.
    if (mApp.sessionStore.user.userRole === User.UserRole.USER
      && (mApp.sessionStore.user.userRoleType == User.UserRoleType.CLIENT || mApp.sessionStore.user.userRoleType == User.UserRoleType.COMPANY)
    ) {
      reconnectButton.setVisibility(View.GONE)
    }
    // choose the SIM or Wi-Fi reconnection label
    if (device?.macAddress?.length == 15) {
      reconnectButton.setText(getString(R.string.home_menu_connect_sim))
      reconnectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_device_reconnect_sim, 0)
    } else {
      reconnectButton.setText(getString(R.string.home_menu_connect))
      reconnectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_device_reconnect, 0)
    }

    // The settings object is captured once; the click listener reads its view type again at tap
    // time.
    val settings = mApp.sessionStore.remoteUserSettings

    val dataViewButton = findViewById<TextView>(R.id.btn_sensor_view)
    // The label names the view to switch to: BAR shows the grid label, any other type the default
    // label.
    dataViewButton.setText(
        if (settings.getDataViewType() === UserSettings.DataView.BAR) R.string.home_menu_switch_grid else R.string.home_menu_switch_default
    )
    findViewById<TextView>(R.id.btn_sensor_view).setCompoundDrawablesWithIntrinsicBounds(
        0, 0,
        if (settings.getDataViewType() === UserSettings.DataView.BAR) R.drawable.ic_device_sensor_tile else R.drawable.ic_device_sensor_bar,
        0
    )
    // A tap requests the opposite view: BAR asks for TILE, anything else asks for BAR.
    findViewById<View>(R.id.btn_sensor_view).setOnClickListener {
      requestDataView(
          if (settings.getDataViewType() === UserSettings.DataView.BAR) NewUserSettings.DataView.TILE else NewUserSettings.DataView.BAR
      )
    }
  }

  override fun setupContent() {
    super.setupContent()

    // Inflated with the app theme wrapped around the base context, into the contentView supplied
    // by the base class.
    View.inflate(
        ContextThemeWrapper(baseContext, R.style.uHoo_Theme),
        R.layout.modal_main_devices_options, contentView
    )
    findViewById<View>(R.id.btn_edit_device).setOnClickListener(this)
    findViewById<View>(R.id.btn_thresholds).setOnClickListener(this)
    findViewById<View>(R.id.btn_alerts).setOnClickListener(this)
    findViewById<View>(R.id.btn_share).setOnClickListener(this)
    findViewById<View>(R.id.btn_transfer).setOnClickListener(this)
    findViewById<View>(R.id.btn_reconnect).setOnClickListener(this)
  }

  override fun onResponseError(
      index: Int,
      isOnline: Boolean,
      statusCode: Int,
      response: String
  ) {
    // index is read as an Endpoint ordinal, so it must fall within Endpoint.values() or this
    // throws ArrayIndexOutOfBoundsException.
    val endpoint = Endpoint.values()[index]
    // Each handled endpoint's body is parsed to its own model before its handler branches on
    // status; replies from any other endpoint are ignored.
    when (endpoint) {
      Endpoint.USER_SETTINGS -> {
        // The cast to ApiResponse<NewUserSettings> relies on parseObjectResponse building the
        // response for the class passed in.
        val apiResponse =
          ApiRequests.parseObjectResponse(isOnline, statusCode, response, NewUserSettings::class.java) as ApiResponse<NewUserSettings>
        handleSettingsResponse(apiResponse)
      }
      Endpoint.USER_SET_SETTINGS -> {
        val apiResponse = ApiRequests.parseObjectResponse(isOnline, statusCode, response, BaseModel::class.java)
        handleGenericResponse(apiResponse)
      }
      Endpoint.SHARE_UNSHARE_DEVICE -> {
        val apiResponse = ApiRequests.parseObjectResponse(isOnline, statusCode, response, BaseModel::class.java)
        handleDeviceRemoved(apiResponse)
      }
      else -> {
        //no op
      }
    }
  }

  /**
   * Starts the new-device flow in reconnect mode with the current device name; request code 102
   * makes onActivityResult restore Wi-Fi and finish.
   */
  fun startNewWifiSetup() {
    val intent = Intent(applicationContext, NewDeviceStartActivity::class.java)
    intent.putExtra("extra_connect_new_wifi", true)
    intent.putExtra("extra_device_name", device!!.name)
    startActivityForResult(intent, 102)
  }

  override fun onTokenUnauthorized(statusCode: Int) {
    finishWithResult()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // A cancelled child leaves this modal open, with Wi-Fi left as it is and no result set.
    if (resultCode == Activity.RESULT_CANCELED) return
    when (requestCode) {
      101 -> {
        // The child's own result code is passed on together with the device.
        setResult(resultCode, resultIntent)
        finish()
        WifiUtils.restoreWifi(applicationContext)
        if (requestCode == Activity.RESULT_OK) {
          setResult(13, resultIntent)
        }
        finish()
      }
      102 -> {
        WifiUtils.restoreWifi(applicationContext)
        // On RESULT_OK from the setup flow the caller receives 13; any other code that is not a
        // cancel finishes with whatever result was set before.
        if (resultCode == Activity.RESULT_OK) {
          setResult(13, resultIntent)
        }
        finish()
      }
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.btn_edit_device -> {
        openEditDetails()
      }
      R.id.btn_thresholds -> {
        openThresholds()
      }
      R.id.btn_alerts -> {
        openAlerts()
      }
      R.id.btn_share -> {
        val status = device?.status
        openShare()
      }
      R.id.btn_transfer -> {
        openTransfer()
      }
      R.id.btn_reconnect -> {
        // Devices of version 100 or more take the instructions flow, so 120 does; 99 or a null
        // version falls back to startNewWifiSetup.
        val allowwifisetup = if (device!!.version != null) {
          if (device!!.version!! >= 100) {
            true
          } else {
            false
          }
        } else {
          false
        }
        if (allowwifisetup) {
          // The device location is saved as the timezone before the instructions screen opens.
          uhooApp.sessionStore.saveTimezone(device!!.location)
          val intent = Intent(this, InstructionsActivity::class.java)
          // Same 15-character test as bindViews: SIM_CARD for that length, WIFI otherwise.
          intent.putExtra(
              "extra_connection_type", if (device!!.macAddress.length == 15)
            ConnectionTypeActivity.ConnectionType.SIM_CARD
          else ConnectionTypeActivity.ConnectionType.WIFI
          )
          // Started without a request code, so nothing comes back to onActivityResult and this
          // modal stays open underneath.
          startActivity(intent)
        } else {
          startNewWifiSetup()
        }
      }
      else -> {
        //no op
      }
    }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    observeConnectivity()

    // The device arrives as a Serializable extra under "extra_device".
    device = intent.getSerializableExtra("extra_device") as DeviceV2
    if (device == null) {
      finish()
      return
    }
    // mApp and requestQueue are set before bindViews and before any request, since both read them.
    mApp = uhooApp
    requestQueue = mApp.dataComponent
    resultIntent.putExtra("extra_device", device)
    bindViews()

  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    super.onCreateOptionsMenu(menu)
    // The base menu's check action is disabled and drawn fully transparent; mutate keeps the alpha
    // change from reaching other users of the same drawable.
    menu.findItem(R.id.action_check).isEnabled = false
    menu.findItem(R.id.action_check).icon.mutate().alpha = 0
    return true
  }

  override fun onDestroy() {
    super.onDestroy()
    // Asks the request queue to cancel the requests it holds for this activity.
    requestQueue!!.cancelRequests(this)
  }

  companion object

}
