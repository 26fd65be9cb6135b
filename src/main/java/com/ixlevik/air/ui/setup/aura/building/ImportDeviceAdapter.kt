/*
 * Shows one RecyclerView row per AuraDevice being imported, with its MAC address and a spinner or
 * icon for its import status. onCreateViewHolder inflates a row binding from the adapter's
 * context, and onBindViewHolder passes the device at that position to DeviceViewHolder.bind. bind
 * hides every status view and then shows only the ones that the device's status and error list
 * call for. Registration and edit errors become a multi-line text through buildErrorMessage. An
 * offline error shows an icon that opens a bottom-sheet message through the hosting
 * ImportErrorActivity's fragment manager.
 */
package com.ixlevik.air.ui.setup.aura.building

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ixlevik.air.data.remote.models.AuraDevice
import com.ixlevik.air.databinding.ItemImportDeviceBinding
import com.ixlevik.air.ui.dialog.MessageBottomSheetDialog
import com.uhooair.biz.R
import java.util.Locale

/**
 * Rows are read straight from dataList by index, and nothing here calls a notify method, so a
 * change to the list shows only after the caller notifies the adapter.
 */
class ImportDeviceAdapter(private val mContext: Context, private val dataList: List<AuraDevice>) :
    RecyclerView.Adapter<ImportDeviceAdapter.DeviceViewHolder>() {

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = dataList[position]
        holder.bind(device)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val deviceViewBinding =
            ItemImportDeviceBinding.inflate(LayoutInflater.from(mContext), parent, false)
        return DeviceViewHolder(deviceViewBinding)
    }

    override fun getItemCount(): Int = dataList.size

    inner class DeviceViewHolder(private val binding: ItemImportDeviceBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(device: AuraDevice) {
            // A null MAC address shows "-"; for example "a4:cf:12" is shown as "A4:CF:12".
            binding.macAddressTv.text = device.macAddress?.uppercase(Locale.getDefault()) ?: "-"
            // Rows are recycled, so every status view is hidden first; without this a reused row
            // could keep a spinner or icon from the device it showed before.
            binding.macAddressImg.visibility = View.GONE
            binding.macAddressProgress.visibility = View.GONE
            binding.offlineImg.visibility = View.GONE
            binding.macAddressErrorTv.visibility = View.GONE
            binding.fixIssueBtn.visibility = View.GONE

            when (device.importStatus) {
                AuraDevice.ImportStatus.IN_PROGRESS -> {
                    binding.macAddressProgress.visibility = View.VISIBLE
                }
                AuraDevice.ImportStatus.SUCCESS -> {
                    binding.macAddressImg.visibility = View.VISIBLE
                    binding.macAddressImg.setImageResource(R.drawable.ic_check)
                }
                AuraDevice.ImportStatus.WITH_ERROR -> {
                    binding.macAddressImg.visibility = View.VISIBLE
                    binding.macAddressImg.setImageResource(R.drawable.ic_mac_error)
                    // The error text is shown only for registration or edit errors; a list with
                    // neither leaves the row with just the error icon.
                    if (device.importErrors.contains(AuraDevice.ImportError.REGISTRATION_ERROR) || device.importErrors.contains(
                            AuraDevice.ImportError.EDIT_ERROR
                        )
                    ) {
                        binding.macAddressErrorTv.visibility = View.VISIBLE
                        // trim drops the newline that buildErrorMessage appends after its last
                        // message.
                        binding.macAddressErrorTv.text = buildErrorMessage(device.importErrors).trim()
                    }
                }
                else -> {
                }
            }

            // The offline icon depends only on the error list, not on importStatus, so it can
            // appear next to any status.
            if (device.importErrors.isNotEmpty() && device.importErrors.contains(AuraDevice.ImportError.OFFLINE_ERROR)) {
                binding.offlineImg.visibility = View.VISIBLE
            }

            // The listener is set again on each bind, replacing the one from the row's previous
            // device. If the context is not an ImportErrorActivity, the cast throws, and the catch
            // only prints the stack trace.
            binding.offlineImg.setOnClickListener {
                try {
                    val messageText = mContext.getString(R.string.device_offline_error)
                    val buttonText = mContext.getString(R.string.okay_label)
                    val modelPair = MessageBottomSheetDialog.BottomSheetModel(null, messageText, buttonText, {})
                    val dialog: DialogFragment = MessageBottomSheetDialog.newInstance(modelPair)
                    (mContext as ImportErrorActivity).supportFragmentManager.let {
                        dialog.show(it, MessageBottomSheetDialog.TAG)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        private fun buildErrorMessage(errors: List<AuraDevice.ImportError>): String {
            var message = ""
            var addNewLine = false
            // A newline follows each message that is added. For example, [REGISTRATION_ERROR,
            // OFFLINE_ERROR, EDIT_ERROR] gives the register text, "\n", the edit text, then "\n".
            // The offline entry adds nothing.
            errors.forEachIndexed { index, error ->
                when (error) {
                    AuraDevice.ImportError.REGISTRATION_ERROR -> {
                        message += mContext.getString(R.string.register_device_error)
                        addNewLine = true
                    }
                    AuraDevice.ImportError.EDIT_ERROR -> {
                        message += mContext.getString(R.string.edit_device_details_error)
                        addNewLine = true
                    }
                    else -> {
                    }
                }

                if (index < errors.size && addNewLine) {
                    message += "\n"
                    addNewLine = false
                }
            }

            return message
        }
    }

}
