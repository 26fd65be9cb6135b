/*
 * Shows the cached devices as tabbed pages in a ViewPager, with a leading summary page only when
 * the session cache holds more than one device, or an add-device card when it holds none.
 * loadDevices rebuilds the local devices list from mApp.sessionStore.devicesV2, attaches a new
 * DeviceTabsAdapter and wires the page listener and custom tab views. refreshCurrentPage later
 * resyncs that same list in place and tells the visible page fragment to refresh. mApp is assigned
 * only in onViewCreated, so every public method that reads the cache needs the view to exist
 * first.
 */
package com.ixlevik.air.ui.main.devices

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
import com.ixlevik.air.databinding.FragmentDevicesBinding
import com.ixlevik.air.ui.main.MainActivity
import com.uhooair.biz.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DevicesFragment : BaseFragment() {
    private lateinit var binding: FragmentDevicesBinding

    private lateinit var mApp: UhooApp

    /**
     * Mirrors mApp.sessionStore.devicesV2, with the summary entry first only when the cache has more
     * than one device.
     */
    private val devices = arrayListOf<DeviceV2>()
    /**
     * Replaced by a new adapter on every loadDevices call that finds devices; unset until then.
     */
    private lateinit var mPagerAdapter: DeviceTabsAdapter

    private fun setupPager() {
        mPagerAdapter.notifyDataSetChanged()

        // ViewPager keeps up to three pages on each side of the current one alive.
        binding.pagerDevices.offscreenPageLimit = 3

        // With a single device there is no summary page and no page change to trigger a refresh,
        // so the only page is refreshed here.
        if (devices.size == 1) {
            refreshCurrentPage(true)
        }

        binding.pagerDevices.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // no-op
            }

            override fun onPageSelected(position: Int) {
                // Passing false shows the tab strip, enables swiping and clears the toolbar title
                // and subtitle.
                setTabBarVisible(false)
                val currentIndex = binding.pagerDevices.currentItem

                // Index 0 is the summary page only when the list has more than one entry; in every
                // other case the page is cast to DeviceListFragment.
                if (currentIndex == 0 && devices.size > 1) {
                    (mPagerAdapter.getItem(currentIndex) as DevicesSummaryFragment).refreshDevices()
                } else {
                    (mPagerAdapter.getItem(currentIndex) as DeviceListFragment).notifyCallbackDevice()
                }

                // Selection ends with a chart update scheduled rather than a full reload.
                refreshCurrentPage(true)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // no-op
            }
        })

        setupTabs()
    }

    /**
     * setupWithViewPager creates one tab per adapter page; each tab's view is then replaced with
     * the adapter's view for that index.
     */
    private fun setupTabs() {
        binding.tabDevices.setupWithViewPager(binding.pagerDevices)

        for (i in 0 until binding.tabDevices.tabCount) {
            val tab = binding.tabDevices.getTabAt(i)!!
            tab.customView = mPagerAdapter.createTabView(i)
        }
    }

    /**
     * With hideIt true the icon and title are hidden, the description shows message and taps do
     * nothing; otherwise the default prompt shows and a tap opens the add-device flow in
     * MainActivity.
     */
    private fun updateAddDeviceView(hideIt: Boolean = false, message: String = "") {
        binding.addDevice.imgAdd.visibility = if (hideIt) View.GONE else View.VISIBLE
        binding.addDevice.tvTitle.visibility = if (hideIt) View.GONE else View.VISIBLE
        binding.addDevice.tvDesc.text = if (hideIt) message else getString(R.string.device_first_tap_here)

        // The listener is replaced on every call, so the latest hideIt decides what a tap does.
        binding.addDevice.root.setOnClickListener {
            if (hideIt) return@setOnClickListener
            (requireActivity() as MainActivity).onAddDeviceClicked()
        }

        binding.addDevice.root.visibility = View.VISIBLE
    }

    /**
     * Returns the entry at the pager's current index, which is the summary placeholder at index 0
     * when there is more than one device; null while the pager has no child views.
     */
    val currentDevice: DeviceV2?
        get() {
            return if (binding.pagerDevices.childCount != 0) {
                devices[binding.pagerDevices.currentItem]
            } else null
        }

    val currentPage: Int
        get() {
            return binding.pagerDevices.currentItem
        }

    val tabHeight: Int
        get() {
            return binding.tabDevices.height
        }

    /**
     * With more than one cached device a placeholder DeviceV2, whose serialNumber and name are the
     * localized summary title, goes first; e.g. three cached devices give four pages with the
     * summary at index 0.
     */
    fun loadDevices(reload: Boolean = false, selectedPosition: Int = 0) {
        devices.clear()

        if (mApp.sessionStore.devicesV2.size > 1) {
            val summaryTitle = getString(R.string.summary)
            devices.add(DeviceV2(serialNumber = summaryTitle, name = summaryTitle))
        }

        devices.addAll(mApp.sessionStore.devicesV2)

        if (devices.size > 0) {
            binding.addDevice.root.visibility = View.GONE
            // The adapter is given the devices list instance itself, which refreshCurrentPage
            // later refills in place.
            mPagerAdapter = DeviceTabsAdapter(childFragmentManager, requireContext(), devices)
            binding.pagerDevices.adapter = mPagerAdapter
            setupPager()

            // With reload, waits one second on the main thread, then moves to selectedPosition +
            // 1.
            if (reload) {
                lifecycleScope.launch(Dispatchers.Main) {
                    delay(1000)
                    scrollToPageAfter(selectedPosition)
                }
            }
        } else {
            // No devices: users with role USER and role type CLIENT or COMPANY get the
            // setup-disabled message with taps ignored; everyone else gets the tappable add-device
            // prompt.
            if (mApp.sessionStore.user.userRole == User.UserRole.USER &&
                    (mApp.sessionStore.user.userRoleType == User.UserRoleType.CLIENT
                            || mApp.sessionStore.user.userRoleType == User.UserRoleType.COMPANY)) {
                updateAddDeviceView(true, getString(R.string.device_setup_disabled_error))
            } else {
                updateAddDeviceView()
            }
        }
    }

    /**
     * true hides the tab strip (INVISIBLE keeps its space), makes the pager unswipeable and calls
     * ignoreRefresh(false); false shows it, allows swiping and calls ignoreRefresh(true).
     */
    fun setTabBarVisible(isVisible: Boolean) {
        binding.pagerDevices.setSwipeable(!isVisible)

        if (isVisible) {
            binding.tabDevices.visibility = View.INVISIBLE
            (this.activity as MainActivity).ignoreRefresh(false)
        } else {
            binding.tabDevices.visibility = View.VISIBLE
            (this.activity as MainActivity).ignoreRefresh(true)
            (this.activity as MainActivity).toolbar.setMainTitle(null)
            (this.activity as MainActivity).toolbar.setMainSubTitle(null)
        }
    }

    /**
     * Index 0 is the summary only with more than one device; refreshCurrentPage then does a full
     * reload instead of scheduling charts.
     */
    fun returnToSummary() {
        binding.pagerDevices.currentItem = 0
        refreshCurrentPage()
    }

    fun showPage(page: Int) {
        binding.pagerDevices.currentItem = page
        refreshCurrentPage()
    }

    /**
     * Resyncs the list with the cache, then refreshes the visible page: the summary list, or for a
     * device page a scheduled chart update when refreshChart is true and a full reload otherwise.
     */
    fun refreshCurrentPage(refreshChart: Boolean = false) {
        // Also rebuilds when nothing is loaded yet but the cache has devices; e.g. going from two
        // cached devices to one drops the summary page and shifts every index down by one.
        if (mApp.sessionStore.devicesV2.isNotEmpty() && (devices.isEmpty() ||
                (devices.size > 1) != (mApp.sessionStore.devicesV2.size > 1))) {
            // The summary entry appeared or vanished, so the adapter's pages must be rebuilt.
            loadDevices()
            return
        }

        // Refilled in place with the same rule as loadDevices so the adapter's list stays current;
        // an empty cache leaves the list empty and skips the page refresh.
        devices.clear()

        if (mApp.sessionStore.devicesV2.size > 1) {
            val summaryTitle = getString(R.string.summary)
            devices.add(DeviceV2(serialNumber = summaryTitle, name = summaryTitle))
        } else if (mApp.sessionStore.devicesV2.isEmpty()) return

        devices.addAll(mApp.sessionStore.devicesV2)
        val currentIndex = binding.pagerDevices.currentItem

        if (currentIndex == 0 && devices.size > 1) {
            (mPagerAdapter.getItem(currentIndex) as DevicesSummaryFragment).refreshList()
        } else {
            if (refreshChart) {
                (mPagerAdapter.getItem(currentIndex) as DeviceListFragment).scheduleChartUpdate()
            } else {
                (mPagerAdapter.getItem(currentIndex) as DeviceListFragment).reloadDeviceAndCharts()
            }
        }
    }

    /**
     * The +1 skips the summary page, so selectedPosition indexes the cached devices; e.g. 2
     * selects pager index 3.
     */
    fun scrollToPageAfter(selectedPosition: Int) {
        binding.pagerDevices.currentItem = selectedPosition + 1
    }

    fun scrollToFirstPage() {
        binding.pagerDevices.currentItem = 0
    }

    fun reloadDevices(selectedPosition: Int) {
        loadDevices(true, selectedPosition)
    }

    /**
     * Only DEVICE_DATA users get the card, showing the integrator text with taps ignored.
     */
    fun showIntegratorNotice() {
        if (mApp.sessionStore.user.userRole == User.UserRole.DEVICE_DATA) {
            updateAddDeviceView(true, getString(R.string.home_side_menu_integrator))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentDevicesBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Until this runs mApp is unset, so loadDevices and refreshCurrentPage must not be called
        // earlier.
        mApp = uhooApp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): DevicesFragment {
            return DevicesFragment()
        }
    }
}
