/*
 * Runs the checklist shown before a device is set up: refreshChecks asks PrecheckManager for open
 * issues, shows them through PreCheckAdapter, and hands off to the next setup screen once none
 * remain. When a network is picked, startWifiCheck confirms the connection. runChecks then finds
 * the server region from the account's devices, loading latest data from the API first if needed.
 * It probes four ports one at a time on background threads, and each result feeds checkNextPort
 * until evaluatePortResults records the blocked ports in PrecheckManager.results and reruns the
 * checklist. The port objects, serverRegion and pairRegion carry state between these steps, and
 * busy blocks back navigation while the chain runs.
 */
package com.ixlevik.air.ui.setup.precheck

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import com.android.volley.RequestQueue
import com.flurry.android.FlurryAgent
import com.ixlevik.air.api.model.Device
import com.ixlevik.air.api.model.LatestData
import com.ixlevik.air.api.model.NewSensorData
import com.ixlevik.air.api.model.User
import com.ixlevik.air.app.core.AnalyticsParams
import com.ixlevik.air.app.core.PushPrefs
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.newdevice.NewDeviceLedDialog
import com.ixlevik.air.app.screens.newdevice.NewDevicePowerConnectActivity
import com.ixlevik.air.app.screens.newdevice.NewDeviceUhooWifiConnectActivity
import com.ixlevik.air.databinding.PreSetupBindingBase
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.ui.setup.aura.scanner.ScannerActivity
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity
import com.ixlevik.air.ui.setup.precheck.ConnectionTester.PortCheck
import com.ixlevik.air.ui.setup.precheck.ConnectionTester.PortCheck.PortStatus
import com.ixlevik.air.ui.setup.precheck.ConnectionTester.ServerRegion
import com.ixlevik.air.util.ApiClient
import com.ixlevik.air.app.wifi.LatencyProbe
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import app.transmit.Logger
import app.transmit.WifiUtils
import app.netconfig.model.DeviceType
import com.uhooair.biz.R

class PreSetupListActivity : BaseActivity(), NetworkStateLiveData.TimeoutListener, ApiRequest.ApiRequestListener {

  companion object

  private lateinit var binding: PreSetupBindingBase
  private lateinit var adapter: PreCheckAdapter
  /**
   * Read from extra_retry in onCreate; for HOME devices it decides whether back leaves normally or
   * returns to the power connect step.
   */
  private var retry: Boolean = false

  private var connectionType: ConnectionTypeActivity.ConnectionType? = null

  private lateinit var app: UhooApp
  private var authManager: AuthSessionManager? = null

  private var pinger: LatencyProbe? = null

  /**
   * Set only in updatePortResult, when exactly one of the two device servers is reachable;
   * otherwise it stays null and is passed on as extra_pair_region anyway.
   */
  private var pairRegion: String? = null
  private var targetWifi: String? = null
  /**
   * True from startWifiCheck until refreshChecks runs or the connection check fails; while true,
   * onBackPressed does nothing.
   */
  private var busy: Boolean = false

  /**
   * Stays null until determineRegion sets it, and it is never reset. Later runChecks calls
   * therefore skip region detection and go straight to the port checks. NONE means no device
   * reported an ASIA or EU server.
   */
  private var serverRegion: ServerRegion? = null
  /**
   * Set after any handled latest-data response, so runChecks does not request the data again and
   * goes to determineRegion.
   */
  private var dataLoaded: Boolean = false

  private var subscription: ApiRequest? = null
  private var connectionHandle: RequestQueue? = null

  /**
   * The same list instance is given to the adapter, so refreshChecks clears and refills it in
   * place rather than replacing it.
   */
  private val errors = ArrayList<PrecheckManager.PrecheckIssue>()
  private var deviceType: DeviceType = DeviceType.HOME
  private val devices = ArrayList<Device>()

  /**
   * The four ports are checked in declaration order; a null status means not yet checked.
   * devicePortEu carries the label 8466_EU, which describeBlockedPorts reports as plain 8466.
   */
  private val httpPort = PortCheck(80, "api.vendor.example")
  private val httpsPort = PortCheck(443, "api.vendor.example")
  private val devicePort = PortCheck(8466, "device.vendor.example")
  private val devicePortEu = PortCheck(8466, "device-eu.vendor.example", "8466_EU")

  /**
   * Reruns the checklist when location providers change, so the list follows location being
   * switched on or off; registered in onResume and unregistered in onPause.
   */
  private val providerReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      refreshChecks()
    }
  }

  /**
   * A null list leaves the current devices untouched; any other list replaces the contents,
   * including with an empty list.
   */
  private fun replaceDevices(list: List<Device>?) {
    if (list != null) {
      devices.clear()
      devices.addAll(list)
    }
  }

  /**
   * Any connectivity change, up or down, turns on the adapter's confirmed state and rebuilds the
   * issue list.
   */
  override fun onConnectivityChanged(isConnected: Boolean) {
    super.onConnectivityChanged(isConnected)
    adapter.setShowConfirmed(true)
    refreshChecks()
  }


  override fun onResume() {
    super.onResume()
    registerProviderReceiver()
  }

  /**
   * Error responses to the latest-data request go through handleLatestData too; there, API_ERROR
   * and CONNECTION_ERROR still mark data as loaded and continue to region detection.
   */
  override fun onResponseError(endpointCode: Int, validResponse: Boolean, responseCode: Int, responseMessage: String?) {
    val response = ApiRequests.parseObjectResponse(validResponse, responseCode, responseMessage, LatestData::class.java) as ApiResponse<LatestData>
    handleLatestData(response)
  }

  override fun onTokenUnauthorized(endpointCode: Int) {
    finishWithResult()
  }

  /**
   * Uses the same version check as registerProviderReceiver, so it only unregisters a receiver
   * that was registered.
   */
  private fun unregisterProviderReceiver() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      unregisterReceiver(providerReceiver)
    }
  }

  override fun onPause() {
    super.onPause()
    unregisterProviderReceiver()
  }

  private fun registerProviderReceiver() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val filter = IntentFilter("android.location.PROVIDERS_CHANGED")
      filter.addAction("android.intent.action.PROVIDER_CHANGED")
      registerReceiver(providerReceiver, filter)
    }
  }

  private fun showWaitingMessage() {
    binding.loadMain.visibility = View.VISIBLE
    binding.loadMain.findViewById<TextView>(R.id.progress_text).text = getString(R.string.wait_connection_tests_running)
    binding.loadMain.findViewById<TextView>(R.id.progress_text).visibility = View.VISIBLE
  }

  private fun hideWaitingMessage() {
    binding.loadMain.visibility = View.GONE
    binding.loadMain.findViewById<TextView>(R.id.progress_text).visibility = View.GONE
  }

  /**
   * Reached from refreshChecks only when no issues remain. HOME setups need a target network and
   * return it to the caller as a result coded RESULT_FIRST_USER + 10 instead of starting the next
   * screen here. Other device types go to the scanner when on WIFI with a target network, or on
   * SIM_CARD. In any other case the checklist is rebuilt.
   */
  private fun continueSetup() {
    if (deviceType == DeviceType.HOME) {
      if (targetWifi != null) {
        FlurryAgent.logEvent("Pre-setup Check Valid", AnalyticsParams.buildUserErrorParams(uhooApp, "Setup continues..."))
        val intent = Intent(applicationContext, NewDeviceUhooWifiConnectActivity::class.java)
        intent.putExtra("extra_target_wifi", targetWifi)
        intent.putExtra("extra_pair_region", pairRegion)
        intent.putExtra("extra_reconnect_device", this.intent.getBooleanExtra("extra_reconnect_device", false))
        setResult(Activity.RESULT_FIRST_USER + 10, intent)
        finish()
        overridePendingTransition(0, android.R.anim.fade_out)
      } else {
        refreshChecks()
      }
    } else {
      if ((connectionType == ConnectionTypeActivity.ConnectionType.WIFI && targetWifi != null) ||
        connectionType == ConnectionTypeActivity.ConnectionType.SIM_CARD) {
        FlurryAgent.logEvent("Pre-setup Check Valid", AnalyticsParams.buildUserErrorParams(uhooApp, "Setup continues..."))
        finish()
        val intent = Intent(this, ScannerActivity::class.java)
        intent.putExtra("extra_target_wifi", targetWifi)
        intent.putExtra("extra_connection_type", connectionType)
        startActivity(intent)
      } else {
        refreshChecks()
      }
    }
  }

  /**
   * Wrapped in runOnUiThread because port callbacks and the broadcast receiver call it from other
   * threads. It also ends the busy state, so every completed chain re-enables back navigation.
   * With two issues, the logged text is their names joined as "A, B".
   */
  private fun refreshChecks() {
    runOnUiThread {
      errors.clear()
      busy = false
      hideWaitingMessage()
      val checks = PrecheckManager.companion.checkIssues(this, deviceType, connectionType)
      if (checks.size > 0) {
        val eventScreen = checks.joinToString { it.name }
        FlurryAgent.logEvent("Pre-setup Check List", AnalyticsParams.buildUserErrorParams(uhooApp, eventScreen))
        errors.addAll(checks)
        adapter.notifyDataSetChanged()
      } else {
        continueSetup()
      }
    }

  }

  /**
   * Joins host and label for each port with ", ", removing _EU from labels. For devicePortEu alone
   * the result is "device-eu.vendor.example (port 8466)".
   */
  private fun describeBlockedPorts(errors: MutableList<PortCheck>): String {
    val sb = StringBuilder()
    for ((index, error) in errors.withIndex()) {
      val last = index == errors.size - 1
      sb.append(error.host)
      sb.append(" (port ")
      sb.append(error.label.replace("_EU", ""))
      sb.append(")")
      if (!last) {
        sb.append(", ")
      }
    }

    return sb.toString()
  }

  /**
   * Clears the shared results on every step, so only the final evaluatePortResults pass fills it.
   * Each call starts at most one check, and because updatePortResult calls back here, the chain
   * moves one port forward per result until all four have a status.
   */
  private fun checkNextPort() {
    PrecheckManager.results.clear()

    if (httpPort.status == null) {
      startPortCheck(httpPort)
    } else if (httpsPort.status == null) {
      startPortCheck(httpsPort)
    } else if (devicePort.status == null) {
      startPortCheck(devicePort)
    } else if (devicePortEu.status == null) {
      startPortCheck(devicePortEu)
    } else {
      evaluatePortResults()
    }
  }

  /**
   * Web ports are reported whenever blocked. Device ports depend on region: ASIA reports only
   * 8466, EU only 8466_EU, and BOTH either one. NONE reports them only when both are blocked. For
   * example, with NONE, 8466 blocked and 8466_EU open, nothing is reported because one device
   * server is still reachable. Nothing happens if the activity is finishing.
   */
  private fun evaluatePortResults() {
    if (!isFinishing) {
      if (httpPort.status == PortStatus.BLOCKED && !PrecheckManager.results.contains(httpPort)) {
        PrecheckManager.results.add(httpPort)
      }
      if (httpsPort.status == PortStatus.BLOCKED && !PrecheckManager.results.contains(httpsPort)) {
        PrecheckManager.results.add(httpsPort)
      }
      if (devicePort.status == PortStatus.BLOCKED && (
          serverRegion == ServerRegion.ASIA || serverRegion == ServerRegion.BOTH ||
            serverRegion == ServerRegion.NONE && devicePortEu.status == PortStatus.BLOCKED
          ) && !PrecheckManager.results.contains(devicePort)) {
        PrecheckManager.results.add(devicePort)
      }
      if (devicePortEu.status == PortStatus.BLOCKED && (
          serverRegion == ServerRegion.EU || serverRegion == ServerRegion.BOTH ||
            serverRegion == ServerRegion.NONE && devicePort.status == PortStatus.BLOCKED
          ) && !PrecheckManager.results.contains(devicePortEu)) {
        PrecheckManager.results.add(devicePortEu)
      }

      if (PrecheckManager.results.isNotEmpty()) {
        val eventScreen = resources.getResourceEntryName(R.string.newdev_wifi_check_failed_v2)
        logWifiCheckFailure(eventScreen)
      }
      Logger.info(this, "pair server: $pairRegion")
      refreshChecks()
    }
  }

  /**
   * Clears PrecheckManager state left by an earlier screen before the adapter is bound to the
   * errors list.
   */
  private fun setupRecyclerView() {
    PrecheckManager.connectedSsid = null
    PrecheckManager.results.clear()
    adapter = PreCheckAdapter(this, deviceType, errors)
    binding.recyclerViewPreSetup.adapter = adapter
  }

  private fun setupToolbar() {
    val toolbar = binding.toolbar.findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)
    supportActionBar!!.setDisplayShowTitleEnabled(false)
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    supportActionBar!!.setHomeAsUpIndicator(R.drawable.menu_back)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    WifiUtils.initialize(applicationContext)
    retry = intent.getBooleanExtra("extra_retry", false)
    // extra_device_type must be present, since the cast is to a non-null type; the connection type
    // may be absent.
    deviceType = intent.getSerializableExtra("extra_device_type") as DeviceType
    connectionType = intent.getSerializableExtra("extra_connection_type") as ConnectionTypeActivity.ConnectionType?

    observeConnectivity()

    binding = DataBindingUtil.setContentView(this, R.layout.activity_presetup_list)
    app = uhooApp
    authManager = app.dataComponent
    setupToolbar()
    setupRecyclerView()
    // the list is built when the screen opens, not only on a later connectivity change
    refreshChecks()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // The help menu item is only offered for HOME devices.
    if (deviceType == DeviceType.HOME) {
      menuInflater.inflate(R.menu.menu_new_device, menu)
    }
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        return true
      }
      R.id.action_help -> {
        val helpIntent = Intent(this@PreSetupListActivity, NewDeviceLedDialog::class.java)
        startActivity(helpIntent)
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * A granted permission refreshes the list. For a denied location (9997) or camera (9996)
   * request, the matching details screen opens when the system no longer offers a rationale;
   * otherwise the list is refreshed so the issue stays shown.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      refreshChecks()
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        when (requestCode) {
          9997 -> {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
              openErrorDetails(PrecheckManager.PrecheckIssue.LOCATION_ACCESS_NOT_ALLOWED)
              return
            }
          }
          9996 -> {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
              openErrorDetails(PrecheckManager.PrecheckIssue.CAMERA_ACCESS_NOT_ALLOWED)
              return
            }
          }
        }
      }
      refreshChecks()
    }
  }

  /**
   * Relies on targetWifi having been set by startWifiCheck, which starts the chain that leads
   * here. The blocked-port text is built twice, once for the event and once for the log.
   */
  private fun logWifiCheckFailure(eventScreen: String) {
    if (PrecheckManager.results.isNotEmpty()) {
      val params = AnalyticsParams.buildErrorParams(applicationContext, eventScreen)
      params["deviceRegion"] = serverRegion?.name
      params["blockedPorts"] = describeBlockedPorts(PrecheckManager.results)
      params["targetWifi"] = targetWifi!!
      Logger.warn(this, "log: blocked: ${describeBlockedPorts(PrecheckManager.results)}")

      FlurryAgent.setUserId(PushPrefs.getUsername(applicationContext))

      FlurryAgent.logEvent("Setup Failed WiFi Check", params)
    }
  }

  /**
   * Every check runs off the main thread. Web ports get one attempt and one retry through
   * ConnectionTester. Device ports get a latency probe, and a running probe is cancelled first. A
   * probe counts as success only with code 0 and a non-empty host. Both callbacks go to
   * updatePortResult on whatever thread delivers them.
   */
  private fun startPortCheck(port: PortCheck) {
    Thread {
      // Web ports get a connection check, device ports a latency probe
      if (port.port == 80 || port.port == 443) {
        ConnectionTester.setAttempts(1)
        ConnectionTester.setRetries(1)
        ConnectionTester.checkPort(this, port, object : ConnectionTester.ResultCallback {
          override fun onResult(success: Boolean) {
            updatePortResult(port, success)
          }
        })
      } else {
        pinger?.cancel()
        pinger = ConnectionTester.startProbe(port, object : LatencyProbe.ProbeListener {
          override fun onProbeComplete(result: LatencyProbe.ProbeResult) {
            Logger.verbose(this@PreSetupListActivity, "ping res: ${result.code} ${result.host} ${result.cancelled}")
            val success = result.code == 0 && !result.host.isNullOrEmpty()
            updatePortResult(port, success)
          }

        })
      }
    }.start()
  }

  /**
   * SUCCESS and API_ERROR update the session store even when data is null, in which case devices
   * and sensor data are updated with null. The devices are then reloaded from the store before the
   * region is worked out. Any other status does nothing, which stops the check chain.
   */
  private fun handleLatestData(response: ApiResponse<LatestData>) {
    when (response.status) {
      ApiResponse.ResponseStatus.SUCCESS, ApiResponse.ResponseStatus.API_ERROR -> {
        dataLoaded = true
        var devices: List<Device>? = null
        var data: List<NewSensorData>? = null
        if (response.data != null) {
          devices = response.data?.devices
          data = response.data?.data
          app.sessionStore.updateUserSettings(response.data?.userSettings)
        }
        app.sessionStore.updateDevices(devices)
        app.sessionStore.updateSensorData(data)
        replaceDevices(app.sessionStore.devices)
        determineRegion()

      }
      ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
        dataLoaded = true
        determineRegion()
      }
      else -> {
      }
    }

  }

  /**
   * Resets all four statuses so each run probes every port again. It then follows one of three
   * paths: a known region goes straight to ports; devices, loaded data or a DEVICE_DATA role go to
   * region detection; otherwise data is fetched first.
   */
  private fun runChecks() {
    httpPort.status = null
    httpsPort.status = null
    devicePort.status = null
    devicePortEu.status = null

    if (serverRegion != null) {
      checkNextPort()
    } else if (devices.isNotEmpty() || dataLoaded || app.sessionStore.user.userRole == User.UserRole.DEVICE_DATA) {
      determineRegion()
    } else {
      startDataSync()
    }
  }

  /**
   * Merges device servers into one region. ASIA followed by EU, or EU followed by ASIA, gives
   * BOTH. For example, devices [ASIA, EU, ASIA] move the region null to ASIA to BOTH, and it stays
   * BOTH. Devices without a server, or with other servers, are skipped.
   */
  private fun determineRegion() {
    devices.forEach {
      it.server?.let { server ->
        when (server) {
          Device.Server.ASIA -> {
            if (serverRegion == null) {
              serverRegion = ServerRegion.ASIA
            } else if (serverRegion == ServerRegion.EU) {
              serverRegion = ServerRegion.BOTH
            }
          }
          Device.Server.EU -> {
            if (serverRegion == null) {
              serverRegion = ServerRegion.EU
            } else if (serverRegion == ServerRegion.ASIA) {
              serverRegion = ServerRegion.BOTH
            }
          }
          else -> {

          }
        }
      }
    }

    if (serverRegion == null) {
      serverRegion = ServerRegion.NONE
    }

    Logger.info(this, "existing server: $serverRegion")

    checkNextPort()
  }

  /**
   * Back is ignored while a network check is running.
   */
  override fun onBackPressed() {
    if (busy) {
      return
    }
    // Without a retry, go back to the power connect step instead
    if (deviceType == DeviceType.HOME) {
      if (!retry) {
        openPowerConnect()
      } else {
        super.onBackPressed()
      }
    } else {
      super.onBackPressed()
    }
  }

  /**
   * Cancels requests on the old queue and any live subscription before sending a new latest-data
   * request through authManager. When offline, a snackbar is shown, and onSnackbarDismissed
   * retries runChecks.
   */
  private fun startDataSync() {
    if (isConnected()) {
      connectionHandle?.cancelAll(this)
      connectionHandle = AuthSessionManager.createDefaultQueue(applicationContext)
      if (subscription?.isCanceled == false) {
        subscription?.cancel()
      }
      subscription = ApiRequests.latestData(connectionHandle, this, this)
      authManager?.dispatchRequest(subscription)
    } else {
      showSnackbar(0, binding.loadMain, this)
    }
  }

  /**
   * Returning from the connection test (9999) or an issue's details (9998) rebuilds the list
   * whatever the result code.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      9999, 9998 -> {
        refreshChecks()
      }
    }
  }

  /**
   * A status is only written when it is null or BLOCKED, so an OPEN port is never downgraded. The
   * pairing region is decided after 8466_EU, the last port checked, when both device results
   * exist. For example, with NONE, 8466 OPEN and 8466_EU BLOCKED, pairRegion becomes the ASIA
   * code. BOTH leaves it unchanged. The chain always continues through checkNextPort.
   */
  private fun updatePortResult(port: PortCheck, success: Boolean) {
    if (port.status == null || port.status == PortStatus.BLOCKED) {
      port.status = if (success) PortStatus.OPEN else PortStatus.BLOCKED

      Logger.debug(this, "${port.status} ${port.port} ${port.host}")
      // Pick the pairing region when only one device server is reachable
      if (port == devicePortEu) {
        when (serverRegion) {
          ServerRegion.ASIA -> {
            if (devicePort.status == PortStatus.OPEN && devicePortEu.status == PortStatus.BLOCKED) {
              pairRegion = Device.Server.ASIA.code
            }
          }
          ServerRegion.EU -> {
            if (devicePortEu.status == PortStatus.OPEN && devicePort.status == PortStatus.BLOCKED) {
              pairRegion = Device.Server.EU.code
            }
          }
          ServerRegion.NONE -> {
            if (devicePort.status == PortStatus.OPEN && devicePortEu.status == PortStatus.BLOCKED) {
              pairRegion = Device.Server.ASIA.code
            } else if (devicePortEu.status == PortStatus.OPEN && devicePort.status == PortStatus.BLOCKED) {
              pairRegion = Device.Server.EU.code
            }
          }
          else -> {
          }
        }
      }
    }
    checkNextPort()
  }

  /**
   * Hands the power connect intent back to the caller as a result marked for restart, instead of
   * starting it directly.
   */
  private fun openPowerConnect() {
    val intent = Intent(applicationContext, NewDevicePowerConnectActivity::class.java)
    intent.putExtra("extra_restart_activity", true)
    intent.putExtra("extra_reconnect_device", this.intent.getBooleanExtra("extra_reconnect_device", false))
    setResult(Activity.RESULT_FIRST_USER + 10, intent)
    finish()
  }

  /**
   * Sends an issue to its handler: the connection test screen for a failed Wi-Fi test, a
   * permission request for location or camera, and the details screen for everything else. The
   * request codes match those handled in onActivityResult and onRequestPermissionsResult. Below
   * API 23, the permission issues do nothing.
   */
  fun onErrorSelected(error: PrecheckManager.PrecheckIssue) {
    when (error) {
      PrecheckManager.PrecheckIssue.WIFI_CONNECTION_TEST_FAILED -> {
        val intent = Intent(this@PreSetupListActivity, ConnectionTestActivity::class.java)
        intent.putExtra("extra_target_wifi", targetWifi)
        intent.putExtra("extra_pair_region", pairRegion)
        intent.putExtra("extra_device_server", serverRegion)
        intent.putExtra("extra_device_type", deviceType)
        startActivityForResult(intent, 9999)
      }
      PrecheckManager.PrecheckIssue.LOCATION_ACCESS_NOT_ALLOWED -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 9997)
        }
      }
      PrecheckManager.PrecheckIssue.CAMERA_ACCESS_NOT_ALLOWED -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          requestPermissions(arrayOf(Manifest.permission.CAMERA), 9996)
        }
      }
      else -> {
        openErrorDetails(error)
      }
    }
  }

  private fun openErrorDetails(eventScreen: PrecheckManager.PrecheckIssue) {
    val intent = Intent(this@PreSetupListActivity, PreSetupDetailsActivity::class.java)
    intent.putExtra("extra_error_type", eventScreen)
    intent.putExtra("extra_device_type", deviceType)
    startActivityForResult(intent, 9998)
  }

  /**
   * Records the chosen network, marks the screen busy and shows the overlay before checking the
   * connection. On success, it reloads devices from the session store and starts the port checks.
   * On failure, it clears the SSID and busy state and turns off the adapter's confirmed state.
   */
  fun startWifiCheck(network: String) {
    ConnectionTester.resetState(this)
    PrecheckManager.connectedSsid = network
    targetWifi = network
    busy = true
    showWaitingMessage()
    ApiClient.checkConnection(this, object : ApiClient.Companion.Callback {
      override fun onResult(success: Boolean) {
        runOnUiThread {
          if (success) {
            replaceDevices(app.sessionStore.devices)
            runChecks()
          } else {
            PrecheckManager.connectedSsid = null
            busy = false
            hideWaitingMessage()
            adapter.setShowConfirmed(success)
          }
        }
      }

    })
  }

  /**
   * Dismissing the offline snackbar retries the whole run.
   */
  override fun onSnackbarDismissed(requestCode: Int) {
    runChecks()
  }
}
