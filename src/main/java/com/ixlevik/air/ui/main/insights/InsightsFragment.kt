/*
 * Builds an insights screen from the session's devices: it fills a tabbed pager, adding a summary
 * page when there is more than one device, or shows an add-device hint when there are none.
 * refreshFragment sorts every session device into red, yellow, no-data and offline item buckets.
 * It joins them in that order and hands the result to the page in view. onViewCreated must set
 * mApp first, and loadDevices must create mPagerAdapter before setupPager, refreshFragment or the
 * page listener can use it. The item lists are shared state that is cleared and rebuilt on each
 * refresh.
 */
package com.ixlevik.air.ui.main.insights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.ixlevik.air.api.model.User
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseFragment
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.data.remote.models.SensorV2
import com.ixlevik.air.databinding.FragmentInsightsBinding
import com.ixlevik.air.ui.main.MainActivity
import com.uhooair.biz.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InsightsFragment : BaseFragment() {

    companion object {
        fun create(): InsightsFragment {
            val fragment = InsightsFragment()
            return fragment
        }
    }

    private lateinit var binding: FragmentInsightsBinding
    private lateinit var mApp: UhooApp

    /**
     * Only sensors whose type is in this list can produce red or yellow items; all other sensor
     * types are ignored by classifyDevice.
     */
    private val sensorTypes = arrayOf("temp", "humidity", "dust", "co2", "co", "voc", "ozone", "no2")

    private val devices = mutableListOf<DeviceV2>()
    /**
     * Final ordered list given to the pages; the four lists below are buckets that refreshFragment
     * clears and refills before joining them into this one.
     */
    private val displayItems = mutableListOf<InsightsAdapter.InsightItem>()
    private val redItems = mutableListOf<InsightsAdapter.InsightItem>()
    private val yellowItems = mutableListOf<InsightsAdapter.InsightItem>()
    private val noDataItems = mutableListOf<InsightsAdapter.InsightItem>()
    private val offlineItems = mutableListOf<InsightsAdapter.InsightItem>()

    private lateinit var mPagerAdapter: DevicePagerAdapter

    private fun setupPager() {
        mPagerAdapter.notifyDataSetChanged()
        // Each call registers another listener on the pager; on selection, the newly shown page
        // receives the current lists.
        binding.pagerDevices.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {

                // Every page gets the same full item lists. The page fragment is expected to be an
                // InsightsFragment2.
                val fragment = mPagerAdapter.getItem(position) as InsightsFragment2
                fragment.updateInsights(displayItems, offlineItems)
            }
        })
        setupTabs()
    }

    private fun setupTabs() {
        // setupWithViewPager creates the tabs from the adapter, so custom tab views can only be
        // attached afterwards, one per tab index.
        binding.tabDevices.setupWithViewPager(binding.pagerDevices)
        for (tabIndex in 0 until binding.tabDevices.tabCount) {
            val tab = binding.tabDevices.getTabAt(tabIndex)
            tab!!.customView = mPagerAdapter.createTabView(tabIndex)
        }
        // Fills the currently shown page once the tabs exist.
        refreshFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentInsightsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // loadDevices, refreshFragment and showIntegratorHint all read mApp, so they can only run
        // after this assignment.
        mApp = uhooApp
    }

    private fun showAddDeviceHint(
        forDisable: Boolean = false,
        message: String = ""
    ) {
        binding.apply {
            // With forDisable true, the icon and title are hidden, the given message is shown and
            // taps do nothing; otherwise taps go to the hosting MainActivity.
            addDevice.imgAdd.visibility = if (forDisable) View.GONE else View.VISIBLE
            addDevice.tvTitle.visibility = if (forDisable) View.GONE else View.VISIBLE
            addDevice.tvDesc.text =
                if (forDisable) message else getString(R.string.device_first_tap_here)
            addDevice.root.setOnClickListener {
                if (forDisable) return@setOnClickListener
                (requireActivity() as MainActivity).onAddDeviceClicked()
            }
            addDevice.root.visibility = View.VISIBLE
        }
    }

    private fun classifyDevice(device: DeviceV2) {
        // Only the first data entry is read, so the device must have at least one; refreshFragment
        // sends data-less devices to the offline bucket instead.
        val data = device.data[0].sensorValues
        val unhealthySensors = data.filter {
            (it.getSensorColor() == SensorV2.Color.RED || it.getSensorColor() == SensorV2.Color.YELLOW)
                    && sensorTypes.contains(it.sensorType)
        }

        // Example: temp RED, co2 YELLOW and an unlisted RED sensor give one red item and one
        // yellow item; a device with no listed red or yellow sensor gets one no-data item.
        if (unhealthySensors.isNotEmpty()) {
            // Add each unhealthy sensor individually
            for (sensor in unhealthySensors) {
                val item = InsightsAdapter.InsightItem(
                    device,
                    sensor,
                    device.threshold,
                    false
                )

                if (sensor.getSensorColor() == SensorV2.Color.RED) {
                    redItems.add(item)
                } else {
                    yellowItems.add(item)
                }
            }
        } else {
            noDataItems.add(
                InsightsAdapter.InsightItem(
                    device,
                    null,
                    null,
                    true
                )
            )
        }
    }

    fun getCurrentDevice(): DeviceV2? {
        // Positions index the local devices list, where index 0 is the summary entry when there is
        // more than one device; the result is null while the pager has no child views.
        return if (binding.pagerDevices.childCount != 0) devices[binding.pagerDevices.currentItem] else null
    }

    fun getCurrentPosition(): Int {
        return binding.pagerDevices.currentItem
    }

    fun loadDevices() {
        devices.clear()
        // With three session devices, the pager gets four pages, and page 0 is the summary built
        // from the summary string.
        if (mApp.sessionStore.devicesV2.size > 1) {
            val summary = getString(R.string.summary)
            devices.add(
                DeviceV2(
                    summary,
                    summary
                )
            )
        }
        devices.addAll(mApp.sessionStore.devicesV2)

        if (devices.size > 0) {
            binding.addDevice.root.visibility = View.GONE
            mPagerAdapter =
                DevicePagerAdapter(childFragmentManager, requireContext(), devices)
            binding.pagerDevices.adapter = mPagerAdapter
            setupPager()
        } else {
            val userRole = mApp.sessionStore.user.userRole
            val userRoleType = mApp.sessionStore.user.userRoleType
            // Plain users of client or company type get a hint they cannot tap; every other role
            // gets the tappable prompt.
            if (userRole == User.UserRole.USER && (userRoleType == User.UserRoleType.CLIENT || userRoleType == User.UserRoleType.COMPANY)) {
                val message = getString(R.string.device_setup_disabled_error)
                showAddDeviceHint(true, message)
            } else {
                showAddDeviceHint()
            }
        }
    }

    fun resetToFirstTab() {
        binding.pagerDevices.currentItem = 0
        refreshFragment()
    }

    fun onInsightsTabSelected(position: Int) {
        binding.pagerDevices.currentItem = position
        // The refresh runs 500 ms later on the main thread in lifecycleScope, so it is dropped if
        // the lifecycle ends first.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(500)
            refreshFragment()
        }
    }

    fun refreshFragment() {
        // With no session devices, the lists keep their old contents and the pager is not touched.
        if (mApp.sessionStore.devicesV2.isEmpty()) return

        displayItems.clear()
        redItems.clear()
        yellowItems.clear()
        noDataItems.clear()
        offlineItems.clear()

        mApp.sessionStore.devicesV2.forEach { device ->
            if ((device.isOffline || device.data.isEmpty()) && device.serialNumber != getString(R.string.summary)) {
                offlineItems.add(InsightsAdapter.InsightItem(device, null, null, false))
            } else {
                classifyDevice(device)
            }
        }

        // Example: 2 red, 1 yellow, 1 no-data and 1 offline item give 5 display items in that
        // order.
        displayItems.addAll(redItems)
        displayItems.addAll(yellowItems)
        displayItems.addAll(noDataItems)
        displayItems.addAll(offlineItems)

        // Only the page in view is updated here; other pages get the lists when the page listener
        // fires.
        val fragment = mPagerAdapter.getItem(binding.pagerDevices.currentItem) as InsightsFragment2
        fragment.updateInsights(displayItems, offlineItems)
    }

    fun showIntegratorHint() {
        val user = mApp.sessionStore.user
        // Only the DEVICE_DATA role changes the view; for other roles this does nothing.
        if (user.userRole == User.UserRole.DEVICE_DATA) {
            val message = getString(R.string.home_side_menu_integrator)
            showAddDeviceHint(true, message)
        }
    }
}
