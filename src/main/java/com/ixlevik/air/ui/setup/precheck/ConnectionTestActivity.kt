/*
 * Runs a network pre-check before device setup by testing four ports one at a time: ports 80 and
 * 443 on the API host through ConnectionTester.checkPort, and port 8466 on an Asia and an EU
 * device host through a LatencyProbe. Each check runs on a new thread, and its callback calls
 * setPortStatus, which stores the status on the shared PortCheck object, tints the matching
 * indicator and calls runNextCheck. runNextCheck then starts the first check whose status is still
 * null. Once all four have a status, evaluateResults fills PrecheckManager.results with the checks
 * that count as blocked for deviceRegion. showResult then either finishes with RESULT_OK or shows
 * the failure with retry and contact-support buttons, and clears the statuses so a retry repeats
 * all four checks.
 */
package com.ixlevik.air.ui.setup.precheck

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.flurry.android.FlurryAgent
import com.ixlevik.air.api.model.Device
import com.ixlevik.air.app.core.AnalyticsParams
import com.ixlevik.air.app.core.PushPrefs
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.newdevice.NewDeviceLedDialog
import com.ixlevik.air.databinding.DeviceStatusBinding
import com.ixlevik.air.ui.setup.contactsupport.ContactSupportActivity
import com.ixlevik.air.ui.setup.precheck.ConnectionTester.PortCheck.PortStatus
import com.ixlevik.air.ui.setup.precheck.ConnectionTester.ServerRegion
import com.ixlevik.air.util.UiUtils
import com.ixlevik.air.app.wifi.LatencyProbe
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import app.transmit.Logger
import app.netconfig.model.DeviceType
import com.uhooair.biz.R

/**
 * Reports its outcome through setResult with RESULT_OK or RESULT_CANCELED before finishing, and
 * handles clicks on its own two buttons through onClick.
 */
class ConnectionTestActivity : BaseActivity(), View.OnClickListener, NetworkStateLiveData.TimeoutListener {

    private var targetWifi: String? = null
    /**
     * Server code to pair with, read from the intent; setPortStatus overwrites it with the Asia or
     * EU code when only one of the two port 8466 hosts answers, and it is then passed to contact
     * support and logged.
     */
    private var pairRegion: String? = null

    /**
     * Decides which port 8466 hosts must be reachable; evaluateResults treats null like NONE,
     * while setPortStatus then keeps the plain open or blocked color for the 8466 indicator.
     */
    private var deviceRegion: ServerRegion? = null
    private var deviceType = DeviceType.HOME

    private lateinit var binding: DeviceStatusBinding

    /**
     * True from runNextCheck until showResult runs on the UI thread; while it is set, back presses
     * are refused and connectivity changes do not show a result.
     */
    private var checking = false

    /**
     * Probe for the current port 8466 check, replaced by each new probe so that onDestroy can
     * cancel the one still running.
     */
    private var pinger: LatencyProbe? = null

    /**
     * A null status means the check has not run in this round; runNextCheck walks the four checks
     * in the order they are declared here.
     */
    private val port80Check = ConnectionTester.PortCheck(
        80,
        "api.airmonitor.example"
    )
    private val port443Check = ConnectionTester.PortCheck(
        443,
        "api.airmonitor.example"
    )
    private val port8466Check = ConnectionTester.PortCheck(
        8466,
        "device.airmonitor.example"
    )

    /**
     * Shares port 8466 with the Asia check but has its own label, whose _EU suffix is dropped when
     * the port is shown to the user.
     */
    private val port8466EuCheck = ConnectionTester.PortCheck(
        8466,
        "device-eu.airmonitor.example",
        "8466_EU"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observeConnectivity()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_connection_test)

        targetWifi = intent.getStringExtra("extra_target_wifi")
        deviceRegion =
            intent.getSerializableExtra("extra_device_server") as ServerRegion?
        pairRegion = intent.getStringExtra("extra_pair_region")
        deviceType =
            intent.getSerializableExtra("extra_device_type") as DeviceType
        // Without a target network or a device region there is nothing to test, so the screen is
        // closed.
        if (targetWifi == null && deviceRegion == null) {
            finish()
        }

        setupToolbar()
        setupListeners()
    // the checks start when the screen opens
    runNextCheck()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The help menu is only offered for HOME devices.
        if (deviceType == DeviceType.HOME) {
            menuInflater.inflate(R.menu.menu_new_device, menu)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (pinger != null) {
            pinger!!.cancel()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.action_help -> {
                val intent = Intent(this@ConnectionTestActivity, NewDeviceLedDialog::class.java)
                this@ConnectionTestActivity.startActivity(intent)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        dismissSnackbar()
    }

    /**
     * Any snackbar dismissal clears the indicators and resumes checking at the first check that
     * still has no status.
     */
    override fun onSnackbarDismissed(event: Int) {
        resetUi()
        runNextCheck()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.menu_close)
    }

    private fun setupListeners() {
        // Puts the three indicators back to gray and hides the error and buttons before any result
        // arrives.
        resetUi()
        binding.secondaryButton.setOnClickListener(this)
        binding.primaryButton.setOnClickListener(this)
    }

    public override fun onClick(v: View) {
        when (v.id) {
            // Retry resumes at the first null status; after a failure showResult has cleared them
            // all, so all four checks run again.
            R.id.btn_retry -> {
                resetUi()
                runNextCheck()
            }
            R.id.btn_contact_support -> {
                // Contact support gets the network, pair region and device type along with a
                // blocked-port error type; the password, device network and MAC address are sent
                // empty.
                val intent = Intent(this, ContactSupportActivity::class.java)
                intent.putExtra("extra_target_wifi", targetWifi)
                intent.putExtra("extra_target_wifi_pass", "")
                intent.putExtra("extra_uhoo_wifi", "")
                intent.putExtra("extra_pair_region", pairRegion)
                intent.putExtra("extra_mac_address", "")
                intent.putExtra("extra_error_type", ContactSupportActivity.ErrorType.BLOCKED_PORT)
                intent.putExtra("extra_device_type", deviceType)
                startActivity(intent)
            }
        }
    }

    private fun reportBlockedPorts(whereOccurred: String) {
        val results = PrecheckManager.results
        // Nothing is reported when no port was found blocked, so the call made after a passing run
        // sends no event.
        if (results.isNotEmpty()) {
            val params = AnalyticsParams.buildErrorParams(applicationContext, whereOccurred)
            params.put("deviceRegion", deviceRegion?.name)
            // formatBlockedPorts also tints each listed port's indicator red, so this call repeats
            // that tinting.
            params.put("blockedPorts", formatBlockedPorts(results))
            params.put(
                "targetWifi",
                targetWifi
            )
            Logger.warn(this, "log: blocked: " + formatBlockedPorts(results))
            FlurryAgent.setUserId(PushPrefs.getUsername(applicationContext))
            FlurryAgent.logEvent("Setup Failed WiFi Check", params)
        }
    }

    private fun runNextCheck() {
        // The list is cleared on every step and rebuilt only by evaluateResults after the last
        // check, so it stays empty while checks are running.
        PrecheckManager.results.clear()
        checking = true
        binding.loadMain.visibility = View.VISIBLE
        // Checks run one at a time: each result calls setPortStatus, which comes back here, so the
        // first null status is the next check to start.
        when {
            port80Check.status == null -> {
                startPortCheck(port80Check)
            }
            port443Check.status == null -> {
                startPortCheck(port443Check)
            }
            port8466Check.status == null -> {
                startPortCheck(port8466Check)
            }
            port8466EuCheck.status == null -> {
                startPortCheck(port8466EuCheck)
            }
            else -> {
                evaluateResults()
            }
        }
    }

    /**
     * Stops a result that arrives after the screen has started closing from changing the list or
     * the UI.
     */
    private fun evaluateResults() {
        if (isFinishing) {
            return
        }

        // Ports 80 and 443 count as blocked for every region; the contains checks keep each
        // PortCheck in the list only once.
        if (port80Check.status == PortStatus.BLOCKED) {
            val results = PrecheckManager.results
            if (!results.contains(port80Check)) {
                results.add(port80Check)
            }
        }

        if (port443Check.status == PortStatus.BLOCKED) {
            val results = PrecheckManager.results
            if (!results.contains(port443Check)) {
                results.add(port443Check)
            }
        }

        // Port 8466 only counts as blocked for the server region the device needs;
        // without a region it is blocked only when both servers are unreachable.
        if (port8466Check.status === PortStatus.BLOCKED) {
            when (deviceRegion) {
                ServerRegion.BOTH -> {
                    val results = PrecheckManager.results
                    if (!results.contains(port8466Check)) {
                        results.add(port8466Check)
                    }
                }
                ServerRegion.ASIA -> {
                    val results = PrecheckManager.results
                    if (!results.contains(port8466Check)) {
                        results.add(port8466Check)
                    }
                }
                ServerRegion.NONE, null -> {
                    if (port8466EuCheck.status === PortStatus.BLOCKED) {
                        val results = PrecheckManager.results
                        if (!results.contains(port8466Check)) {
                            results.add(port8466Check)
                        }
                    }
                }
                else -> {
                }
            }
        }

        // The EU port counts as blocked for BOTH or EU, and for NONE or no region only when the
        // Asia port is blocked too. For ASIA it is ignored.
        if (port8466EuCheck.status == PortStatus.BLOCKED) {
            when (deviceRegion) {
                ServerRegion.BOTH -> {
                    val results = PrecheckManager.results
                    if (!results.contains(port8466EuCheck)) {
                        results.add(port8466EuCheck)
                    }
                }
                ServerRegion.EU -> {
                    val results = PrecheckManager.results
                    if (!results.contains(port8466EuCheck)) {
                        results.add(port8466EuCheck)
                    }
                }
                ServerRegion.NONE, null -> {
                    if (port8466Check.status === PortStatus.BLOCKED) {
                        val results = PrecheckManager.results
                        if (!results.contains(port8466EuCheck)) {
                            results.add(port8466EuCheck)
                        }
                    }
                }
                else -> {
                }
            }
        }

        showResult()
    }

    /**
     * Only a check that has not reported yet or was blocked is updated, so an OPEN status is never
     * overwritten by a later callback. Either way, runNextCheck is called at the end to move on.
     */
    private fun setPortStatus(portCheck: ConnectionTester.PortCheck, open: Boolean) {
        if (portCheck.status == null || portCheck.status == PortStatus.BLOCKED) {
            var colorRes = if (open)
                R.color.uhooTealBright
            else
                R.color.uhooRed
            val bgColor = ContextCompat.getColor(applicationContext, colorRes)
            portCheck.status = if (open) PortStatus.OPEN else PortStatus.BLOCKED
            Logger.log(this, portCheck.status.toString() + " " + portCheck.port + " " + portCheck.description)
            // Both port 8466 checks share one indicator, so its color is worked out from both
            // statuses and the later check's call decides the final color.
            when (portCheck.port) {
                80 -> {
                    binding.viewCheck80.background = UiUtils.tintDrawable(binding.viewCheck80.background, bgColor)
                }
                443 -> {
                    binding.viewCheck443.background = UiUtils.tintDrawable(binding.viewCheck443.background, bgColor)
                }
                8466 -> {
                    if (deviceRegion != null) {
                        when (deviceRegion!!) {
                            // Example for NONE: the Asia check reports open while EU is still
                            // null, so the else branch gives teal; when EU then reports blocked,
                            // the second branch sets pairRegion to the Asia code and keeps teal.
                            // Both blocked gives red.
                            ServerRegion.NONE -> {
                                colorRes = when {
                                    port8466Check.status === PortStatus.BLOCKED && port8466EuCheck.status === PortStatus.BLOCKED -> R.color.uhooRed
                                    port8466Check.status === PortStatus.OPEN && port8466EuCheck.status === PortStatus.BLOCKED -> {
                                        pairRegion = Device.Server.ASIA.code
                                        R.color.uhooTealBright
                                    }
                                    port8466EuCheck.status === PortStatus.OPEN && port8466Check.status === PortStatus.BLOCKED -> {
                                        pairRegion = Device.Server.EU.code
                                        R.color.uhooTealBright
                                    }
                                    else -> R.color.uhooTealBright
                                }
                            }
                            // BOTH needs both hosts open; after the Asia result alone, EU is still
                            // null, so the indicator is red until the EU check reports open.
                            ServerRegion.BOTH -> {
                                colorRes =
                                    if (port8466Check.status === PortStatus.OPEN && port8466EuCheck.status === PortStatus.OPEN) R.color.uhooTealBright else R.color.uhooRed
                            }
                            // pairRegion is narrowed to Asia only once EU is known to be blocked;
                            // while the EU status is still null, it keeps the value passed in.
                            ServerRegion.ASIA -> {
                                if (port8466Check.status === PortStatus.OPEN) {
                                    colorRes = R.color.uhooTealBright
                                    if (port8466EuCheck.status === PortStatus.BLOCKED) {
                                        pairRegion = Device.Server.ASIA.code
                                    }
                                } else {
                                    colorRes = R.color.uhooRed
                                }
                            }
                            ServerRegion.EU -> {
                                if (port8466EuCheck.status === PortStatus.OPEN) {
                                    colorRes = R.color.uhooTealBright
                                    if (port8466Check.status === PortStatus.BLOCKED) {
                                        pairRegion = Device.Server.EU.code
                                    }
                                } else {
                                    colorRes = R.color.uhooRed
                                }
                            }
                            else -> {
                            }
                        }
                    }
                    binding.viewCheck8466.background = UiUtils.tintDrawable(
                        binding.viewCheck8466.background,
                        ContextCompat.getColor(applicationContext, colorRes)
                    )
                }
            }
        }
        runNextCheck()
    }

    private fun startPortCheck(portCheck: ConnectionTester.PortCheck) {
        // Each check runs on its own new thread, and the task reports back through setPortStatus.
        Thread(PortCheckTask(this, portCheck)).start()
    }

    private fun resetUi() {
        val bgColor = ContextCompat.getColor(applicationContext, R.color.uhooGrayLight2)
        binding.viewCheck80.background = UiUtils.tintDrawable(binding.viewCheck80.background, bgColor)
        binding.viewCheck443.background = UiUtils.tintDrawable(binding.viewCheck443.background, bgColor)
        binding.viewCheck8466.background = UiUtils.tintDrawable(binding.viewCheck8466.background, bgColor)
        binding.viewError.visibility = View.GONE
        binding.viewButtons.visibility = View.INVISIBLE
        binding.txtTitle.text = getString(R.string.newdev_wifi_check)
        binding.txtTime.visibility = View.VISIBLE
    }

    private fun markBlockedPort(portCheck: ConnectionTester.PortCheck) {
        val blockedColor = ContextCompat.getColor(applicationContext, R.color.uhooRed)
        when (portCheck.port) {
            80 -> {
                binding.viewCheck80.background =
                    UiUtils.tintDrawable(binding.viewCheck80.background, blockedColor)
            }
            443 -> {
                binding.viewCheck443.background =
                    UiUtils.tintDrawable(binding.viewCheck443.background, blockedColor)
            }
            8466 -> {
                binding.viewCheck8466.background = UiUtils.tintDrawable(
                    binding.viewCheck8466.background,
                    blockedColor
                )
            }
        }
    }

    /**
     * Posted to the UI thread because it is reached from check callbacks as well as from
     * onConnectivityChanged.
     */
    private fun showResult() {
        runOnUiThread {
            checking = false
            binding.txtWifi.text = targetWifi
            val results =
                PrecheckManager.results
            // No blocked port means the pre-check passed: the caller gets RESULT_OK and the port
            // statuses are left as they are.
            if (results.isEmpty()) {
                setResult(RESULT_OK)
                finish()
            } else {
                binding.loadMain.visibility = View.GONE
                binding.viewButtons.visibility = View.VISIBLE
                binding.viewError.visibility = View.VISIBLE
                val bgColor = ContextCompat.getColor(
                    applicationContext,
                    R.color.uhooTealBright
                )
                // All indicators are first tinted teal; formatBlockedPorts below then tints each
                // blocked port's indicator red.
                binding.viewCheck80.background = UiUtils.tintDrawable(binding.viewCheck80.background, bgColor)
                binding.viewCheck443.background = UiUtils.tintDrawable(binding.viewCheck443.background, bgColor)
                binding.viewCheck8466.background = UiUtils.tintDrawable(binding.viewCheck8466.background, bgColor)
                binding.txtTime.visibility = View.GONE
                binding.txtTitle.text = getString(R.string.newdev_wifi_check_failed_v2)
                binding.txtError.text = getString(
                    R.string.newdev_wifi_check_blocked_port_v2,
                    formatBlockedPorts(results)
                )

                // reset
                port80Check.status = null
                // With every status null again, the next runNextCheck starts over from port 80.
                port443Check.status = null
                port8466Check.status = null
                port8466EuCheck.status = null
            }
            // The resource entry name of the failure string is the location tag sent with the
            // analytics event.
            val whereOccurred = resources.getResourceEntryName(R.string.newdev_wifi_check_failed_v2)
            reportBlockedPorts(whereOccurred)
            Logger.info(this, "pair server: $pairRegion")
        }
    }

    /**
     * Outside a run, a connectivity change shows the last outcome again; with an empty result list
     * this finishes with RESULT_OK.
     */
    override fun onConnectivityChanged(connected: Boolean) {
        super.onConnectivityChanged(connected)
        if (!checking) {
            showResult()
        }
    }

    override fun onBackPressed() {
        // Leaving is only allowed between runs; during a run, a toast asks the user to wait.
        if (!checking) {
            setResult(RESULT_CANCELED)
            finish()
        } else {
            Toast.makeText(this, getString(R.string.wait_connection_tests_running), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds "host (port label)" entries joined by ", " with no trailing separator, so a label of
     * 8466_EU is shown as 8466. As a side effect, every listed port's indicator is tinted red.
     */
    private fun formatBlockedPorts(results: List<ConnectionTester.PortCheck>): String {
        val builder = StringBuilder()
        for ((arrayIdx, portCheck) in results.withIndex()) {
            markBlockedPort(portCheck)
            builder.append(portCheck.host).append(" (port ").append(portCheck.label.replace("_EU", "")).append(")")
            if (arrayIdx != results.size - 1) {
                builder.append(", ")
            }
        }
        return builder.toString()
    }

    private class PortCheckTask(private val activity: ConnectionTestActivity, private val check: ConnectionTester.PortCheck) : Runnable {

        override fun run() {
            // Ports 80 and 443 set a single attempt and retry on ConnectionTester before checking
            // the port; every other port goes through a latency probe.
            if (check.port == 80 || check.port == 443) {
                ConnectionTester.setAttempts(1)
                ConnectionTester.setRetries(1)
                ConnectionTester.checkPort(
                    activity,
                    check,
                    PortCheckCallback(this)
                )
            } else {
                // A probe left over from an earlier check is cancelled before the new one is
                // stored on the activity for onDestroy.
                val pinger = activity.pinger
                pinger?.cancel()
                activity.pinger = ConnectionTester.startProbe(
                    check,
                    PingCallback(this)
                )
            }
        }

        private class PingCallback(private val task: PortCheckTask) :
            LatencyProbe.ProbeListener {
            override fun onProbeComplete(result: LatencyProbe.ProbeResult) {
                Logger.debug(task.activity, "ping res: " + result.code + " " + result.host + " " + result.cancelled)
                // The port counts as open only when the probe code is 0 and a host came back; the
                // cancelled flag is only logged.
                val open = result.code == 0 && !result.host.isNullOrEmpty()
                task.activity.setPortStatus(task.check, open)
            }
        }

        private class PortCheckCallback(private val task: PortCheckTask) : ConnectionTester.ResultCallback {
            override fun onResult(open: Boolean) {
                task.activity.setPortStatus(task.check, open)
            }
        }
    }

    companion object
}
