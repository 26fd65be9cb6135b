/*
 * Sorts the session's scanned devices into three lists by status code and shows each list in its
 * own RecyclerView section, hiding any section that is empty. reloadDevices rebuilds the lists
 * from sessionStore.auraDevices, then refreshUi redraws the sections, sets whether the confirm
 * button is enabled and updates the host activity's badge. Each adapter holds the same mutable
 * list the fragment fills, so the lists are cleared and refilled in place and then followed by
 * notifyDataSetChanged. Tapping a device adds it to or removes it from
 * sessionStore.auraDevicesCache, and that cache decides whether confirm is enabled. The host must
 * be a ScannerActivity, because the fragment casts its activity to that type.
 */
package com.ixlevik.air.ui.setup.aura.scanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import com.ixlevik.air.app.screens.base.BaseFragment
import com.ixlevik.air.data.remote.models.AuraDevice
import com.ixlevik.air.databinding.AuraListBindingBase
import com.ixlevik.air.ui.dialog.MessageBottomSheetDialog
import com.uhooair.biz.R

class AuraListFragment : BaseFragment(), ScannerAdapter.ScannerAdapterListener {

    private lateinit var binding: AuraListBindingBase
    private lateinit var childFragManager: FragmentManager
    /**
     * Each of these three lists is handed by reference to its adapter in onViewCreated, so they
     * are never reassigned, only cleared and refilled.
     */
    private val newDevices = mutableListOf<AuraDevice>()
    private val pendingDevices = mutableListOf<AuraDevice>()
    private val conflictDevices = mutableListOf<AuraDevice>()

    private lateinit var newListAdapter: ScannerAdapter
    private lateinit var pendingListAdapter: ScannerAdapter
    private lateinit var conflictListAdapter: ScannerAdapter

    /**
     * Shows or hides the heading, description and list together, so an empty group leaves no stray
     * title on screen.
     */
    private fun updateConflictSection() {
        binding.auraListConflictTv.visibility =
            if (conflictDevices.isEmpty()) View.GONE else View.VISIBLE
        binding.auraListConflictDescTv.visibility =
            if (conflictDevices.isEmpty()) View.GONE else View.VISIBLE
        binding.auraListConflictRecyclerView.visibility =
            if (conflictDevices.isEmpty()) View.GONE else View.VISIBLE

        conflictListAdapter.notifyDataSetChanged()
    }

    private fun updateNewSection() {
        binding.auraListNewTv.visibility =
            if (newDevices.isEmpty()) View.GONE else View.VISIBLE
        binding.auraListNewRecyclerView.visibility =
            if (newDevices.isEmpty()) View.GONE else View.VISIBLE

        newListAdapter.notifyDataSetChanged()
    }

    private fun updatePendingSection() {
        binding.auraListPendingTv.visibility =
            if (pendingDevices.isEmpty()) View.GONE else View.VISIBLE
        binding.auraListPendingDescTv.visibility =
            if (pendingDevices.isEmpty()) View.GONE else View.VISIBLE
        binding.auraListPendingRecyclerView.visibility =
            if (pendingDevices.isEmpty()) View.GONE else View.VISIBLE

        pendingListAdapter.notifyDataSetChanged()
    }

    /**
     * Two account statuses share one message, the email status puts device.email into its string,
     * and any other status gives an empty description.
     */
    private fun statusMessage(device: AuraDevice): String {
        return when (device.getStatusCodeEnum()) {
            AuraDevice.StatusCode.REGISTERED_TO_ACCOUNT,
            AuraDevice.StatusCode.LINKED_TO_ACCOUNT -> getString(R.string.more_info_linked_to_other_account)
            AuraDevice.StatusCode.LINKED_TO_EMAIL -> getString(R.string.more_info_linked_to_email, device.email)
            else -> ""
        }
    }

    /**
     * Confirm depends on the selection cache rather than the lists, and the badge leaves out
     * conflicts: 2 new, 1 pending and 3 conflict devices give a badge of 3.
     */
    private fun refreshUi() {
        updateNewSection()
        updatePendingSection()
        updateConflictSection()
        binding.confirmBtn.isEnabled = uhooApp.sessionStore.auraDevicesCache.size > 0
        (activity as ScannerActivity).updateBadge(
            newDevices.size + pendingDevices.size
        )
    }

    /**
     * Touches binding and the lateinit adapters, so it can only run after onViewCreated, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    fun reloadDevices() {
        newDevices.clear()
        pendingDevices.clear()
        conflictDevices.clear()

        val auraList = uhooApp.sessionStore.auraDevices
        if (auraList.isNotEmpty()) {
            binding.confirmBtn.visibility = View.VISIBLE
            binding.emptyListLayout.visibility = View.GONE
            for (device in auraList) {
                // NEW and REGISTERED go to the new list and PENDING to the pending list, while
                // every other status ends up in conflicts; each continue only moves on to the next
                // device.
                when (device.getStatusCodeEnum()) {
                    AuraDevice.StatusCode.NEW, AuraDevice.StatusCode.REGISTERED -> {
                        newDevices.add(device)
                        continue
                    }
                    AuraDevice.StatusCode.PENDING -> {
                        pendingDevices.add(device)
                        continue
                    }
                    else -> {
                        conflictDevices.add(device)
                        continue
                    }
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout while the
            // empty-state view is shown.
            binding.confirmBtn.visibility = View.INVISIBLE
            binding.emptyListLayout.visibility = View.VISIBLE
        }

        refreshUi()
    }

    /**
     * Adds or removes the device in the shared cache, then refreshes so the confirm button and
     * badge match the new selection.
     */
    override fun onDeviceToggled(device: AuraDevice) {
        // A device counts as selected when one with the same serial number is already in the list
        val isLinked =
            uhooApp.sessionStore.auraDevicesCache.any { linkedDevice -> linkedDevice.serialNumber == device.serialNumber }

        if (isLinked) {
            uhooApp.sessionStore.auraDevicesCache.remove(device)
        } else {
            uhooApp.sessionStore.auraDevicesCache.add(device)
        }

        refreshUi()
    }

    override fun onDeviceMoreInfo(device: AuraDevice) {
        // Returns early only when there is no activity and the fragment is not added; the sheet
        // goes on the child fragment manager, so it belongs to this fragment.
        if (activity == null && !isAdded) return

        MessageBottomSheetDialog.newInstance(
            MessageBottomSheetDialog.BottomSheetModel(
                null,
                desc = statusMessage(device),
                primaryBtnText = getString(R.string.close),
                primaryBtnAction = {
                }
            )
        ).show(childFragManager, MessageBottomSheetDialog.TAG)
    }

    override fun onDeviceTransfer(device: AuraDevice) {
        if (activity == null && !isAdded) return
        // The transfer sheet is built for the tapped device and shown under the same child
        // fragment manager as the info sheet.
        TransferDeviceSheet.newInstance(device)
            .show(childFragManager, TransferDeviceSheet.getTag())
    }

    companion object Factory {
        fun newInstance(): AuraListFragment = AuraListFragment()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored once in onCreate so that the sheet handlers can use it later.
        childFragManager = childFragmentManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container, because the fragment manager adds the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_aura_list, container, false)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the empty state asks the host activity to switch to its scan tab.
        binding.emptyListLayout.setOnClickListener {
            (activity as ScannerActivity).showScanTab()
        }

        binding.confirmBtn.setOnClickListener {
            (activity as ScannerActivity).openNextScreen()
        }

        // Each adapter gets this fragment as its listener, so taps on a row come back to
        // onDeviceToggled, onDeviceMoreInfo or onDeviceTransfer.
        newListAdapter = ScannerAdapter(requireContext(), uhooApp, this@AuraListFragment, newDevices)
        binding.auraListNewRecyclerView.adapter = newListAdapter
        pendingListAdapter =
            ScannerAdapter(requireContext(), uhooApp, this@AuraListFragment, pendingDevices)
        binding.auraListPendingRecyclerView.adapter = pendingListAdapter
        conflictListAdapter =
            ScannerAdapter(requireContext(), uhooApp, this@AuraListFragment, conflictDevices)
        binding.auraListConflictRecyclerView.adapter = conflictListAdapter

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
