/*
 * Walks through the cached Aura devices one at a time, joining each device's own Wi-Fi network and
 * sending it the target Wi-Fi credentials from the launching intent. Control is a callback loop:
 * advanceSetupStep releases the previous network, cancels the timeout and moves the index, then
 * connectToWifi joins the device network. A network or SSID callback then calls
 * startConnectionAttempt, and the config result or a failure path returns to advanceSetupStep.
 * currentSerialNumber is set when a device begins and cleared once configuration starts or the
 * device fails, so late failure callbacks do nothing. On API 29 and below a scan runs first and a
 * 20-second timeout guards each device; once the index passes the list, the activity finishes and
 * opens the next screen.
 */
package com.ixlevik.air.ui.setup.aura.main

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.ScanResult
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.databinding.DataBindingUtil
import com.ixlevik.air.api.model.User
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.data.remote.models.AuraDevice
import com.ixlevik.air.databinding.ImportingDevicesBinding
import com.ixlevik.air.ui.setup.aura.building.DeviceDetailsActivity
import com.ixlevik.air.ui.setup.aura.building.SelectBuildingActivity
import app.transmit.WifiConnector
import app.transmit.WifiUtils
import com.ixlevik.wifi.callbacks.ScanListener
import app.transmit.WifiConnector.WifiCallback
import app.transmit.WifiConnector.WifiFailure
import app.netconfig.model.ConfigResult
import app.netconfig.model.DeviceType
import app.netconfig.model.SecurityType
import com.uhooair.biz.R
import timber.log.Timber
import java.util.Calendar

class SetupDeviceActivity : BaseActivity() {

    private lateinit var binding: ImportingDevicesBinding
    private var wifiManager: WifiConnector? = null

    private lateinit var adapter: ImportDeviceAdapter
    /**
     * Index into devices of the device being set up; it reaches devices.size when all are done,
     * which moveToNextDevice treats as the end of setup.
     */
    private var deviceIndex = 0
    private var currentDevice: AuraDevice? = null
    private var deadline: Calendar? = null
    private val devices = mutableListOf<AuraDevice>()
    /**
     * True until the first advanceSetupStep; that call restarts device 0 instead of moving past
     * it, and the scan listener only reacts while it is true.
     */
    private var firstPass = true
    /**
     * Filled by the scan on API 29 and below; if it stays empty because the scan failed or found
     * nothing, advanceSetupStep tries every device without checking visibility.
     */
    private val scanResults = mutableListOf<ScanResult>()
    /**
     * Serial of the device whose failure is still pending; while it is empty, the
     * network-unavailable, connect-failure and timeout paths do nothing.
     */
    private var currentSerialNumber = ""


    /**
     * Read from the intent in onCreate, sent to every device, and passed on to SetupErrorActivity
     * when any device fails.
     */
    private var targetWifi = ""
    private var targetWifiPassword = ""
    private var securityType = SecurityType.OPEN


    private val handler = Handler()

    private val scanListener: ScanListener =
        object : ScanListener {
            override fun onScanFailed() {
                // A failed scan still starts the setup, just with no scan results to filter by.
                if (firstPass) advanceSetupStep()
            }

            override fun onScanResults(list: List<ScanResult>) {
                if (firstPass) {
                    scanResults.addAll(list)
                    advanceSetupStep()
                }
            }
        }

    // Held as Any? because ConnectivityManager.NetworkCallback only exists from API 23.
    private val networkCallback: Any? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // On API 29 and above configuration begins as soon as the device network is
                    // available, while lower APIs wait 3 s in onSsidConnected.
                    wifiManager?.stopListening()
                    startConnectionAttempt()
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    // The guard drops this callback once startConnectionAttempt has cleared the
                    // serial, so a network lost after configuration began leaves the outcome to
                    // onConfigResult.
                    if (currentSerialNumber.isNotEmpty()) {
                        Timber.d("onUnavailable currentSerialNumber not empty = $currentSerialNumber")
                        handleConfigResult() // mark the device as failed
                    }
                }
            }
        else null

    private val connectionCallback = object : WifiConnector.ConnectionCallback {
        override fun onConnected(link: Boolean) {
            // Connecting does not end the step; the device network is released later, and the loop
            // only moves on from onConfigResult or a failure path.
            scheduleReleaseWifi(link)
        }

        override fun onConfigResult(result: ConfigResult) {
            if (result == ConfigResult.SUCCESS) {
                // Success is stored on the device object that the adapter shows, then the loop
                // moves to the next device.
                currentDevice!!.setupStatus = AuraDevice.SetupStatus.SUCCESS
                advanceSetupStep()
            } else {
                // Any other result is stored as a config error, which moveToNextDevice checks for
                // WRONG_WIFI_PASSWORD to stop the whole setup.
                handleConfigResult(false, result)
            }
        }

        private fun scheduleReleaseWifi(isLink: Boolean) {
            // Release the network after a delay.

            val timeout = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) 6000L else 3000L

            // Waits 6 s above API 29 and 3 s otherwise; advanceSetupStep removes this runnable and
            // releases the network itself if the step ends first.
            handler.postDelayed(releaseRunnable, timeout)
        }

        override fun onStatusMessage(statusMessage: String) {
        }
    }

    private val timeoutRunnable = object : Runnable {
        override fun run() {
            onNoNetworkFound()
        }
    }

    private val releaseRunnable = object : Runnable {
        override fun run() {
            releaseWifi()
        }
    }

    /**
     * Hands Wi-Fi back to normal, and on API 29 and above also releases the connector's network;
     * an exception from release is printed and ignored so the caller carries on.
     */
    private fun releaseWifi() {
        WifiUtils.restoreWifi(applicationContext)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wifiManager?.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun connectToWifi() {
        val ssid = currentDevice?.getWiFiName()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and above the device network is requested through networkCallback, which
            // is non-null at these API levels, so the cast holds.
            WifiConnector.requestWifiNetwork(
                applicationContext,
                ssid,
                networkCallback as ConnectivityManager.NetworkCallback
            )
        } else {

            // Below API 29 the connector joins the SSID directly and reports back through this
            // WifiCallback.
            wifiManager?.connect(
                ssid,
                object : WifiCallback {
                    override fun onFailure(failure: WifiFailure, message: String) {
                        if (currentSerialNumber.isNotEmpty()) {
                            Timber.d("failedToConnectToNetwork currentSerialNumber not empty = $currentSerialNumber")
                            handleConfigResult() // mark the device as failed
                        }
                    }

                    override fun onSsidConnected(ssid: String) {
                        wifiManager?.stopListening()
                        // Waits 3 s after joining the device network before configuring it.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                startConnectionAttempt()
                            }
                        }, 3000L)
                    }
                })

        }

        // On API 29 both the network request and this timeout can fail the device; above API 29
        // only onUnavailable can.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // Fail the device if no network response arrives in time.
            scheduleTimeout()
        }
    }

    /**
     * With the defaults the device is marked WITH_ERROR_WIFI_UNAVAILABLE; passing false with a
     * result marks WITH_ERROR_FROM_CONFIG and stores that result, which must then be non-null. The
     * serial is cleared first so repeated failure callbacks for the same device are ignored.
     */
    private fun handleConfigResult(
        isUnAvailable: Boolean = true, result: ConfigResult? = ConfigResult.SUCCESS
    ) {

        currentSerialNumber = ""

        if (isUnAvailable) {
            currentDevice!!.setupStatus = AuraDevice.SetupStatus.WITH_ERROR_WIFI_UNAVAILABLE
        } else {
            currentDevice!!.setupStatus = AuraDevice.SetupStatus.WITH_ERROR_FROM_CONFIG
            currentDevice!!.configResultError = result!!
        }

        advanceSetupStep()
    }

    private fun loadDevices() {
        // An empty cache closes the activity right after the adapter is set.
        devices.addAll(uhooApp.sessionStore.auraDevicesCache)

        // setup recyclerview
        adapter = ImportDeviceAdapter(this, devices)
        binding.devicesRecyclerView.adapter = adapter

        if (devices.size == 0) {
            finish()
            return
        }

        deviceIndex = 0
        wifiManager?.apply {
            val ssids = devices.map {
                it.wifiName
            }
            setSsids(ssids)
        }
        // Device 0 is marked in progress here, and the following advanceSetupStep keeps it because
        // firstPass stops moveToNextDevice from incrementing.
        beginCurrentDevice()

        // Above API 29 setup starts at once; below it, the scan listener calls advanceSetupStep
        // when the scan ends.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            advanceSetupStep()
        } else {
            // Scan first; the setup continues from the scan listener.
            wifiManager?.startScan(scanListener)
        }

    }

    private fun onNoNetworkFound() {

        // Clearing the deadline lets the next scheduleTimeout start a full 20 seconds.
        deadline = null
        if (currentSerialNumber.isNotEmpty()) {
            Timber.d("noNetworkFound currentSerialNumber not empty = $currentSerialNumber")
            handleConfigResult() // handle timeout with fail // serial number clear in handle config
        }
    }

    /**
     * For two devices A and B: the first call keeps index 0 and starts A; after A ends, index 1
     * starts B; after B, index 2 equals the size, so moveToNextDevice finishes the activity and
     * this method returns.
     */
    private fun advanceSetupStep() {
        // stop listening for network info
        handler.removeCallbacks(releaseRunnable)
        releaseWifi()

        // cancel timeout countdown
        cancelTimeout()

        moveToNextDevice()

        if (currentDevice != null) {
            val error = currentDevice!!.configResultError
            // In both cases moveToNextDevice has already finished the activity, so no further
            // device is started.
            if (error == ConfigResult.WRONG_WIFI_PASSWORD) return

            // all devices have been set up
            if (deviceIndex >= devices.size) return
        }

        beginCurrentDevice()


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

            // Start attempting to connect with the new network.
            connectToWifi()
        } else {

            // Check the current scan cache from the last scan that happened before the connection.
            if (scanResults.isNotEmpty()) {
                // A device whose wifiName was absent from the scan is failed as unavailable after
                // 2 s without any connection attempt.
                val networkFound =
                    scanResults.find { result -> result.SSID == currentDevice!!.wifiName }
                if (networkFound == null) {
                    // If we do not see the device, fail it after a short delay.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            handleConfigResult()
                        }
                    }, 2000L)
                    return
                }
            }

            // Start attempting to connect with the new network.
            connectToWifi()
        }
    }


    /**
     * Each device gets a 20-second deadline, cleared by onNoNetworkFound or cancelTimeout. A later
     * call before then waits only for the time left: if 5 s have passed, delay is 15000 ms. If the
     * deadline has already passed, the current device fails at once.
     */
    private fun scheduleTimeout() {

        var delay = 20000L // 20 sec.

        if (deadline == null) {
            deadline = Calendar.getInstance()
            // If we do not get any network responses after 20 seconds, we should end the handshake.
            deadline!!.add(Calendar.MILLISECOND, delay.toInt())
        } else {
            val now = Calendar.getInstance()
            val end = deadline!!.timeInMillis
            delay = end - now.timeInMillis
        }

        if (delay >= 0L) {
            handler.postDelayed(
                timeoutRunnable,
                delay
            )
        } else {
            // Previous deadline already passed.
            onNoNetworkFound()
        }
    }

    private fun startConnectionAttempt() {

        // From here on, the unavailable, connect-failure and timeout paths no longer fail this
        // device; its outcome comes from onConfigResult.
        currentSerialNumber = ""

        wifiManager!!.configure(
            targetWifi,
            targetWifiPassword,
            securityType, DeviceType.AURA,
            connectionCallback
        )
    }

    private fun cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable)
        deadline = null
    }

    private fun beginCurrentDevice() {

        // deviceIndex must be below devices.size; advanceSetupStep returns before calling this
        // once the index reaches the end.
        currentDevice = devices[deviceIndex]
        currentDevice!!.setupStatus = AuraDevice.SetupStatus.IN_PROGRESS
        currentSerialNumber = currentDevice!!.serialNumber

        runOnUiThread {
            run {
                // Progress text is set here only on the first pass; afterwards moveToNextDevice
                // updates it.
                if (firstPass)
                    showProgress()

                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun showProgress() {
        val lastString = if (devices.size > 1) getString(R.string.devices) else getString(R.string.device)

        // After the last device the index equals the size, so the count is clamped: with 3
        // devices, index 1 shows 2 of 3 at 33 percent, and index 3 shows 3 of 3 at 100 percent.
        val deviceIndexToShow = if (deviceIndex + 1 > devices.size) deviceIndex else deviceIndex + 1
        val text = getString(R.string.setting_up_devices, deviceIndexToShow, devices.size, lastString)
        binding.importingTv.text =  text

        val progress = (deviceIndex.toDouble() / devices.size) * 100
        binding.importProgressBar.progress = progress.toInt()
    }

    /**
     * currentDevice still points to the device just handled, since beginCurrentDevice runs after
     * this. A WRONG_WIFI_PASSWORD on it ends the whole setup with RESULT_CANCELED, and passing the
     * last device ends with RESULT_OK and opens the next screen.
     */
    private fun moveToNextDevice() {

        runOnUiThread {
            run {
                showProgress()
                adapter.notifyDataSetChanged()
            }
        }

        // if it's the first pass,do nothing
        if (firstPass) {
            firstPass = false
            return
        }

        deviceIndex++


        runOnUiThread {
            run {
                showProgress()
            }
        }

        currentDevice!!.apply {
            val error = configResultError
            if (error == ConfigResult.WRONG_WIFI_PASSWORD) {
                // stop all setup sequence
                cancelTimeout()
                releaseWifi()

                setResult(RESULT_CANCELED)
                finish()

                return
            }
        }

        if (deviceIndex >= devices.size) {
            // end of loop

            // stop all setup sequence
            cancelTimeout()
            releaseWifi()

            setResult(RESULT_OK)
            finish()

            // check errors
            val hasError = uhooApp.sessionStore.auraDevicesCache.any {
                it.setupStatus == AuraDevice.SetupStatus.WITH_ERROR_WIFI_UNAVAILABLE ||
                        it.setupStatus == AuraDevice.SetupStatus.WITH_ERROR_FROM_CONFIG
            }

            if (!hasError) {
                // redirect to next screen
                val role = uhooApp.sessionStore.user.userRole
                // Without errors, USER and DEVICE_DATA roles go to device details; every other
                // role goes to building selection first.
                if (role == User.UserRole.USER || role == User.UserRole.DEVICE_DATA) {
                    startActivity(Intent(this, DeviceDetailsActivity::class.java))
                } else
                    startActivity(Intent(this, SelectBuildingActivity::class.java))
            } else {
                val intent = Intent(this, SetupErrorActivity::class.java)
                intent.putExtra("extra_target_wifi", targetWifi)
                intent.putExtra("extra_target_wifi_pw", targetWifiPassword)

                startActivity(intent)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When we need target Wi-Fi information, put the extras in the activity that initiates this one.

        WifiUtils.restoreWifi(this)
        binding =
            DataBindingUtil.setContentView(
                this,
                R.layout.activity_import_device
            )

        wifiManager = WifiConnector.getInstance(applicationContext)

        // Both strings and the security type must be present; a missing string throws on the
        // non-null assertion, and a missing security type fails the cast.
        targetWifi = intent.getStringExtra("extra_target_wifi")!!
        targetWifiPassword = intent.getStringExtra("extra_target_wifi_pw")!!
        securityType = intent.getSerializableExtra("extra_security_type") as SecurityType

        loadDevices()
    }


    override fun onPause() {
        super.onPause()
        wifiManager!!.pause()
    }

    override fun onResume() {
        super.onResume()
        wifiManager!!.resume()
    }


    /**
     * Back does nothing, so the screen cannot be left by back partway through the setup.
     */
    override fun onBackPressed() {
        // nothing here
    }

    companion object


}
