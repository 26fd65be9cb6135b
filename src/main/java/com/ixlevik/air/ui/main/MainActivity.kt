/*
 * Main screen with a left drawer menu, a toolbar and two fragments, devices and insights, which
 * share one container and are switched by hiding one and showing the other. onCreate binds the
 * layout, fills the drawer, then injects and creates MainViewModel, sets up the fragments and
 * subscribes to the view model's LiveData. The first completed load hands devices to both
 * fragments; later loads refresh only the visible one. Each completed load, and each new-device
 * result, schedules a Handler refresh a minute after the previous deadline, and pausing cancels
 * it. Device setup and drawer screens report back through onActivityResult, and push registration
 * is retried on every connectivity change.
 */
package com.ixlevik.air.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlevik.air.api.model.User
import com.ixlevik.air.app.core.PushPrefs
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.menu.MenuDataDownloadActivity
import com.ixlevik.air.app.screens.newdevice.NewDeviceStartActivity
import com.ixlevik.air.app.screens.user.UserLoginActivity
import com.ixlevik.air.app.widget.MainToolbar
import com.ixlevik.air.app.widget.RoundImageView
import com.ixlevik.air.ui.dialog.MessageBottomSheetDialog
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.databinding.BaseMainBinding
import com.ixlevik.air.di.core.FragmentInjectable
import com.ixlevik.air.firebase.FirebaseRegistrationIntentService
import com.ixlevik.air.ui.main.devices.DevicesFragment
import com.ixlevik.air.ui.main.devices.DeviceListFragment
import com.ixlevik.air.ui.main.devices.DevicesSummaryFragment
import com.ixlevik.air.ui.main.insights.InsightsFragment
import com.ixlevik.air.ui.menu.alerts.NewMenuAlertsActivity
import com.ixlevik.air.ui.menu.appearance.NewMenuAppearanceActivity
import com.ixlevik.air.ui.menu.integrate.NewMenuIntegrateActivity
import com.ixlevik.air.ui.menu.language.NewMenuLanguageActivity
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity
import com.ixlevik.air.ui.setup.aura.start.InstructionsActivity
import com.ixlevik.air.ui.setup.aura.start.SelectDeviceFragment
import com.ixlevik.air.ui.user.NewUserAccountActivity
import com.ixlevik.air.util.UiUtils
import com.ixlevik.air.util.lifecycle.observe
import com.uhooair.biz.R
import app.transmit.Logger
import app.transmit.WifiUtils
import dagger.android.AndroidInjection
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : BaseActivity(), FragmentInjectable,
    DrawerLayout.DrawerListener,
    DeviceListFragment.FragmentCallback,
    DevicesSummaryFragment.DevicesSummaryCallback,
    DialogInterface.OnClickListener {

    /**
     * Created in setupBottomNavigation after injection; every observer and load call goes through
     * it, so nothing may use it before that step in onCreate.
     */
    private lateinit var viewModel: MainViewModel

    /**
     * Filled by AndroidInjection.inject in setupBottomNavigation, which has to run before this
     * factory builds viewModel.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Set in onCreate before the drawer is filled; its session store supplies the user, avatar and
     * devicesV2 list that the methods below read.
     */
    private lateinit var mApp: UhooApp

    private lateinit var binding: BaseMainBinding

    /**
     * True while a device serial from an intent is still waiting to be shown; the next completed
     * load or new-device result scrolls the devices pager to that device and clears it.
     */
    private var updatedDeviceIntent: Boolean = false
    /**
     * Checked when the drawer opens to decide whether to reload the serial details.
     */
    private var drawerRefreshed: Boolean = false
    /**
     * The fragment now shown in the container, compared by reference with devicesFragment and
     * insightsFragment to route refreshes, error notices and back presses.
     */
    private var currentFragment: Fragment? = null


    /**
     * Taken from the fragment manager by tag after recreation instead of being created again, see
     * setupFragments.
     */
    private var devicesFragment: DevicesFragment? = null
    private var insightsFragment: InsightsFragment? = null

    /**
     * Assigned when the logout entry is tapped, so onClick can tell which dialog a button belongs
     * to.
     */
    private lateinit var mLogoutDialog: AlertDialog
    private lateinit var mLogoutUnauthorizedDialog: AlertDialog

    /**
     * Holds the deadline of the next automatic refresh, not the time of the last one; null means
     * no deadline, and scheduleRefresh then sets one a minute ahead.
     */
    private var lastRefreshTime: Calendar? = null
    /**
     * Guards registerReceiver and unregisterReceiver so each runs once per pairing, since
     * unregistering a receiver that is not registered throws.
     */
    private var receiverRegistered: Boolean = false

    /**
     * True until the first load has been given to both fragments; while true, refreshDevices
     * always reloads the whole device list.
     */
    private var devicesFirstLoad = true

    private val fragmentManager: FragmentManager = supportFragmentManager

    /**
     * Cleared after a successful device setup so later onResume calls skip refreshDevices and
     * leave the label load started by handleUpdatedDevice alone.
     */
    private var isFirstResume = true
    /**
     * Created during construction on the main thread, so refreshRunnable runs on that thread's
     * looper.
     */
    private val handler = Handler()

    /**
     * Shows the avatar bitmap kept in the session store and hides the photo spinner that
     * dataLoading turns on.
     */
    private fun loadDrawerPhoto() {
        val profileImageV: RoundImageView = binding.drawerLayout.findViewById(R.id.img_photo)
        val b = mApp.sessionStore.getAvatar()
        profileImageV.setImageBitmap(b)
        val progressBar: ProgressBar = binding.drawerLayout.findViewById(R.id.load_photo)
        progressBar.visibility = View.GONE
    }

    private fun unregisterGcmReceiver() {
        // Any failure while unregistering is logged and leaves receiverRegistered unchanged.
        try {
            if (receiverRegistered) {
                unregisterReceiver(gcmReceiver)
                receiverRegistered = false
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    private fun updateDrawerUser() {
        val user = binding.drawerLayout.findViewById<TextView>(R.id.txt_firstname)
        val u = mApp.sessionStore.getUser()
        user.text = u.displayName
        loadDrawerPhoto()
    }

    /**
     * The login screen gets the logout flag, and finishing here removes the main screen from the
     * back stack.
     */
    private fun logoutAndOpenLogin() {
        val intent = Intent(this, UserLoginActivity::class.java)
        intent.putExtra("extra_logout", true)
        startActivity(intent)
        finish()
    }

    /**
     * Returns true only when Play services report SUCCESS; otherwise it shows the resolution
     * dialog if the user can resolve the error, or logs a warning, and returns false so
     * registerPushToken skips the token service.
     */
    private fun checkPlayServices(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                try {
                    googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST)?.show()
                } catch (e: Exception) {
                    Logger.error(e)
                }

            } else {
                Logger.warn(this, null, "GCM is not supported!")
            }
            return false
        }
        return true
    }

    /**
     * Logs the session out and closes the screen without opening the login screen.
     */
    private fun clearCacheAndExit() {
        mApp.sessionStore.logout()
        finish()
    }

    /**
     * Registered for the "action_on_gcm_registration" broadcast; only a broadcast carrying
     * extra_logout = true leads to handleUnauthorized.
     */
    private val gcmReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.info(this, "gcm token sent: " + PushPrefs.isGcmTokenSent(applicationContext))
            val logout = intent.getBooleanExtra("extra_logout", false)
            if (logout) {
                handleUnauthorized()
            }
        }
    }

    override fun onDrawerOpened(drawerView: View) {
        // Serial details are reloaded when the drawer opens, unless drawerRefreshed says they are
        // already loaded.
        if (!drawerRefreshed) {
            refreshDrawerData()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    /**
     * The result comes from viewModel.resultPair as (success, serial, MAC). A serial takes
     * precedence over a MAC, and matching ignores case, so "ab12" finds a stored "AB12". With no
     * match indexOfFirst gives -1, which is passed on unchanged. With neither key, no device is
     * selected but a refresh is still scheduled.
     */
    private fun handleNewDeviceConnected(result: Triple<Boolean, String?, String?>?) {
        if (result != null && result.first) {
            when {
                result.second != null -> {
                    val searchedSerial = result.second
                    val index = mApp.sessionStore.devicesV2.indexOfFirst {
                        it.serialNumber.equals(searchedSerial, true)
                    }
                    // A device opened from an intent only needs the pager moved
                    if (updatedDeviceIntent && currentFragment == devicesFragment) {
                        devicesFragment?.scrollToPageAfter(index)
                        updatedDeviceIntent = false
                        // Returning here also skips scheduleRefresh for this result.
                        return
                    }
                    // Switches to the devices tab if needed and reloads both fragments at the
                    // found index.
                    selectDeviceAt(index)
                }
                result.third != null -> {
                    val searchedMac = result.third
                    val index = mApp.sessionStore.devicesV2.indexOfFirst {
                        it.macAddress.equals(
                            searchedMac,
                            true
                        )
                    }
                    selectDeviceAt(index)
                }
            }
            scheduleRefresh()
        }
    }

    /**
     * Fills the drawer header with the user's name, a version label and the language, underlines
     * the link texts, sets up the drawer behaviour and hides menu entries that this screen does
     * not offer.
     */
    private fun populateDrawer() {
        val drawer = binding.drawerLayout
        val user = drawer.findViewById<TextView>(R.id.txt_firstname)
        val u = mApp.sessionStore.getUser()
        user.text = u.displayName
        val version = "${getString(R.string.version)} 2.8"
        drawer.findViewById<TextView>(R.id.txt_version).text = version

        val language = mApp.sessionStore.getUser().language
        // A user with no language set gets an empty label.
        drawer.findViewById<TextView>(R.id.txt_language_code).text =
            if (language == null) "" else language.getDisplayName(applicationContext)

        // Each link text is read back from its own view, wrapped as underlined HTML and parsed
        // again, so the layout's text stays the source of the words.
        drawer.findViewById<TextView>(R.id.txt_logout).text =
            UiUtils.fromHtml(UiUtils.underline(drawer.findViewById<TextView>(R.id.txt_logout).text.toString()))
        drawer.findViewById<TextView>(R.id.txt_terms).text =
            UiUtils.fromHtml(UiUtils.underline(drawer.findViewById<TextView>(R.id.txt_terms).text.toString()))
        drawer.findViewById<TextView>(R.id.txt_policy).text =
            UiUtils.fromHtml(UiUtils.underline(drawer.findViewById<TextView>(R.id.txt_policy).text.toString()))


        drawer.setDrawerElevation(100f)
        drawer.setScrimColor(ContextCompat.getColor(applicationContext, R.color.mainDrawerScrim))
        // Locked closed means swipes cannot open the drawer; onHomeUp opens it from code instead.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // Needed so onDrawerOpened runs and can reload the serial details.
        drawer.addDrawerListener(this)

        padStatusBar(drawer.findViewById<ConstraintLayout>(R.id.layout_drawer_root))

        // These entries are hidden every time the drawer is filled, although onSideMenuClick still
        // handles some of their ids.
        drawer.findViewById<TextView>(R.id.btn_drawer_alerts).visibility = View.GONE
        drawer.findViewById<View>(R.id.divider_alerts).visibility = View.GONE
        drawer.findViewById<TextView>(R.id.btn_drawer_integrate).visibility = View.GONE
        drawer.findViewById<View>(R.id.divider_integrate).visibility = View.GONE
        drawer.findViewById<ImageView>(R.id.img_premium_badge).visibility = View.GONE
        drawer.findViewById<ConstraintLayout>(R.id.btn_drawer_premium).visibility = View.GONE
        drawer.findViewById<ConstraintLayout>(R.id.layout_drawer_devices_and_homes).visibility = View.GONE
        drawer.findViewById<View>(R.id.divider_devices_and_homes).visibility = View.GONE
        drawer.findViewById<TextView>(R.id.btn_drawer_buy_device).visibility = View.GONE
        drawer.findViewById<View>(R.id.divider_drawer_buy_device).visibility = View.GONE

    }

    /**
     * Both fragments are created once here, or taken back from the fragment manager after the
     * activity is recreated. On first creation the devices tab starts as current.
     */
    private fun setupFragments() {
        // The tags "1" and "2" must match the ones used in the add transactions below. After
        // recreation the fragment manager has already restored both fragments, and reusing them
        // keeps duplicates out of the container.
        val restoredDevices = fragmentManager.findFragmentByTag("1") as? DevicesFragment
        val restoredInsights = fragmentManager.findFragmentByTag("2") as? InsightsFragment
        if (restoredDevices != null && restoredInsights != null) {
            devicesFragment = restoredDevices
            insightsFragment = restoredInsights
            // Whichever restored fragment is not hidden is the one on screen; a hidden devices
            // fragment means insights was showing.
            currentFragment = if (restoredDevices.isHidden) restoredInsights else restoredDevices
            return
        }
        val devicesF = DevicesFragment.newInstance()
        val insightsF = InsightsFragment.create()
        devicesFragment = devicesF
        insightsFragment = insightsF
        currentFragment = devicesFragment
        // Insights is added first and hidden at once, and devices is added visible, so only the
        // devices tab shows on first start.
        fragmentManager.beginTransaction()
            .add(R.id.frame_container, insightsF, "2")
            .hide(insightsF)
            .commit()
        fragmentManager.beginTransaction()
            .add(R.id.frame_container, devicesF, "1")
            .commit()
    }


    /**
     * Switching tabs hides the current fragment, shows the target and carries the page index
     * across: the devices page goes to onInsightsTabSelected, and the insights position goes to
     * showPage. Selecting the tab that is already current resets it instead, insights to its first
     * tab and devices to its summary. onBackPressed also reaches this listener by setting
     * selectedItemId, even though the bar itself is hidden.
     */
    private val bottomNavListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_insights -> {
                    if (currentFragment != insightsFragment) {
                        fragmentManager.beginTransaction()
                            .hide(currentFragment!!)
                            .show(insightsFragment!!)
                            .commit()
                        // The page is read before currentFragment is reassigned, while it still
                        // refers to the fragment being left.
                        val page = (currentFragment as DevicesFragment).currentPage
                        currentFragment = insightsFragment
                        insightsFragment?.onInsightsTabSelected(page)
                    } else {
                        fragmentManager.beginTransaction()
                            .hide(currentFragment!!)
                            .show(insightsFragment!!)
                            .commit()
                        currentFragment = insightsFragment
                        insightsFragment?.resetToFirstTab()
                    }
                    return true
                }
                R.id.navigation_devices -> {
                    if (currentFragment != devicesFragment) {
                        fragmentManager.beginTransaction()
                            .hide(currentFragment!!)
                            .show(devicesFragment!!)
                            .commit()
                        val page = (currentFragment as InsightsFragment).getCurrentPosition()
                        currentFragment = devicesFragment
                        devicesFragment?.showPage(page)
                    } else {
                        fragmentManager.beginTransaction()
                            .hide(currentFragment!!)
                            .show(devicesFragment!!)
                            .commit()
                        currentFragment = devicesFragment
                        devicesFragment?.returnToSummary()
                    }

                    return true
                }
            }
            return false
        }
    }

    /**
     * Looks the toolbar up inside the included toolbar layout on each access.
     */
    val toolbar: MainToolbar
        get() = binding.toolbarMain.findViewById(R.id.toolbar)

    /**
     * Runs only when UhooApp.isEnabled() and the device is connected. It starts
     * FirebaseRegistrationIntentService when Play services are available and either no token has
     * been sent yet or the system notification setting differs from the stored push flag. For
     * example, with a token already sent, notifications on and the stored flag false, the service
     * starts again to bring the two in line.
     */
    private fun registerPushToken() {
        if (UhooApp.isEnabled() && isConnected()) {
            registerGcmReceiver()
            Logger.verbose(this, "push: same ${NotificationManagerCompat.from(applicationContext)
                .areNotificationsEnabled()} ${PushPrefs.isGcmEnabled(applicationContext)}")
            if (checkPlayServices() && (!PushPrefs.isGcmTokenSent(applicationContext) || NotificationManagerCompat.from(
                    applicationContext
                ).areNotificationsEnabled()
                != PushPrefs.isGcmEnabled(applicationContext))
            ) {
                Logger.verbose(this, "push: service")
                val service = Intent(this, FirebaseRegistrationIntentService::class.java)
                startService(service)
            }
        }
    }

    /**
     * Connects each LiveData to the UI, then starts the first load through refreshDevices, which
     * always does a full load here because devicesFirstLoad is still true.
     */
    private fun observeViewModel() {
        viewModel.loading.observe(this, Observer {
            binding.loader.visibility = if (it) View.VISIBLE else View.GONE
        })

        // Network errors change nothing on this screen; the observer ignores them.
        viewModel.networkError.observe(this, EmptyBooleanObserver)

        viewModel.errorMessage.observe(this, object : Observer<String?> {
            // The message text itself is not shown; both spinners are hidden, and the visible
            // fragment is asked to show its own notice.
            override fun onChanged(it: String?) {
                binding.loader.visibility = View.GONE
                binding.drawerLayout.findViewById<ProgressBar>(R.id.load_photo).visibility =
                    View.GONE

                if (currentFragment == devicesFragment) {
                    devicesFragment?.showIntegratorNotice()
                } else {
                    insightsFragment?.showIntegratorHint()
                }
            }
        })

        viewModel.completed.observe(this, Observer {
            if (it) {
                binding.loader.visibility = View.GONE
                // The first completed load gives devices to both fragments and ends the first-load
                // phase; later loads refresh only the fragment on screen.
                if (devicesFirstLoad) {
                    devicesFirstLoad = false
                    devicesFragment?.loadDevices()
                    insightsFragment?.loadDevices()
                } else {

                    if (currentFragment == devicesFragment) {
                        devicesFragment?.refreshCurrentPage()
                    } else {
                        insightsFragment?.refreshFragment()
                    }
                }
                if (updatedDeviceIntent) {
                    // The serial is read from the activity's intent; the pager is scrolled only
                    // when the devices tab is showing, but the pending flag is cleared either way.
                    val serial = intent.getStringExtra(EXTRA_UPDATED_DEVICE_SERIAL)
                    if (serial != null && currentFragment == devicesFragment) {
                        val index =
                            mApp.sessionStore.devicesV2.indexOfFirst { it.serialNumber.equals(
                                serial,
                                true
                            ) }
                        devicesFragment?.scrollToPageAfter(index)
                    }
                    updatedDeviceIntent = false
                }
                // Each completed load sets up the next automatic refresh.
                scheduleRefresh()
            }
        })
        viewModel.latestData.observe(this, LatestDataLogObserver)
        viewModel.newVersionDevices.observe(this, NoopBooleanObserver)

        viewModel.dataLoading.observe(this, Observer {
            binding.drawerLayout.findViewById<ProgressBar>(R.id.load_photo).visibility =
                if (it) View.VISIBLE else View.GONE
        })

        // A non-empty serial means the drawer details have arrived, so the photo is drawn again.
        viewModel.serialNumber.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                loadDrawerPhoto()
            }
        })

        // Delivers each new-device result to handleNewDeviceConnected.
        observe(viewModel.resultPair, ::handleNewDeviceConnected)

        refreshDevices()
    }

    /**
     * Turns the home button into the menu icon; onOptionsItemSelected sends that button to
     * onHomeUp, which opens the drawer.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbarMain.findViewById<MainToolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.menu_menu)
    }

    /**
     * Besides setting up the bar, this does injection, view model creation, fragment setup and
     * observing, in that order. Injection must come before the factory is used, and the fragments
     * must exist before the observers, whose handlers call into them. A null tint list keeps the
     * icons' own colours.
     */
    private fun setupBottomNavigation() {
        binding.bottomNavigationMain.itemIconTintList = null
        binding.bottomNavigationMain.setOnNavigationItemSelectedListener(bottomNavListener)

        binding.bottomNavigationMain.visibility = View.GONE

        AndroidInjection.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(MainViewModel::class.java)
        setupFragments()
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Replaces the thread policy with one that permits every operation on the main thread.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        observeConnectivity()

        // The binding and mApp have to be set before setupToolbar and populateDrawer read them.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        mApp = uhooApp

        // A launch intent carrying a device serial marks that device to be scrolled to after the
        // first completed load.
        updatedDeviceIntent = intent.getStringExtra(EXTRA_UPDATED_DEVICE_SERIAL) != null
        val bundle = Bundle()
        bundle.putBoolean("on_main", true)
        mApp.analytics.logEvent("on_main_screen", bundle)

        setupToolbar()
        populateDrawer()
        setupBottomNavigation()
    }

    /**
     * A null intent is ignored; the serial and MAC extras may each be null and are passed on as
     * they are.
     */
    private fun handleUpdatedDevice(intent: Intent?) {
        intent?.let {
            handleDeviceUpdate(
                it.getStringExtra(EXTRA_UPDATED_DEVICE_SERIAL),
                it.getStringExtra(EXTRA_UPDATED_DEVICE_MAC)
            )
        }
    }

    /**
     * Safe to call repeatedly: the flag stops a second registration, which is why
     * registerPushToken and onResume can both call it.
     */
    private fun registerGcmReceiver() {
        if (!receiverRegistered) {
            registerReceiver(gcmReceiver, IntentFilter("action_on_gcm_registration"))
            receiverRegistered = true
        }
    }

    /**
     * force clears the deadline so the next scheduleRefresh opens a fresh one-minute window, and
     * any queued refresh is cancelled first so at most one stays pending. During the first load,
     * or with exactly one device, the whole list is reloaded. Otherwise only the visible device's
     * latest data is fetched, except on the summary page, whose serial equals the summary string,
     * which reloads everything. With no current device, no load starts.
     */
    private fun refreshDevices(force: Boolean = false) {
        if (force) lastRefreshTime = null
        cancelScheduledRefresh()
        if (devicesFirstLoad || uhooApp.sessionStore.devicesV2.size == 1) {
            viewModel.loadDevices()
        } else {
            val device = if (currentFragment == devicesFragment) {
                devicesFragment?.currentDevice
            } else {
                insightsFragment?.getCurrentDevice()
            }
            device?.let {
                if (it.serialNumber == getString(R.string.summary)) {
                    viewModel.loadDevices()
                } else {
                    viewModel.loadLatestData(it.serialNumber!!)
                }
            }

        }
    }

    /**
     * A pending refresh is cancelled before the labelled reload so the two loads do not overlap.
     */
    private fun handleDeviceUpdate(serial: String?, mac: String?) {
        cancelScheduledRefresh()
        viewModel.loadWithLabels(serial, mac)
    }

    private fun refreshDrawerData() {
        viewModel.loadSerialDetails()
    }

    /**
     * Used after a language change: finishing and starting a fresh instance inflates every view
     * again.
     */
    private fun restartActivity() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        finish()
        startActivity(intent)
    }

    /**
     * Switches to the devices tab directly, without the navigation listener, so no page index is
     * carried across. It then reloads the devices pager at index, ends the first-load phase so
     * later completed events only refresh, and reloads insights.
     */
    private fun selectDeviceAt(index: Int) {
        if (currentFragment != devicesFragment) {
            fragmentManager.beginTransaction()
                .hide(currentFragment!!)
                .show(devicesFragment!!)
                .commit()
            currentFragment = devicesFragment
        }
        devicesFragment?.reloadDevices(index)
        if (devicesFirstLoad) {
            devicesFirstLoad = false
        }
        insightsFragment?.loadDevices()
    }

    /**
     * A single instance, so removeCallbacks in cancelScheduledRefresh matches what postDelayed
     * queued.
     */
    private val refreshRunnable = Runnable {
        refreshDevices(true)
    }

    /**
     * With no deadline, one is set 60000 ms ahead and the refresh is posted with that delay.
     * Otherwise the delay is the time left until the existing deadline: a call 20 s after the
     * deadline was set posts with 40000 ms. A deadline already passed gives a negative delay, and
     * the refresh runs at once. The runnable calls refreshDevices(true), which clears the
     * deadline, so the next completed load starts a new minute.
     */
    fun scheduleRefresh() {
        var delay: Long = 1000 * 60
        if (lastRefreshTime == null) {
            lastRefreshTime = Calendar.getInstance()
            lastRefreshTime?.add(Calendar.MILLISECOND, delay.toInt())
        } else {
            val mills = lastRefreshTime!!.timeInMillis
            val now = Calendar.getInstance().timeInMillis
            delay = mills - now
        }

        Logger.info(this, "Main page refresh $delay")

        if (delay >= 0) {
            handler.postDelayed(refreshRunnable, delay)
        } else {
            refreshDevices(true)
        }
    }

    fun cancelScheduledRefresh() {
        handler.removeCallbacks(refreshRunnable)
    }

    fun startNewDeviceSetup() {
        // Logs how many active devices the session holds before the setup result comes back to
        // onActivityResult.
        Logger.debug(this, "devices: own ${mApp.sessionStore.activeDevices.size}")
        startActivityForResult(Intent(applicationContext, NewDeviceStartActivity::class.java),
            REQUEST_CODE_DEVICE_SETUP)
    }

    /**
     * Users whose role is USER and whose role type is CLIENT or COMPANY get a bottom sheet saying
     * setup is disabled, with an OK button whose action does nothing. Everyone else gets the
     * device picker.
     */
    fun onAddDeviceClicked() {
        val role = mApp.sessionStore.getUser().userRole
        val roleType = mApp.sessionStore.getUser().userRoleType
        if (role == User.UserRole.USER && (roleType == User.UserRoleType.CLIENT || roleType == User.UserRoleType.COMPANY)) {
            val message = getString(R.string.device_setup_disabled_error)
            val model =
                MessageBottomSheetDialog.BottomSheetModel(
                    title = null,
                    desc = message,
                    primaryBtnText = getString(R.string.okay_label),
                    primaryBtnAction = UnitCallback
                )

            MessageBottomSheetDialog.newInstance(model)
                .show(supportFragmentManager, MessageBottomSheetDialog.TAG)
        } else {
            SelectDeviceFragment().show(supportFragmentManager, SelectDeviceFragment.tag)
        }
    }

    /**
     * The device must be non-null. A version of 100 or more goes to the instructions flow after
     * saving the device's location as the timezone; the connection type is SIM_CARD when the MAC
     * field is 15 characters long and WIFI otherwise. A null or lower version goes through the
     * reconnect flow, whose result returns to onActivityResult.
     */
    fun startDeviceSetup(device: DeviceV2?, wifiName: String?) {
        if (device!!.version != null && device.version!! >= 100) {
            uhooApp.sessionStore.saveTimezone(device.location)
            val intent = Intent(this, InstructionsActivity::class.java).apply {
                putExtra("extra_connection_type",
                    if (device.macAddress.length == 15) ConnectionTypeActivity.ConnectionType.SIM_CARD
                    else ConnectionTypeActivity.ConnectionType.WIFI)
            }
            startActivity(intent)
        } else {
            val intent = Intent(applicationContext, NewDeviceStartActivity::class.java)
            intent.putExtra("extra_reconnect_device", true)
            intent.putExtra("extra_device_name", device.name)
            intent.putExtra("extra_device_wifi", wifiName)
            intent.putExtra("extra_device_mac", device.macAddress)
            startActivityForResult(intent, REQUEST_CODE_DEVICE_SETUP)
        }
    }

    override fun onHomeUp() {
        binding.drawerLayout.openDrawer(Gravity.LEFT)
    }

    /**
     * After device setup the Wi-Fi state is restored whatever the result. On success the device is
     * reloaded with labels, the next resume refresh is skipped and the drawer closes without
     * animation. An account result updates the drawer user, an appearance result reloads the
     * device, and a language result restarts the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_DEVICE_SETUP -> {
                WifiUtils.restoreWifi(applicationContext)
                if (resultCode == RESULT_OK) {
                    handleUpdatedDevice(data)
                    isFirstResume = false
                    binding.drawerLayout.closeDrawer(Gravity.LEFT, false)
                }
            }
            REQUEST_CODE_DRAWER_ACCOUNT -> {
                if (resultCode == RESULT_OK) {
                    updateDrawerUser()
                }
            }
            REQUEST_CODE_DRAWER_APPEARANCE -> {
                if (resultCode == RESULT_OK) {
                    handleUpdatedDevice(data)
                }
            }

            REQUEST_CODE_DRAWER_LANGUAGE -> {
                if (resultCode == RESULT_OK) {
                    restartActivity()
                }
            }
        }
    }

    fun ignoreRefresh(ignore: Boolean) {}

    /**
     * Reloads all devices when any device was last fetched at least 60000 ms ago; for example, one
     * fetched 61 s ago triggers it. Every device must carry a fetch timestamp, as the non-null
     * assertion throws otherwise.
     */
    override fun onRefreshRequested() {
        val refresh =
            mApp.sessionStore.devicesV2.firstOrNull { System.currentTimeMillis() - it.lastFetchtTimeStamp!! >= 60000 }
        if (refresh != null) {
            viewModel.loadDevices()
        }
    }

    /**
     * Same 60000 ms rule for one device, but only its latest data is fetched.
     */
    override fun onDeviceUpdated(device: DeviceV2) {
        if (System.currentTimeMillis() - device.lastFetchtTimeStamp!! >= 60000) {
            viewModel.loadLatestData(device.serialNumber!!)
        }
    }

    /**
     * An open drawer is closed first. From insights, back switches to the devices tab through the
     * navigation listener. On the devices tab with devices and a page other than the first, it
     * scrolls to the first page after 700 ms. Only on the first page, or with no devices, does it
     * end the process. Any exception falls back to the default back handling.
     */
    override fun onBackPressed() {
        try {
            if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
                binding.drawerLayout.closeDrawers()
            } else {
                if (currentFragment != devicesFragment) {
                    binding.bottomNavigationMain.selectedItemId = R.id.navigation_devices
                    return
                } else {
                    if ((devicesFragment != null && uhooApp.sessionStore.devicesV2.size > 0)) {
                        val pageToBack = devicesFragment?.currentPage != 0
                        if (pageToBack) {
                            lifecycleScope.launch(Dispatchers.Main) {
                                delay(700)
                                devicesFragment?.scrollToFirstPage()
                            }
                            return
                        }
                    }
                }

                // Ends the app's process instead of just finishing the activity.
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        } catch (error: Exception) {
            super.onBackPressed()
        }
    }

    /**
     * Every new intent marks a pending device scroll, but a reload starts only when the intent
     * carries EXTRA_UPDATE_MAIN.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            updatedDeviceIntent = true
            if (it.hasExtra(EXTRA_UPDATE_MAIN)) {
                handleUpdatedDevice(it)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onHomeUp()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every connectivity change retries push registration; errors are logged so this callback does
     * not throw.
     */
    override fun onConnectivityChanged(mobile: Boolean) {
        try {
            registerPushToken()
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    /**
     * The refresh and the receiver stop while the screen is not in the foreground; onResume
     * registers the receiver again.
     */
    override fun onPause() {
        super.onPause()
        cancelScheduledRefresh()
        unregisterGcmReceiver()
    }

    /**
     * On the resume that follows creation, devicesFirstLoad is still true and observeViewModel has
     * already started a load, so no second refresh runs.
     */
    override fun onResume() {
        if (!devicesFirstLoad && isFirstResume) {
            refreshDevices()
        }

        super.onResume()
        registerGcmReceiver()
        PushPrefs.clearPushDeviceMessages(applicationContext)
    }

    /**
     * For the logout dialog, the positive button logs out and the negative button dismisses it.
     * For the unauthorized dialog, the positive button opens the login screen and any other button
     * clears the session and exits.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        if (di == mLogoutDialog) {
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    logoutAndOpenLogin()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    di.dismiss()
                }
            }
        } else if (di === mLogoutUnauthorizedDialog) {
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    logoutAndOpenLogin()
                }
                else -> {
                    clearCacheAndExit()
                }
            }
        }
    }


    /**
     * Action for the bottom sheet's OK button, which does nothing when invoked.
     */
    private object UnitCallback : () -> Unit {
        override fun invoke() {}
    }
    /**
     * Sends each drawer entry's view id to its screen. Screens opened with request code 0 have no
     * branch in onActivityResult, so their results are ignored.
     */
    fun onSideMenuClick(v: View) {
        when (v.id) {
            R.id.btn_drawer_account -> {
                val intent = Intent(applicationContext, NewUserAccountActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_DRAWER_ACCOUNT)
            }
            R.id.btn_drawer_appearance -> {
                val intent = Intent(applicationContext, NewMenuAppearanceActivity::class.java)
                // Both view model values must be set before this entry is tapped, as the non-null
                // assertions throw otherwise.
                intent.putExtra("extra_has_aura", viewModel.newVersionDevices.value!!)
                intent.putExtra("extra_has_home", viewModel.oldVersionDevices.value!!)
                startActivityForResult(intent, REQUEST_CODE_DRAWER_APPEARANCE)
            }
            R.id.btn_drawer_devices -> {
                onAddDeviceClicked()
            }
            R.id.btn_drawer_language -> {
                val intent = Intent(applicationContext, NewMenuLanguageActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_DRAWER_LANGUAGE)
            }
            R.id.btn_drawer_logout -> {
                mLogoutDialog = showDialogWithText(false,
                    null,
                    getString(R.string.main_confirm_logout),
                    null,
                    getString(R.string.logout),
                    getString(R.string.cancel),
                    this)
                binding.drawerLayout.closeDrawers()
            }
            R.id.btn_drawer_alerts -> {
                val intent = Intent(applicationContext, NewMenuAlertsActivity::class.java)
                startActivityForResult(intent, 0)
            }
            R.id.btn_drawer_data_download -> {
                val intent = Intent(applicationContext, MenuDataDownloadActivity::class.java)
                startActivityForResult(intent, 0)
            }

            R.id.btn_drawer_close -> binding.drawerLayout.closeDrawers()
            R.id.btn_drawer_help -> {
                val helpUrl = Uri.parse("https://airquality.example/support")
                val support = Intent(Intent.ACTION_VIEW, helpUrl)
                startActivity(support)
            }
            R.id.btn_drawer_integrate -> {
                val intent = Intent(applicationContext, NewMenuIntegrateActivity::class.java)
                startActivityForResult(intent, 0)
            }
            R.id.btn_drawer_policy -> {
                val privacyUrl = Uri.parse("https://airquality.example/privacy-policy/")
                val privacy = Intent(Intent.ACTION_VIEW, privacyUrl)
                startActivity(privacy)
            }

            R.id.btn_drawer_terms -> {
                val termsUrl = Uri.parse("https://airquality.example/terms/")
                val privacy = Intent(Intent.ACTION_VIEW, termsUrl)
                startActivity(privacy)
            }
            else -> {
            }
        }
    }

    /**
     * The extra keys are shared with the screens that start this activity, and the request codes
     * tell onActivityResult which screen is reporting back.
     */
    companion object {
        const val EXTRA_UPDATED_DEVICE_SERIAL = "extra_updated_device_serial"
        const val EXTRA_UPDATED_DEVICE_MAC = "extra_updated_device_mac"
        const val EXTRA_UPDATE_MAIN = "extra_update_main"

        private const val REQUEST_CODE_DEVICE_SETUP = 101
        private const val REQUEST_CODE_DRAWER_ACCOUNT = 102
        private const val REQUEST_CODE_DRAWER_APPEARANCE = 103
        private const val REQUEST_CODE_DRAWER_LANGUAGE = 104

        /**
         * Passed to the Play services error dialog as its request code; onActivityResult has no
         * branch for it.
         */
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    }
}
