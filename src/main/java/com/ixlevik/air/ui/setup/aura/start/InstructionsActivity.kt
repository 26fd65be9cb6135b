/*
 * Shows the setup instructions for one connection type and moves the user to the next setup
 * screen. onCreate reads the type from the serializable extra "extra_connection_type", then
 * setupViews uses it to choose the image, title and description and to wire the Next button. Next
 * always closes this screen through the superclass back handling. Depending on the type, it then
 * opens PreSetupListActivity or ScannerActivity with the type forwarded, or only shows a toast for
 * Ethernet. connectionType must be assigned before setupViews runs, because both branches read it.
 */
package com.ixlevik.air.ui.setup.aura.start

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import app.netconfig.model.DeviceType
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.databinding.BaseAuraSetupBinding
import com.ixlevik.air.ui.setup.aura.scanner.ScannerActivity
import com.ixlevik.air.ui.setup.precheck.PreSetupListActivity
import com.ixlevik.air.ui.setup.precheck.PrecheckManager
import com.ixlevik.air.util.UiUtils
import com.uhooair.biz.R

class InstructionsActivity : BaseActivity() {

    companion object {}

    private lateinit var binding: BaseAuraSetupBinding
    /**
     * Assigned once in onCreate from the launching intent; all three enum values are handled
     * wherever it is switched on.
     */
    private lateinit var connectionType: ConnectionTypeActivity.ConnectionType

    private fun setupViews() {
        // The toolbar's back arrow closes the screen without setting a result, unlike the WiFi and
        // SIM Next paths.
        binding.toolbar.setNavigationOnClickListener { super.onBackPressed() }
        when (connectionType) {
            ConnectionTypeActivity.ConnectionType.WIFI -> {
                binding.auraSetupImageIv.setImageResource(R.drawable.ic_aura_wifi)
                binding.auraSetupTitleTv.text = getString(R.string.aura_wifi_title)
                // Line breaks become <br> so they survive the HTML rendering
                binding.auraSetupDescTv.text = UiUtils.fromHtml(getString(R.string.aura_wifi_desc).replace("\n", "<br>"))
            }
            ConnectionTypeActivity.ConnectionType.ETHERNET -> {
                binding.auraSetupImageIv.setImageResource(R.drawable.ic_aura_ethernet)
                binding.auraSetupTitleTv.text = getString(R.string.aura_ethernet_title)
                // The Ethernet and SIM descriptions are assigned as plain strings, without the
                // HTML conversion used for WiFi.
                binding.auraSetupDescTv.text = getString(R.string.aura_ethernet_desc)
            }
            ConnectionTypeActivity.ConnectionType.SIM_CARD -> {
                binding.auraSetupImageIv.setImageResource(R.drawable.ic_aura_sim)
                binding.auraSetupTitleTv.text = getString(R.string.aura_sim_title)
                binding.auraSetupDescTv.text = getString(R.string.aura_sim_desc)
            }
        }

        binding.nextButton.setOnClickListener {
            when (connectionType) {
                ConnectionTypeActivity.ConnectionType.WIFI -> {
                    // WiFi reports RESULT_OK to the caller, finishes, and still starts the
                    // pre-setup list from this context.
                    setResult(Activity.RESULT_OK)
                    super.onBackPressed()
                    openPreSetupList()
                }
                ConnectionTypeActivity.ConnectionType.ETHERNET -> {
                    // Ethernet finishes without a result and opens no further screen; only a short
                    // toast is shown.
                    super.onBackPressed()
                    Toast.makeText(this, "Ongoing...", Toast.LENGTH_SHORT).show()
                }
                ConnectionTypeActivity.ConnectionType.SIM_CARD -> {
                    setResult(Activity.RESULT_OK)
                    super.onBackPressed()
                    // Runs the AURA precheck for SIM; any reported issue routes to the pre-setup
                    // list, and an empty issue list goes straight to the scanner.
                    if (PrecheckManager.companion.checkIssues(this, DeviceType.AURA, connectionType).isNotEmpty()) {
                        openPreSetupList()
                    } else {
                        val intent = Intent(
                                this,
                                ScannerActivity::class.java
                        )
                        // The scanner receives only the connection type, not the device type that
                        // the pre-setup list gets.
                        intent.putExtra("extra_connection_type", connectionType)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Starts the pre-setup list with both the connection type and DeviceType.AURA as extras.
     */
    private fun openPreSetupList() {
        val intent = Intent(
                this,
                PreSetupListActivity::class.java
        )
        intent.putExtra("extra_connection_type", connectionType)
        intent.putExtra("extra_device_type", DeviceType.AURA)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_instructions)
        // If the extra is absent, the null result fails the cast to the non-null enum type and
        // onCreate throws.
        connectionType = intent.extras?.getSerializable("extra_connection_type") as ConnectionTypeActivity.ConnectionType
        // Must come after binding and connectionType are assigned, since setupViews reads both.
        setupViews()
    }
}
