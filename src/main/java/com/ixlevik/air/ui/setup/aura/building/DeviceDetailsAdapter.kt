/*
 * Binds one AuraDevice per row and writes every edit back into that same object, so the caller's
 * list holds the user's choices without a save step. Each holder installs its text watcher and
 * spinner listeners once and points them at whichever device it currently shows; after every
 * change updateCompleted recomputes the device's isCompleted flag and asks DeviceDetailsActivity
 * to refresh its import menu.
 */
package com.ixlevik.air.ui.setup.aura.building

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.ixlevik.air.data.remote.models.AuraDevice
import com.ixlevik.air.databinding.AuraDeviceDetailsBinding
import com.ixlevik.air.util.SensorUtils
import java.util.Locale

/**
 * One row for each Aura device to import: its MAC address, an editable name and spinners for
 * room type and floor. Edits are written straight into the device; the first item of both lists
 * is the empty choice. A device keeps its floor's number ("-1" for the label "B1"), as the import
 * sends it.
 */
class DeviceDetailsAdapter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val roomTypeItems: List<String>,
    private val floorItems: List<String>,
    private val devices: List<AuraDevice>
) : RecyclerView.Adapter<DeviceDetailsAdapter.DeviceViewHolder>() {

    /**
     * Entries pairing a floor label with its count; label text links them to floorItems both ways,
     * so a floorItems label with no entry here yields an empty floor.
     */
    private val floors = SensorUtils.getUtcOffsetList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val binding = AuraDeviceDetailsBinding.inflate(LayoutInflater.from(context), parent, false)
        // The same owner is the screen that updateCompleted notifies.
        binding.lifecycleOwner = lifecycleOwner
        return DeviceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.bind(devices[position])
    }

    override fun getItemCount(): Int = devices.size

    inner class DeviceViewHolder(private val binding: AuraDeviceDetailsBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The device this holder shows; the listeners write only to it, and while it is null they
         * write nothing.
         */
        private var device: AuraDevice? = null

        init {
            binding.deviceNameEt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // A null text is stored as empty, which leaves the device incomplete.
                    device?.deviceName = s?.toString() ?: ""
                    updateCompleted()
                }
            })
            binding.roomTypeSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, roomTypeItems)
            binding.floorNumberSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, floorItems)
            onSelected(binding.roomTypeSpinner) { device?.roomType = roomTypeItems[it]; updateCompleted() }
            // Stores the count, not the label: picking the label of the floors entry whose count
            // is 2 sets floor to "2".
            onSelected(binding.floorNumberSpinner) { device?.floor = floors.firstOrNull { floor -> floor.label == floorItems[it] }?.count?.toString() ?: ""; updateCompleted() }
        }

        /** A device is complete with a name, a room and a floor; the screen allows the import once all are. */
        private fun updateCompleted() {
            device?.let { it.isCompleted = it.deviceName.isNotEmpty() && it.roomType.isNotEmpty() && it.floor.isNotEmpty() }
            (lifecycleOwner as? DeviceDetailsActivity)?.updateImportMenuEnabled()
        }

        fun bind(item: AuraDevice) {
            // Cleared first so that filling the views does not write into the previous device.
            device = null
            binding.macAddressTv.text = item.macAddress?.uppercase(Locale.getDefault()) ?: "-"
            binding.deviceNameEt.setText(item.deviceName)
            // indexOf gives -1 for a room type not in the list, which coerceAtLeast turns into 0,
            // the first item; false skips the selection animation.
            binding.roomTypeSpinner.setSelection(roomTypeItems.indexOf(item.roomType).coerceAtLeast(0), false)
            // The stored count is turned back into its label: floor "2" finds the entry with count
            // 2, and that label's place in floorItems is selected; an unknown floor selects item
            // 0.
            val floorLabel = floors.firstOrNull { it.count.toString() == item.floor }?.label ?: ""
            binding.floorNumberSpinner.setSelection(floorItems.indexOf(floorLabel).coerceAtLeast(0), false)
            binding.errorTv.visibility = View.GONE
            device = item
            // Runs after device is set, so isCompleted is computed from the stored values and the
            // menu matches the rows now shown.
            updateCompleted()
        }

        private fun onSelected(spinner: Spinner, action: (Int) -> Unit) {
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    action(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }
}
