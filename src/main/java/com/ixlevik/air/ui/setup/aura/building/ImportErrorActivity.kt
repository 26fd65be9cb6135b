/*
 * Collects the devices in auraDevicesCache that failed to import, shows them through
 * ImportDeviceAdapter and offers two exits; both clear the cache and finish, and the support exit
 * also opens ContactSupportActivity with the failed MAC addresses.
 */
package com.ixlevik.air.ui.setup.aura.building

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.netconfig.model.DeviceType
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.data.remote.models.AuraDevice
import com.ixlevik.air.databinding.BaseImportingErrorBinding
import com.ixlevik.air.ui.setup.contactsupport.ContactSupportActivity
import com.uhooair.biz.R
import java.util.Locale

/**
 * Lists the selected Aura devices whose import ended with an error. The user can contact support
 * about them or leave; either way the import is over.
 */
class ImportErrorActivity : BaseActivity() {

    private lateinit var binding: BaseImportingErrorBinding
    private val errorDevices = ArrayList<AuraDevice>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_import_error)

        // A device counts when either its status is WITH_ERROR or it has any import errors;
        // filterTo copies the references, so clearing the cache later leaves errorDevices intact.
        uhooApp.sessionStore.auraDevicesCache.filterTo(errorDevices) {
            it.importStatus == AuraDevice.ImportStatus.WITH_ERROR || it.importErrors.isNotEmpty()
        }
        binding.importErrorRecyclerView.adapter = ImportDeviceAdapter(this, errorDevices)
        // More than one device picks the plural title; one device, and also none, gets the
        // singular one.
        binding.importingErrorTv.text = getString(if (errorDevices.size > 1) R.string.importing_errors else R.string.importing_error)
        binding.importingErrorNoteTv.text = getString(R.string.error_note_continue)
        binding.continueBtn.text = getString(R.string.exit_lbl)

        binding.contactSupportBtn.setOnClickListener {
            // Joined with ", " and upper-cased in the default locale; a device without a MAC
            // address shows "-" in its place.
            val macAddresses = errorDevices.joinToString(", ") { it.macAddress?.uppercase(Locale.getDefault()) ?: "-" }
            uhooApp.sessionStore.auraDevicesCache.clear()
            finish()
            val intent = Intent(this, ContactSupportActivity::class.java)
            intent.putExtra("extra_mac_address", macAddresses)
            intent.putExtra("extra_error_type", ContactSupportActivity.ErrorType.AURA_SETUP_ERROR)
            intent.putExtra("extra_device_type", DeviceType.AURA)
            startActivity(intent)
        }
        binding.continueBtn.setOnClickListener {
            uhooApp.sessionStore.auraDevicesCache.clear()
            finish()
        }
    }
}
