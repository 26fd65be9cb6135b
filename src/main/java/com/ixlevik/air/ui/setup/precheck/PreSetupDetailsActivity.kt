/*
 * Shows a full-screen explanation for one pre-setup problem handed in by the caller, such as Wi-Fi
 * off, mobile data on, an active VPN or a missing permission, and closes itself with RESULT_OK
 * once that problem is gone. onCreate reads the issue and device type from the intent extras and
 * fills in the image, title, message and button text. The main button opens the system settings
 * screen that matches the issue. refreshState re-runs the check for the stored issue on every
 * resume, on connectivity changes and, on Android P and later, on location-provider broadcasts.
 * Back and the toolbar close icon finish with RESULT_CANCELED.
 */
package com.ixlevik.air.ui.setup.precheck

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import com.flurry.android.FlurryAgent
import com.ixlevik.air.app.core.AnalyticsParams
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.newdevice.NewDeviceLedDialog
import com.ixlevik.air.databinding.MessageDialogBinding
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.ixlevik.air.ui.setup.precheck.PrecheckManager.PrecheckIssue
import com.ixlevik.air.util.bold
import com.ixlevik.air.util.fromHtml
import app.transmit.WifiUtils
import app.transmit.WifiUtils.ConnectionType
import app.netconfig.model.DeviceType
import com.uhooair.biz.R
import java.lang.ref.WeakReference

class PreSetupDetailsActivity : BaseActivity(), View.OnClickListener {

    companion object

    /**
     * The default is replaced by readIntentExtras during onCreate. The value picks the content
     * shown, the settings screen the button opens and the check refreshState runs.
     */
    private var errorType: PrecheckIssue = PrecheckIssue.MOBILE_CONNECTED
    /**
     * Only used to decide whether the help menu is inflated.
     */
    private var deviceType: DeviceType = DeviceType.HOME
    private lateinit var binding: MessageDialogBinding

    // Re-checks the reported issue whenever the location providers change
    private val providerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshState()
        }
    }

    /**
     * Re-evaluates the issue on each connectivity change the base class reports, so a Wi-Fi or
     * mobile-data problem fixed in system settings closes this screen.
     */
    override fun onConnectivityChanged(connected: Boolean) {
        super.onConnectivityChanged(connected)
        refreshState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()
        // The binding must be assigned before setupToolbar and readIntentExtras, because both read
        // views from it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setup_error_base)
        setupToolbar()
        readIntentExtras()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only HOME devices get the help entry; returning true still shows the options menu, which
        // is empty for other types.
        if (deviceType == DeviceType.HOME)
            menuInflater.inflate(R.menu.menu_new_device, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up/close icon goes through onBackPressed, so it reports cancellation exactly
                // like the system back key.
                onBackPressed()
                true
            }
            R.id.action_help -> {
                startActivity(Intent(this, NewDeviceLedDialog::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Cancellation lets the caller tell a user who gave up apart from an issue that was
        // resolved, which finishes with RESULT_OK.
        finishWithResult(Activity.RESULT_CANCELED)
    }

    override fun onPause() {
        super.onPause()
        // Paired with registerProviderReceiver in onResume, so broadcasts are only received while
        // the screen is visible; both sides use the same SDK check.
        unregisterProviderReceiver()
    }

    override fun onResume() {
        super.onResume()
        registerProviderReceiver()
        // Catches changes made while the user was away in settings, for example a permission
        // granted on the app settings page, and closes the screen at once if the issue is already
        // fixed.
        refreshState()
    }

    /**
     * Only btnMain is given this listener, so the clicked view is ignored and the stored issue
     * alone picks the destination.
     */
    override fun onClick(v: View?) {
        when (errorType) {
            PrecheckIssue.WIFI_OFF, PrecheckIssue.WIFI_NOT_CONNECTED -> {
                NetworkStateLiveData.openWifiSettings(WeakReference(this))
            }
            // Both permission issues open the app's own settings page, where the user can grant
            // the permission.
            PrecheckIssue.LOCATION_ACCESS_NOT_ALLOWED, PrecheckIssue.CAMERA_ACCESS_NOT_ALLOWED -> {
                NetworkStateLiveData.openAppSettings(WeakReference(this))

            }
            PrecheckIssue.LOCATION_OFF -> {
                NetworkStateLiveData.openLocationSettings(WeakReference(this))
            }
            PrecheckIssue.MOBILE_CONNECTED -> {
                NetworkStateLiveData.openWirelessSettings(WeakReference(this))
            }

            PrecheckIssue.VPN_ON -> {
                NetworkStateLiveData.openVpnSettings(WeakReference(this))
            }
            else -> {}
        }

    }

    private fun setupToolbar() {
        val toolbar = binding.toolbar.findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Replaces the back arrow with a close icon; taps still arrive as android.R.id.home.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.menu_close)
    }

    private fun readIntentExtras() {
        binding.btnMain.setOnClickListener(this)

        val args = intent.extras
        // A missing or wrong-typed extra makes either cast throw, so callers must supply both
        // extra_error_type and extra_device_type.
        errorType = args?.getSerializable("extra_error_type") as PrecheckIssue
        deviceType = intent.getSerializableExtra("extra_device_type") as DeviceType
        showErrorContent()
    }

    private fun registerProviderReceiver() {
        // Provider-change broadcasts are only listened for from API 28; on older versions,
        // location changes are picked up only by the refresh in onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
            filter.addAction(Intent.ACTION_PROVIDER_CHANGED)
            registerReceiver(providerReceiver, filter)
        }
    }

    private fun unregisterProviderReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            unregisterReceiver(providerReceiver)
        }
    }

    private fun showErrorContent() {
        // The defaults hold the VPN texts and the location image. VPN_ON only swaps the image, and
        // both location issues keep this image while replacing the texts.
        var imageRes = R.drawable.img_newdev_location_error
        var title: String = getString(R.string.vpn_turn_off_title)
        var msg: String = getString(R.string.vpn_turn_off_msg)
        var btnText: String = getString(R.string.go_to_vpn_settings)

        when (errorType) {
            PrecheckIssue.MOBILE_CONNECTED -> {
                imageRes = R.drawable.img_newdev_error
                title = getString(R.string.newdev_uhoowifi_connect_turn_off_mobile_v2)
                msg = getString(R.string.newdev_uhoowifi_connect_turn_off_mobile_msg_v2)
                btnText = getString(R.string.go_to_cellular_settings)
            }

            PrecheckIssue.VPN_ON -> {
                imageRes = R.drawable.img_newdev_error
            }

            PrecheckIssue.CAMERA_ACCESS_NOT_ALLOWED -> {
                imageRes = R.drawable.img_newdev_camera_error
                title = getString(R.string.allow_camera_access)
                msg = getString(R.string.camera_access_desc_long)
                btnText = getString(R.string.go_to_settings)
            }

            PrecheckIssue.LOCATION_OFF -> {
                title = getString(R.string.newdev_wifi_confirm_turn_on_location_v2)
                msg = getString(R.string.newdev_wifi_confirm_turn_on_location_msg_v2)
                btnText = getString(R.string.newdev_wifi_confirm_turn_on_location_btn_v2)
            }

            PrecheckIssue.LOCATION_ACCESS_NOT_ALLOWED -> {
                title = getString(R.string.new_device_location_error_title)
                // Joins the permission message and the bolded settings hint with a blank-line
                // break, parses the result as HTML and stores it as a String.
                msg = "${getString(R.string.newdev_wifi_confirm_location_permission_msg)}<br/><br/>${bold(getString(R.string.newdev_wifi_confirm_location_permission_settings_msg))}".fromHtml()
                        .toString()
                btnText = getString(R.string.go_to_settings)
            }

            PrecheckIssue.WIFI_NOT_CONNECTED -> {
                imageRes = R.drawable.img_newdev_wifi_error
                title = getString(R.string.newdev_wifi_cannot_detect)
                msg = getString(R.string.newdev_pre_checks3b)
                btnText = getString(R.string.go_to_settings)
            }

            PrecheckIssue.WIFI_OFF -> {
                imageRes = R.drawable.img_newdev_wifi_error
                title = getString(R.string.newdev_wifi_off)
                msg = getString(R.string.newdev_wifi_off_msg)
                btnText = getString(R.string.go_to_settings)
            }
            else -> {}
        }

        // Logs an event named after the issue, with parameters built from the displayed title; the
        // !! throws if the builder returns null.
        FlurryAgent.logEvent(errorType.name, AnalyticsParams.buildUserErrorParams(applicationContext, title)!!)
        binding.imgIcon.setImageResource(imageRes)
        binding.txtTitle.text = title
        binding.txtMsg.text = msg
        binding.btnMain.text = btnText
        // Only a single action is offered, so the secondary button is always hidden.
        binding.btnSecondary.visibility = View.GONE
    }

    /**
     * Defaults to RESULT_OK, which refreshState relies on when the issue clears.
     */
    private fun finishWithResult(resultCode: Int = Activity.RESULT_OK) {
        setResult(resultCode)
        finish()
    }

    // Closes the screen once the reported issue has been resolved
    private fun refreshState() {
        when (errorType) {
            PrecheckIssue.WIFI_OFF -> {
                // WIFI_OFF counts as resolved only once the active network type is Wi-Fi.
                if (PrecheckManager.companion.getNetworkType(this) == ConnectionType.WIFI) {
                    finishWithResult(Activity.RESULT_OK)
                }
            }
            PrecheckIssue.WIFI_NOT_CONNECTED -> {
                // Any non-empty SSID counts as connected; null or empty keeps the screen open.
                if (!WifiUtils.getCurrentSsid(this).isNullOrEmpty()) {
                    finishWithResult(Activity.RESULT_OK)
                }
            }
            PrecheckIssue.LOCATION_ACCESS_NOT_ALLOWED -> {
                if (PrecheckManager.companion.hasLocationPermission(this)) {
                    finishWithResult(Activity.RESULT_OK)
                }
            }
            PrecheckIssue.MOBILE_CONNECTED -> {
                // Any network type other than MOBILE resolves the issue, including no connection
                // at all.
                if (PrecheckManager.companion.getNetworkType(this) != ConnectionType.MOBILE) {
                    finishWithResult(Activity.RESULT_OK)
                }
            }
            PrecheckIssue.VPN_ON -> {
                if (!PrecheckManager.companion.isVpnActive()) {
                    finishWithResult(Activity.RESULT_OK)
                }
            }
            PrecheckIssue.CAMERA_ACCESS_NOT_ALLOWED -> {
                if (PrecheckManager.companion.hasCameraPermission(this)) {
                    finishWithResult(Activity.RESULT_OK)
                }
            }
            PrecheckIssue.LOCATION_OFF -> {
                if (PrecheckManager.companion.isLocationEnabled(this)) {
                    finishWithResult(Activity.RESULT_OK)
                }
            }
            else -> {}
        }
    }
}
