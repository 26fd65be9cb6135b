/*
 * Shows the session's devices as summary cards and routes the card events. The host activity must
 * implement DevicesSummaryCallback, which is checked in onAttach and cleared in onDetach, and it
 * receives the refresh and home-up requests. onViewCreated builds the adapter over the session
 * store's device list, and refreshList later rebinds every card from the list the adapter holds.
 * Card taps go to the parent DevicesFragment's scrollToPageAfter, and calibration taps open the
 * calibration screen.
 */
package com.ixlevik.air.ui.main.devices

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseFragment
import com.ixlevik.air.app.screens.main.devices.MainDevicesCalibratingActivity
import com.ixlevik.air.app.screens.sensors.SensorDetailsActivity
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.databinding.FragmentDevicesSummaryBinding
import com.uhooair.biz.R
import org.jetbrains.anko.intentFor
import java.lang.ref.WeakReference

class DevicesSummaryFragment : BaseFragment(), DeviceSummaryAdapter.OnDeviceClickListener {

    private var callback:DevicesSummaryCallback? = null
    private  var app:UhooApp? = null //set in setupRecyclerView
    private lateinit var binding: FragmentDevicesSummaryBinding
    private var adapter: DeviceSummaryAdapter? = null

    /**
     * Fails at attach when the host lacks the callback, so later callback calls can rely on it
     * until onDetach sets it back to null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DevicesSummaryCallback) {
            callback = context
        } else {
            throw RuntimeException(context.toString() + " must implement RequestMoveOutFragment.FragmentCallback")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * The menu is cleared first so it holds only this screen's items, and action_more is then
     * hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_new_main,menu)
        menu.findItem(R.id.action_more).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentDevicesSummaryBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    /**
     * Info opens the sensor details screen and home-up goes to the host. The superclass result is
     * returned for every item, including the ones handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> {
                startActivityForResult(requireActivity().intentFor<SensorDetailsActivity>(), 0)
            }

            android.R.id.home -> {
                callback?.onHomeUp()
            }

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    /**
     * The calibration extra is added only when the device has a non-null calibration type.
     */
    private fun startCalibrationActivity(calibrationType: Int?) {
        val calibrationIntent = Intent(context, MainDevicesCalibratingActivity::class.java)
        if (calibrationType != null) {
            calibrationIntent.putExtra("extra_calibration", calibrationType)
        }
        startActivityForResult(calibrationIntent, 0)
    }

    /**
     * Runs after onCreateView because it uses binding; the adapter reads devices only from the
     * list it is given here.
     */
    private fun setupRecyclerView(){
        app = uhooApp
        binding.recyclerDevices.layoutManager = LinearLayoutManager(requireContext())
        adapter = DeviceSummaryAdapter(WeakReference(uhooApp),requireContext(),uhooApp.sessionStore.devicesV2,this)
        binding.recyclerDevices.adapter = adapter
    }

    /**
     * Rebinds every row, so new contents appear only if they are in the list the adapter was
     * given.
     */
    fun refreshList(){
        adapter?.notifyDataSetChanged()
        binding.recyclerDevices.invalidate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): DevicesSummaryFragment { return DevicesSummaryFragment() }
    }

    fun refreshDevices(){
        callback?.onRefreshRequested()
    }

    /**
     * Requires this fragment to sit inside a DevicesFragment; the position is passed on unchanged.
     */
    override fun onItemClick(device: DeviceV2?, position: Int) {
        (parentFragment as DevicesFragment).scrollToPageAfter(position)
    }

    /**
     * The tapped device's calibration value decides whether the calibration extra is set.
     */
    override fun onCalibrationClick(device: DeviceV2?, position: Int) {
        startCalibrationActivity(device!!.calibration)
    }

    interface DevicesSummaryCallback{
        fun onRefreshRequested()
        fun onHomeUp()
    }
}
