/*
 * Shows a contact-support form during device setup that collects a 12-character MAC address and
 * free-text details and sends them as a feedback request. onCreate reads the setup extras in
 * initViews, then calls refreshConnection, which re-reads the WiFi state and drives
 * updateStatusMessage and updateSendButton. The same refresh runs on each connectivity change and
 * after each reconnect attempt. While the phone is on a device network, updateStatusMessage calls
 * reconnectToTargetWifi unless the error is BLOCKED_PORT. Both a successful send and the back
 * button choose the next screen from errorType, and most paths return the built intent to the
 * caller with result code 11.
 */
package com.ixlevik.air.ui.setup.contactsupport

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import app.transmit.isDeviceSsid
import app.transmit.WifiConnector
import app.transmit.WifiUtils
import app.transmit.WifiUtils.ConnectionType
import app.netconfig.model.ConfigResult
import app.netconfig.model.DeviceType
import app.netconfig.model.SecurityType
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.newdevice.NewDeviceConfigFailedActivity
import com.ixlevik.air.databinding.SupportFormBindingBase
import com.ixlevik.air.network.ApiObject
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.ui.setup.aura.main.SetupErrorActivity
import com.ixlevik.air.ui.setup.precheck.ConnectionTestActivity
import com.uhooair.biz.R

class ContactSupportActivity : BaseActivity(), View.OnClickListener, ApiRequest.ApiRequestListener {
    /**
     * Connection fields are written only by refreshConnection and read by updateSendButton and
     * updateStatusMessage.
     */
    private var connectionType: ConnectionType? = null
    private var wifiConnected = false
    private var onUhooNetwork = false
    private var currentSsid: String? = null
    private var macAddress: String? = null
    private var targetWifi: String? = null
    private var targetWifiPassword: String? = null
    private var uhooWifi: String? = null
    private var pairRegion: String? = null
    /**
     * Passed on unchanged to the config-failed screen.
     */
    private var configResult: ConfigResult? = null
    private lateinit var mApp: UhooApp
    private var configManager: AuthSessionManager? = null
    private lateinit var binding: SupportFormBindingBase
    private var wifiMonitor: WifiConnector? = null
    private var configTask: ApiRequest? = null
    /**
     * This default is replaced in initViews, which requires an "extra_error_type" extra.
     */
    private var errorType: ErrorType = ErrorType.WIFI_OUT_OF_REACH
    /**
     * Sent as the report type only for AURA_SETUP_ERROR; other types send a number derived from
     * the enum order.
     */
    private var errorTypeDetail: String = ""
    private var deviceType: DeviceType = DeviceType.HOME

    /**
     * Reconnects the phone to target WiFi
     */
    private fun reconnectToTargetWifi() {
        // On SDK >= Q, only check whether we are already connected to the target WiFi
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Check if we are already connected to target WiFi
            val connectionType = WifiUtils.getConnectionType(applicationContext)
            // On Q and above no connect call is made; the state is refreshed only when the phone
            // is already on the target SSID, and otherwise nothing happens.
            val currentSsid = WifiUtils.getCurrentSsid(applicationContext)
            if (connectionType == ConnectionType.WIFI
                && currentSsid == targetWifi
            ) {
                refreshConnection()
            }
        } else {
            // Requires the password extra to be present. An empty password is attempted as an open
            // or unknown network, and any other value as WPA2.
            val securityType = if ((targetWifiPassword!!.isEmpty())) {
                SecurityType.UNKNOWN
            } else {
                SecurityType.WPA2
            }
            // A refused start returns false and no callback comes; the state shown was read just
            // before this attempt, so it is not read again (that would try again without end).
            WifiConnector.connect(
                applicationContext,
                targetWifi,
                targetWifiPassword,
                securityType,
                object : WifiConnector.WifiCallback {
                    // Success and failure both re-read the state. If the phone is still on a
                    // device network, updateStatusMessage can start another attempt.
                    override fun onSsidConnected(newSsid: String) {
                        refreshConnection()
                    }

                    override fun onFailure(
                        failure: WifiConnector.WifiFailure,
                        message: String
                    ) {
                        refreshConnection()
                    }
                })
        }
    }

    private fun finishWithResult(intent: Intent) {
        // Forwards the caller's reconnect flag so the next screen keeps the same mode, defaulting
        // to false when it is absent.
        intent.putExtra("extra_reconnect_device", getIntent().getBooleanExtra("extra_reconnect_device", false))
        // The intent is returned as result data with code 11 rather than being started here.
        setResult(11, intent)
        finish()
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    private fun setupActionBar() {
        setSupportActionBar(binding.toolbarInclude.toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.menu_back)
    }

    private fun initViews() {
        binding.btnSend.setOnClickListener(this)
        mApp = uhooApp
        configManager = mApp.dataComponent
        targetWifi = intent.getStringExtra("extra_target_wifi")
        targetWifiPassword = intent.getStringExtra("extra_target_wifi_pass")
        uhooWifi = intent.getStringExtra("extra_uhoo_wifi")
        pairRegion = intent.getStringExtra("extra_pair_region")
        val extras = intent.extras
        macAddress = extras?.getString("extra_mac_address", "")
        configResult = intent.getSerializableExtra("extra_config_result") as ConfigResult?
        errorTypeDetail = "${intent.extras?.getString("extra_error_type_multiple", "")}"
        errorType = intent.extras?.getSerializable("extra_error_type") as ErrorType
        deviceType = intent.getSerializableExtra("extra_device_type") as DeviceType
        // Limit MAC input length unless this is an Aura setup error
        if (errorType != ErrorType.AURA_SETUP_ERROR) {
            // Caps typed MAC input at 12 characters, which matches the length updateSendButton
            // requires. Aura errors are left uncapped.
            binding.etMacAddress.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
        }
        binding.etMacAddress.setText(macAddress)
        // A null MAC leaves the field editable. For Aura errors any given MAC locks the field.
        // Otherwise it is locked only when exactly 12 characters were passed in, so "A1B2C3D4E5F6"
        // locks it and "" does not.
        binding.etMacAddress.isEnabled = macAddress?.let {
            if (errorType != ErrorType.AURA_SETUP_ERROR) {
                it.length != 12
            } else {
                false
            }
        } ?: true
        // Re-checks the send button on each edit, so it enables as soon as the twelfth character
        // is typed.
        binding.etMacAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                updateSendButton()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // Focuses the MAC field when it starts empty, otherwise the details field.
        if (binding.etMacAddress.text != null && binding.etMacAddress.text!!.length == 0) {
            binding.etMacAddress.requestFocus()
        } else {
            binding.etDetails.requestFocus()
        }
        binding.etDetails.setOnTouchListener(
            object : View.OnTouchListener {
                // While the details field has focus, the parent is told not to intercept touches
                // so the field scrolls its own text. ACTION_SCROLL events release that hold and
                // are consumed.
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    if (binding.etDetails.hasFocus()) {
                        view!!.parent.requestDisallowInterceptTouchEvent(true)

                        if ((event!!.action.and(MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL)) {
                            view.parent.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                    return false
                }
            }
        )
        binding.etDetails.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Shows the characters left out of 500, so 120 typed characters display 380. The
                // count goes negative if the text exceeds 500, since no limit is set here.
                val count = 500 - (sequence?.length ?: 0)
                binding.txtDetailsCount.text = count.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
    }

    /**
     * Updates all four connection fields before updateStatusMessage reads them.
     */
    private fun refreshConnection() {
        connectionType = WifiUtils.getConnectionType(applicationContext)
        wifiConnected = connectionType == ConnectionType.WIFI
        currentSsid = WifiUtils.getCurrentSsid(applicationContext)
        // The SSID may be null, for example when not on WiFi.
        onUhooNetwork = isDeviceSsid(currentSsid)
        updateStatusMessage()
    }

    private fun submitReport() {
        if (isConnected()) {
            // If connected, send report and show loader
            binding.loader.visibility = View.VISIBLE
            // Cancel any existing request
            if (configTask != null && !configTask!!.isCanceled) {
                configTask!!.cancel()
            }
            // Configure request
            val mac = binding.etMacAddress.text.toString()
            // Non-Aura errors send ordinal plus one as a string, so BLOCKED_PORT (ordinal 6) is
            // sent as "7".
            val reportType = if (errorType == ErrorType.AURA_SETUP_ERROR) {
                errorTypeDetail
            } else {
                (errorType.ordinal + 1).toString()
            }
            val details = binding.etDetails.text.toString()
            configTask = ApiRequests.sendFeedback(mac, reportType, details, this, this)
            // Dispatch request
            configManager!!.dispatchRequest(configTask)
        }
    }

    /**
     * Starts the Aura error screen directly and finishes, without setting a result.
     */
    private fun openSetupErrorScreen() {
        // Next screen is setup error screen
        val intent = Intent(this.applicationContext, SetupErrorActivity::class.java)
        intent.putExtra("extra_target_wifi", targetWifi)
        intent.putExtra("extra_target_wifi_pw", targetWifiPassword)
        intent.putExtra("extra_mac_address", macAddress)
        startActivity(intent)
        finish()
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    /**
     * Carries the device type through unchanged from the incoming intent.
     */
    private fun openConnectionTestScreen() {
        // Next screen is connection test screen
        val intent = Intent(this.applicationContext, ConnectionTestActivity::class.java)
        intent.putExtra("extra_target_wifi", targetWifi)
        intent.putExtra("extra_pair_region", pairRegion)
        intent.putExtra(
            "extra_device_type",
            getIntent().getSerializableExtra("extra_device_type")
        )
        finishWithResult(intent)
    }

    /**
     * Hands back every setup value this screen received, so the failed screen can retry the same
     * configuration.
     */
    private fun openConfigFailedScreen() {
        // Next screen is config failed screen
        val intent = Intent(this.applicationContext, NewDeviceConfigFailedActivity::class.java)
        intent.putExtra("extra_target_wifi", targetWifi)
        intent.putExtra("extra_target_wifi_pass", targetWifiPassword)
        intent.putExtra("extra_uhoo_wifi", uhooWifi)
        intent.putExtra("extra_pair_region", pairRegion)
        intent.putExtra("extra_mac_address", macAddress)
        intent.putExtra("extra_config_result", configResult)
        finishWithResult(intent)
    }

    /**
     * Updates enabled/disabled state of the send button. For AURA_SETUP_ERROR the button is
     * always enabled. Otherwise it is enabled only if:
     * 1. MAC address has 12 characters
     * 2. App is connected to WiFi
     * 3. The current SSID is known
     * 4. The WiFi network is not the uHoo device network
     */
    private fun updateSendButton() {
        // The text is assumed non-null here.
        binding.btnSend.isEnabled = if (errorType != ErrorType.AURA_SETUP_ERROR) {
            binding.etMacAddress.text!!.length == 12
                && wifiConnected && (currentSsid!=null) && !onUhooNetwork
        } else {
            true
        }
    }

    /**
     * Updates status TextView. Behaviour:
     * 1. If not connected to WiFi and no SSID is known -> Show "NEWDEV_WIFI_OFF"
     * 2. If connected to WiFi or to the uHoo network -> Set the support error text, shown only
     * while on the uHoo network
     * 3. If connected to the uHoo network - Extra behaviour:
     * 3a. If ErrorType == BlockedPort -> Stay on this screen
     * 3b. If ErrorType != BlockedPort -> Reconnect to target WiFi
     *
     */
    private fun updateStatusMessage() {
        updateSendButton()
        // When WiFi is off but an SSID is still reported and it is not a device network, neither
        // branch runs and the message stays as it was.
        if (!wifiConnected && (currentSsid == null)) {
            binding.txtDisconnectUhoo.text = getString(R.string.newdev_wifi_off)
            binding.txtDisconnectUhoo.visibility = View.VISIBLE
        } else if (wifiConnected || onUhooNetwork) {
            // If we're not connected to UHOO SoftAP, we're good
            binding.txtDisconnectUhoo.text = getString(R.string.contact_uhoo_support_error)
            // On a normal WiFi network the message is hidden; it stays visible only while on the
            // device network.
            if (!onUhooNetwork) {
                binding.txtDisconnectUhoo.visibility = View.GONE
            } else {
                binding.txtDisconnectUhoo.visibility = View.VISIBLE
                // If we're connected to UHOO SoftAP, take steps to reconnect
                if (errorType == ErrorType.BLOCKED_PORT) {
                    // If error type is blocked port, stay on this screen
                } else {
                    // In other cases, attempt to reconnect to target WiFi
                    reconnectToTargetWifi()
                }
            }
        }
    }

    /**
     * The internet flag is not used; the WiFi state is always read again.
     */
    override fun onConnectivityChanged(isConnectedToInternet: Boolean) {
        super.onConnectivityChanged(isConnectedToInternet)
        refreshConnection()
    }

    override fun onClick(view: View?) {
        submitReport()
    }

    /**
     * The binding must exist before initViews, and initViews must set errorType and the MAC text
     * before refreshConnection runs updateSendButton.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Init WiFi helpers
        WifiUtils.initialize(applicationContext)
        observeConnectivity()
        // Paired with pause and resume in onPause and onResume, which assume this ran first.
        wifiMonitor = WifiConnector.getInstance(applicationContext)
        // Inflate view
        binding = DataBindingUtil.setContentView(this, R.layout.modal_contact_support)
        // Setup action bar
        setupActionBar()
        // Init views
        initViews()
        // the send button and status follow the network the phone is on from the start
        refreshConnection()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_new_device, menu)
        // Hide help button
        menu?.let { menu.findItem(R.id.action_help).setVisible(false) }
        return true
    }

    /**
     * The toolbar's up arrow takes the same errorType-based route as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                // Do nothing
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        wifiMonitor!!.pause()
    }

    override fun onResume() {
        super.onResume()
        wifiMonitor!!.resume()
    }

    override fun onTokenUnauthorized(statusCode: Int) {
    }

    override fun onResponseError(
        statusCode: Int,
        isError: Boolean,
        errorCode: Int,
        response: String?
    ) {
        // The loader shown by submitReport is hidden whatever the outcome.
        binding.loader.visibility = View.GONE
        // Starts from an empty response and parses the body only when isError is true.
        var res: ApiResponse<ApiObject> = ApiResponse()
        if (isError) {
            res = ApiRequests.parseObjectResponse(isError, errorCode, response, ApiObject::class.java) as ApiResponse<ApiObject>
        }
        // Only a SUCCESS status leaves this screen; any other status, or none, falls through to
        // the toast.
        res.status?.let {
            when (it) {
                ApiResponse.ResponseStatus.SUCCESS -> {
                    val intent = Intent(this, ContactSupportSuccessActivity::class.java)
                    // Aura and blocked-port errors start the success screen themselves. Other
                    // errors return it to the caller with code 11.
                    when (errorType) {
                        ErrorType.AURA_SETUP_ERROR,
                        ErrorType.BLOCKED_PORT -> {
                            startActivity(intent)
                            finish()
                            overridePendingTransition(0, android.R.anim.fade_out)
                        }
                        else -> finishWithResult(intent)
                    }
                    return
                }
                else -> {
                    // Do nothing
                }
            }
        }
        // Show error if error occurs sending
        Toast.makeText(this, "Error sending feedback.", Toast.LENGTH_LONG).show()
    }

    /**
     * Back never simply closes the screen; it always goes to the setup step matching errorType.
     */
    override fun onBackPressed() {
        // Handle back press
        when (errorType) {
            ErrorType.BLOCKED_PORT -> {
                openConnectionTestScreen()
            }
            ErrorType.AURA_SETUP_ERROR -> {
                openSetupErrorScreen()
            }
            else -> {
                openConfigFailedScreen()
            }
        }
    }

    /**
     * The order is part of the sent data, because submitReport uses ordinal plus one as the report
     * code (TURN_ON_LOCAL_NETWORK is "1"). Reordering or inserting entries changes the codes sent.
     */
    enum class ErrorType {
        TURN_ON_LOCAL_NETWORK,
        CONNECT_TO_UHOO,
        WRONG_WIFI_PW,
        CANT_ACQUIRE_IP,
        WIFI_OUT_OF_REACH,
        PAIR_TIMEOUT,
        BLOCKED_PORT,
        WIFI_NOT_AVAILABLE,
        INVALID_DEVICE_VERSION,
        OTHER_ERRORS,
        AURA_SETUP_ERROR
    }

    companion object
}
