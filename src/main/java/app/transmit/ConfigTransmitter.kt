/*
 * Runs a device's Wi-Fi setup in order. start takes the phone's current network as the device
 * network and asks requestDeviceType for the model; versionListener then launches WifiConfigTask
 * with the home network's credentials, and profileListener records the name the device will
 * announce. When that task ends, a delayed, timed scan feeds MdnsScanner answers into
 * devicesArray, and checkDevice matches them by name against targetName. A match, the scan timeout
 * or a rejoin of the device network each post a delayed ConfigResponseTask, and confirmListener
 * ends the flow through TransmitListener.onError. Tasks, scanner, network callbacks and worker
 * threads all read and write the same fields, and cancel stops every one of them.
 */
package app.transmit

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.netconfig.model.ConfigResult
import app.netconfig.model.DeviceInfo
import app.netconfig.model.DeviceModel
import app.netconfig.model.DeviceType
import app.netconfig.model.SecurityType
import app.netconfig.task.ConfigResponseTask
import app.netconfig.task.DeviceTypeTask
import app.netconfig.task.WifiConfigTask
import com.uhooair.biz.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * The flow runs as: detect device model, send Wi-Fi credentials, find the device by name over
 * mDNS, then confirm the result. It is a plain class, not an Activity.
 */
@Suppress("MemberVisibilityCanBePrivate")
class ConfigTransmitter(
    private val context: Context,
    private val networkSsid: String?,
    private var password: String,
    private var securityType: SecurityType,
    private var deviceType: DeviceType,
    private val transmitListener: TransmitListener
) {

    /**
     * onStatus is also called from the progress thread, so implementations must not assume the
     * main thread.
     */
    interface TransmitListener {
        fun onStatus(status: String)
        fun onError(error: ConfigResult)
        /**
         * Called once the transmit task ends, with its success flag; the mDNS search and status
         * check still follow, so this is not the end of the flow.
         */
        fun onFinished(success: Boolean)
    }

    /**
     * Delayed work, meaning the scan start and every status check, runs on the main thread through
     * this handler, even when it is posted from worker threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The three task references are kept only so resetTasks and cancel can cancel them; each run
     * overwrites them.
     */
    private var deviceVersionTask: DeviceTypeTask? = null
    private var transmitTask: WifiConfigTask? = null
    private var confirmTask: ConfigResponseTask? = null
    /**
     * When true, the next refreshDevices restarts the scanner rather than starting it.
     */
    private var discovering: Boolean = false
    /**
     * This is true only while a timed scan runs. It gates the retry loop and the confirm step.
     */
    private var progressActive: Boolean = false
    /**
     * Set by a name match or a SUCCESS result; while it is true, the retry rounds in
     * refreshDevices and onScanFinished stop. Only resetTasks clears it.
     */
    private var deviceFound: Boolean = false
    /**
     * Read from the phone's current network in start; startTransmitTask sends it and
     * connectToDevice rejoins it, and both assert that it is not null.
     */
    private var deviceSsid: String? = null
    private var deviceVersion: DeviceModel? = null

    /**
     * Set by the transmit task's onDeviceName. Until then it is null, and reportFailure replaces
     * it with an empty string.
     */
    private var targetName: String? = null
    /**
     * Holds only the most recently posted status check, so cancel and resetTasks can remove it
     * from mainHandler.
     */
    private var pendingConfirm: Runnable? = null
    /**
     * Created fresh in each start call; the retry rounds assert that it is not null.
     */
    private var mdnsScanner: MdnsScanner? = null
    private var connectivityManager: ConnectivityManager? = null

    /**
     * The last entry that matched targetName, handed to ConfigResponseTask. Nothing clears it, so
     * a later check reuses the last match.
     */
    private var foundDevice : DeviceInfo? = null
    /**
     * Each entry carries "name", "host" and an integer "age".
     */
    private var devicesArray = JSONArray()

    private val logTag = ConfigTransmitter::class.java.simpleName

    /**
     * First callback of the flow, fed by the task that requestDeviceType returns in start.
     */
    private val versionListener: DeviceTypeTask.DeviceTypeListener = object : DeviceTypeTask.DeviceTypeListener {
        override fun onModelDetected(deviceModel: DeviceModel) {
            deviceVersion = deviceModel
            Log.d(logTag, "on get device version: $deviceModel")
            // An UNKNOWN model aborts before any credentials are sent.
            if (deviceModel == DeviceModel.UNKNOWN) {
                // The failure path also clears targetName and unbinds the process network.
                reportFailure(ConfigResult.UHOO_INVALID)
            } else {
                startTransmitTask()
            }
        }

    }

    private val profileListener: WifiConfigTask.WifiConfigListener = object : WifiConfigTask.WifiConfigListener {
        override fun onDeviceName(deviceName: String) {
            Log.d(logTag, "profile device: $deviceName")
            // checkDevice compares later mDNS names against this value.
            targetName = deviceName
        }

        override fun onError(errorMessage: String) {
            Log.d(logTag, "profile failed: $errorMessage")
            // Transmit errors are shown as status only; nothing here stops the flow.
            reportStatus(errorMessage)
        }

        override fun onProgress(message: String) {
            Log.d(logTag, "profile msg: $message")
            reportStatus(message)
        }

        override fun onFinished(success: Boolean) {
            Log.d(logTag, "profile completed: $success")
            // The end of the transmit task leads into the mDNS search.
            onConfigResult(success)
        }
    }

    private val mdnsListener: MdnsScanner.MdnsListener = object : MdnsScanner.MdnsListener {
        // Runs on MdnsScanner's receive thread, once for each device in each answer packet.
        override fun onDeviceFound(deviceJson: JSONObject) {
            Log.i(logTag, "Device was found via MDNS : $deviceJson")
            addFoundDevice(deviceJson)

        }
    }

    private val confirmListener: ConfigResponseTask.ConfigResponseListener = object : ConfigResponseTask.ConfigResponseListener {
        override fun onConfigResult(success: Boolean, result: ConfigResult?) {
            if (result != null) {
                // A timeout loops: connectToDevice posts another unconfirmed check, which can time
                // out again, until some other result arrives.
                if(result == ConfigResult.CONFIG_TIMEOUT){
                    // Reconnect to the device and check its status again
                    connectToDevice()
                } else {
                    mdnsScanner?.stop()
                    if (result == ConfigResult.SUCCESS) {
                        // Setting this stops the retry loop in refreshDevices and makes
                        // onScanFinished a no-op.
                        deviceFound = true
                    }
                    // Every result other than CONFIG_TIMEOUT, SUCCESS included, reaches the
                    // listener through onError, so callers must inspect the ConfigResult rather
                    // than treat onError as failure.
                    reportFailure(result)
                }
            } else {
                // A null result is reported as a connection error.
                reportFailure(ConfigResult.CONNECTION_ERROR)
            }
        }

    }

    /**
     * Null below Android M. On Q and later, connectToDevice hands it to
     * WifiConnector.requestWifiNetwork and cancel unregisters it.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    Log.i(logTag, "connectToDevice onAvailable:$network")
                    // Binding routes later sockets of this process over the device network, so the
                    // confirm task reaches the device.
                    connectivityManager?.bindProcessToNetwork(network)
                    // Passing false skips restoreWifi in the check, so the process stays on the
                    // device network it was just bound to.
                    postConfigConfirm(false)
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    Log.i(logTag, "connectToDevice onUnavailable")
                    // No device network could be joined, so the flow ends as out of reach.
                    onOutOfReach()
                }
            }
        } else null

    /**
     * Rejoins the device network by its SSID and then posts an unconfirmed status check; a failure
     * to join ends as out of reach. It is called again after each timed-out check.
     */
    private fun connectToDevice() {
        reportStatus(context.getString(R.string.msg_status_connecting, deviceSsid))

        // Only on Q and later is networkCallback registered. That is why cancel unregisters it
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiConnector.requestWifiNetwork(context, deviceSsid, networkCallback)
        } else {
            WifiConnector.getInstance(context).apply {
                // deviceSsid!! throws if start could not read a current SSID.
                connect(deviceSsid!!, object : WifiConnector.WifiCallback {
                    override fun onFailure(failure: WifiConnector.WifiFailure, message: String) {
                        onOutOfReach()
                    }

                    override fun onSsidConnected(ssid: String) {
                        WifiConnector.getInstance(context).stopListening()
                        postConfigConfirm(false)
                    }
                })
            }
        }
    }

    private fun postConfigConfirm(success: Boolean) {
        // With success the phone is first returned to its normal Wi-Fi before the device status is
        // queried.
        pendingConfirm = Runnable {
            if (success) {
                WifiUtils.restoreWifi(context)
            }
            reportStatus(context.getString(R.string.msg_status_confirm_config_result))
            // foundDevice stays null when no mDNS entry matched targetName.
            confirmTask = ConfigResponseTask(success,this.foundDevice, confirmListener)
            // Runs on the shared pool so the main thread is not blocked; the result comes back
            // through confirmListener.
            confirmTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
        // Only the latest runnable is kept in pendingConfirm, and resetTasks and cancel can remove
        // only that one.
        mainHandler.postDelayed(pendingConfirm!!, 1000)
    }

    private fun showScanProgressDelayed() {
        // Above API 29 the device gets 6 s before the search begins. Otherwise it gets 3 s.
        val delay: Long = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            6000
        } else {
            3000
        }
        mainHandler.postDelayed(
            {
                Log.i(logTag, "Going to show progress dialog for the mdns scan")
                showProgressDialog(message = context.getString(R.string.msg_status_confirm_uhoo_search))
                // With this set, the first refreshDevices calls restart, which closes any socket
                // left open by an earlier run before it queries.
                discovering = true
                refreshDevices()
            },
            delay
        )
    }

    private fun onConfigResult(success: Boolean) {
        if (success) {
            reportStatus(context.getString(R.string.msg_status_config_success))
        } else {
            reportStatus(context.getString(R.string.msg_status_config_failed))
        }
        transmitListener.onFinished(success)
        // The mDNS search is scheduled whether or not the configuration succeeded.
        showScanProgressDelayed()
    }

    // Inform user device is is not available in network
    private fun onOutOfReach() {
        // Out-of-reach goes through the same failure path as any other result, so it also unbinds
        // the process network.
        reportFailure(ConfigResult.UHOO_OUT_OF_REACH)
    }

    /**
     * Compares one mDNS entry, or null after an expiry, with targetName. A missing "name" or
     * "host" throws, is caught, and counts as no match.
     */
    private fun checkDevice(device: JSONObject?){
        var targetDevice = false
        var deviceName: String? = null
        var deviceAddress: String? = null
        try {
            if (device != null) {
                // read device information
                deviceName = device.getString("name")
                deviceAddress = device.getString("host")
            }
            Log.w(logTag, "Checking if $deviceName equals $targetName")
            // With a null device this is true only while targetName is still null.
            targetDevice = deviceName.equals(targetName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (targetDevice) {
            Log.w(logTag, "Set new Device: $deviceName $deviceAddress")
            // foundDevice is updated on every match, even after the scan has ended.
            foundDevice = DeviceInfo(deviceName, deviceAddress)
            // The flag makes a match post the confirm only once per scan, and clearing it also
            // ends the progress thread loop.
            if (progressActive) {
                progressActive = false
                deviceFound = true
                postConfigConfirm(true)
                Log.i(logTag, "Found the device, stopping mDNS discovery")
            }
        }
    }
    /**
     * Reached from the progress thread when its loop ends. It acts only when the loop ran out of
     * time without a match, and then posts an unconfirmed check.
     */
    private fun onScanFinished() {
        if (progressActive && !deviceFound) {
            Log.e(logTag, "mdns onScanFinished")
            progressActive = false
            WifiConnector.getInstance(context).stopListening()
            // With no match within the scan time, the status is still checked, without restoring
            // Wi-Fi.
            postConfigConfirm(false)
        }
    }

    private fun reportFailure(result: ConfigResult) {
        // The configured name is replaced so later mDNS results no longer match it.
        targetName = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Undoes any binding made by networkCallback, so later sockets use the default network
            // again.
            connectivityManager?.bindProcessToNetwork(null)
        }
        transmitListener.onError(result)
    }

    private fun reportStatus(status: String) {
        transmitListener.onStatus(status)
    }

    /**
     * Unlike cancel, this leaves progressActive, the scanner and the network callback untouched.
     */
    private fun resetTasks() {
        Log.e(logTag, "uhootransmit reset")
        deviceFound = false
        deviceVersionTask?.cancel(true)
        transmitTask?.cancel(true)
        confirmTask?.cancel(true)
        if (null != pendingConfirm) {
            mainHandler.removeCallbacks(pendingConfirm!!)
        }
    }

    /**
     * Ages the cached mDNS entries, then starts one scan round on a new thread. Rounds chain while
     * a timed scan is active and nothing has been found.
     */
    private fun refreshDevices() {
        var i: Int
        val devicesArrayCopy = JSONArray()
        val limmit = 5
        var removed = false
        i = 0
        val count = devicesArray.length()
        while (i < count) {
            try {
                val item = devicesArray.getJSONObject(i)
                val age = item.getInt("age")
                // An entry survives five refreshes: age 0 goes to 1, 2, 3, 4, then 5, and is
                // dropped on the sixth call. An entry without an integer "age" throws, so it is
                // left out of the copy.
                if (age < limmit) {
                    item.remove("age")
                    item.put("age", age + 1)
                    Log.i(logTag, "Add item:$item")
                    devicesArrayCopy.put(item)
                } else {
                    Log.i(logTag, "Should remove item:$i")
                    removed = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            i++
        }
        Log.i(logTag, "mdns Updated Devices array:" + devicesArrayCopy.length())
        // The array is replaced whole, so entries leave it only here and in addFoundDevice.
        devicesArray = devicesArrayCopy
        if (removed){
            // An expiry re-runs the match with no device; checkDevice shows when that matches.
            checkDevice(null)
        }
        Thread(Runnable {

            try {
                Log.w(logTag, "Start mDNS discovery")


                // The first call after showScanProgressDelayed restarts the scanner. Later retries
                // call start instead.
                if (discovering) {
                    discovering = false
                    mdnsScanner!!.restart()

                } else {
                    // On a scanner that is already listening, start only sends the query again.
                    mdnsScanner!!.start()
                }

                // Each round waits 10 s for answers before its finally block decides whether to
                // run another.
                Thread.sleep(10000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } finally {
                // This also runs after an interrupt. While the scan is active and nothing is
                // found, each round spawns a new thread after about 10 s.
                if (progressActive && !deviceFound) {
                    // retry discover if not done, and not in backend confirmation phase
                    WifiUtils.restoreWifi(context)
                    refreshDevices()
                }
            }
        }).start()
    }

    /**
     * With the default 45000 ms the scan lasts 45 s. For example, after 9 s the status shows 20%.
     */
    private fun showProgressDialog(time: Int = 45000, message: String) {
        Log.i(logTag, "Showing progress dialog")

        // Repeated calls start no second progress thread.
        if (progressActive) {
            return
        }
        progressActive = true
        // scanTime is in whole seconds, so 45000 ms gives 45 and any remainder under 1000 ms is
        // dropped.
        val scanTime = time / 1000
        reportStatus(message)
        Thread( // start progress thread
            object : Runnable {
                var progress = 0
                override fun run() {
                    // The deadline is fixed once, so the loop ends after scanTime seconds even
                    // when sleeps are interrupted.
                    val endTime = System.currentTimeMillis() + scanTime * 1000
                    while (endTime > System.currentTimeMillis() && progressActive) {
                        progress = (scanTime - (endTime - System.currentTimeMillis()) / 1000).toInt()
                        // percent is a float, so the status reads like "(20.0%) message".
                        val percent = progress.toFloat() / scanTime * 100
                        reportStatus("($percent%) $message")
                        try {
                            Thread.sleep(1000)
                        } catch (e: InterruptedException) {
                            // An interrupt does not end the loop. Only the deadline or clearing
                            // progressActive does.
                            continue
                        }
                    }
                    // After a match or cancel, progressActive is already false here, so
                    // onScanFinished acts only on a timeout.
                    onScanFinished()
                }
            }).start()
    }

    /**
     * Puts the new entry first, with the age 0 the scanner gave it, and copies older entries
     * behind it, so a device seen again is refreshed rather than aged out.
     */
    private fun addFoundDevice(device: JSONObject) {
        // add device on a new array list to refresh status
        val devicesArrayCopy = JSONArray()
        // add new device at top of list
        devicesArrayCopy.put(device)
        var add = true
        // load list of devices already added
        for (i in 0 until devicesArray.length()) try {
            val item = devicesArray.getJSONObject(i)
            // Hosts compare ignoring case. An entry with the new device's host is not copied, so
            // the newest JSON replaces it at the top.
            if (!item.getString("host").equals(device.getString("host"), ignoreCase = true)) {
                // add item to list since is not the target device(already read under previous if)
                for (j in 0 until devicesArrayCopy.length()) try {
                    val newItem: JSONObject = devicesArrayCopy.getJSONObject(j)
                    if (newItem.getString("host")
                            .equals(item.getString("host"), ignoreCase = true)
                    ) {
                        // prevent propagation of already inserted devices with different names
                        add = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (add) {
                    Log.i(logTag, "Add Device from list: $item")
                    devicesArrayCopy.put(item)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.w(logTag, "Device found!")
        devicesArray = devicesArrayCopy

        // Every new answer is matched against targetName at once.
        checkDevice(device)
    }

    private fun startTransmitTask() {
        // deviceVersion is set by versionListener, which calls this only for a known model.
        transmitTask = WifiConfigTask(context, deviceType, deviceVersion, profileListener)
        val list = ArrayList<Any?>()
        // The values are passed by position and must stay in this order. Underscores are stripped
        // from the device SSID before it is sent.
        list.add(deviceSsid!!.replace("_", ""))
        list.add(securityType)
        list.add(networkSsid!!)
        list.add(password)
        // Non-AURA types get "0".
        list.add(if (deviceType === DeviceType.AURA) "15" else "0")
        list.add("")
        // The whole list goes to the task as one argument.
        transmitTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list)

    }

    /**
     * Stops the whole flow. Clearing progressActive first ends the progress thread, makes
     * onScanFinished do nothing, and stops further retry rounds.
     */
    fun cancel() {
        Log.e(logTag, "uhootransmit cancel")
        reportStatus(context.getString(R.string.msg_prov_cancelled))
        progressActive = false
        deviceVersionTask?.cancel(true)
        transmitTask?.cancel(true)
        confirmTask?.cancel(true)
        if (null != pendingConfirm) {
            mainHandler.removeCallbacks(pendingConfirm!!)
        }
        // Closing the scanner ends its receive thread.
        mdnsScanner?.stop()

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Unregistering a callback that was never registered throws
                // IllegalArgumentException, which is caught here.
                connectivityManager?.unregisterNetworkCallback(networkCallback!!)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Entry point; everything after requestDeviceType runs from the listeners above.
     */
    fun start() {
        Log.e(logTag, "uhootransmit start")
        // An empty target SSID fails before any scanner or task is created.
        if (networkSsid.isNullOrEmpty()) {
            reportFailure(ConfigResult.EMPTY_SSID)
            return
        }
        mdnsScanner = MdnsScanner()
        // setup must come before any start or restart of the scanner.
        mdnsScanner!!.setup(context, mdnsListener)
        // This clears deviceFound and any pending confirm left from an earlier run.
        resetTasks()
        // Whatever network the phone is on at start is used as the device network, both for the
        // transmit task and for reconnecting later.
        deviceSsid = WifiUtils.getCurrentSsid(context)

        // This is set before the version task so networkCallback can bind the process once the
        // network is available.
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so resetTasks and cancel can cancel it.
        deviceVersionTask = requestDeviceType(versionListener)

    }
}
