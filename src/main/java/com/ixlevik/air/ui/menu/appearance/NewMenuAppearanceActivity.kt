/*
 * Shows the appearance settings screen: one tab per NewUserSettings.DataView and a row per sensor
 * type whose unit can be switched between two options. onCreate picks and sorts the sensor types
 * from the aura/home intent extras, then builds the tabs and makes the matching rows visible.
 * Settings are fetched from the server on resume, on connectivity change and on snackbar dismissal
 * until settingsLoaded is true. Server replies come back through onResponseError, which routes
 * them by endpoint to handleSettingsResponse or handleUnitResponse. A successful save clears
 * settingsLoaded and reloads, and refreshUnitLabels then redraws the tab selection and unit labels
 * from sessionStore.
 */
package com.ixlevik.air.ui.menu.appearance

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat
import com.google.android.material.tabs.TabLayout
import com.ixlevik.air.api.model.NewSensorData
import com.ixlevik.air.api.model.NewUserSettings
import com.ixlevik.air.api.model.Sensor
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.ui.dialog.list.ListBottomSheetDialog
import com.uhooair.biz.R

class NewMenuAppearanceActivity : BaseActivity(), ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener {

    companion object {
        private val sensorTypes: Array<Sensor.Type> = NewSensorData.SENSOR_TYPES
    }
    private var loadingView: View? = null

    private var sensorsContainer: ViewGroup? = null

    private lateinit var screenViewTab: TabLayout

    /**
     * Gates two things: while false, every loadSettingsIfNeeded call fetches again, and tab
     * selections only restyle the tab without saving.
     */
    private var settingsLoaded: Boolean = false
    /**
     * Set only after a successful save; its one effect is showing the loading view during the
     * reload that follows.
     */
    private var settingsChanged: Boolean = false

    private lateinit var app: UhooApp
    private lateinit var apiHelper: AuthSessionManager
    private var settingsRequest: ApiRequest? = null
    private var dataViewRequest: ApiRequest? = null
    private var unitRequest: ApiRequest? = null
    var hasAura: Boolean = false
        private set
    private var hasHome: Boolean = false
    /**
     * Rows to show; it stays empty when neither extra is set, so no rows are shown and no unit
     * labels are refreshed.
     */
    private var sensorTypeList: List<Sensor.Type> = ArrayList()

    private val tabListener = object : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            //- change active appearance
            val textView = tab.customView as TextView
            TextViewCompat.setTextAppearance(textView, R.style.Appearance_ScreenView_Sel)

            // Tabs selected before settings arrive (including the automatic first selection in
            // setupViews) are not saved; refreshUnitLabels selects a tab after settingsLoaded is
            // set, so that selection does pass through here.
            if (settingsLoaded) {
                //- save the user's preference
                val dataView = tab.tag as NewUserSettings.DataView?
                saveDataView(dataView)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            val textView = tab.customView as TextView
            TextViewCompat.setTextAppearance(textView, R.style.Appearance_ScreenView)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            //- do nothing
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Setup
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observeConnectivity()

        setContentView(R.layout.activity_menu_appearance)

        hasAura = intent.getBooleanExtra("extra_has_aura",false)
        hasHome = intent.getBooleanExtra("extra_has_home",false)
        // Aura plus home gives the aura types with NO2 and OZONE appended; home alone gives the
        // home types; aura alone gives the aura types.
        if(hasAura && hasHome){
            // toMutableList yields a mutable copy, which the two casts below rely on for add.
            sensorTypeList = NewSensorData.SENSOR_TYPE_AURA.toMutableList()
            (sensorTypeList as MutableList<Sensor.Type>).add(Sensor.Type.NO2)
            (sensorTypeList as MutableList<Sensor.Type>).add(Sensor.Type.OZONE)

        }
        else if(hasHome && !hasAura){
            sensorTypeList = NewSensorData.SENSOR_TYPE_HOMES.toList()
        }
        else if(hasAura && !hasHome){
            sensorTypeList = NewSensorData.SENSOR_TYPE_AURA.toList()
        }
        // Orders rows by getSensorSortNumber, passing !hasAura, so the same type can sort
        // differently with and without an aura device.
        sensorTypeList = sensorTypeList.sortedWith(Comparator { o1, o2 ->
            compareValues(
                o1.getSensorSortNumber(!hasAura),
                o2.getSensorSortNumber(!hasAura)
            )
        })
        app = uhooApp
        apiHelper = app.dataComponent

        setupToolbar()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        apiHelper.cancelRequests(this)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    override fun onResume() {
        super.onResume()

        dismissSnackbar()
        loadSettingsIfNeeded()
    }

    override fun onSnackbarDismissed(dialogId: Int) {
        loadSettingsIfNeeded()
    }

    private fun setupToolbar() {
        //- set toolbar as the action bar for this activity
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        //- set title
        val actionBar = this.supportActionBar
        // Throws if no action bar exists; setSupportActionBar above supplies one.
        actionBar!!.setTitle(R.string.appearance)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Connectivity
    ///////////////////////////////////////////////////////////////////////////

    override fun onConnectivityChanged(connected: Boolean) {
        super.onConnectivityChanged(connected)

        loadSettingsIfNeeded()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Options menu
    ///////////////////////////////////////////////////////////////////////////

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the toolbar's up arrow.
        return if (item.itemId == android.R.id.home) {
            //- finish activity when back arrow was pressed
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI
    ///////////////////////////////////////////////////////////////////////////
    private fun setupViews() {
        loadingView = findViewById(R.id.load_main)

        sensorsContainer = findViewById<ViewGroup>(R.id.view_sensors)
        screenViewTab = findViewById(R.id.tab_screen_view)
        // The listener is attached before any tab is added, so TabLayout's automatic selection of
        // the first added tab gets the selected style.
        screenViewTab.addOnTabSelectedListener(tabListener)

        //- create tabs for each data view
        for (dataView in NewUserSettings.DataView.values()) {
            val textView = layoutInflater.inflate(R.layout.item_appearance_screen_view_tab, null) as TextView
            textView.setText(dataView.nameRes)

            // Tabs are added in DataView.values() order, so a tab's index equals its DataView
            // ordinal, which refreshUnitLabels relies on; the tag is read back in onTabSelected.
            screenViewTab.addTab(screenViewTab.newTab().setCustomView(textView).setTag(dataView))
        }

        populateSensorViews()

        val lblSensorUnits = findViewById<TextView>(R.id.lbl_sensor_units)
        lblSensorUnits.text = getString(R.string.sensor_units).uppercase()

        refreshUnitLabels()
    }

    private fun populateSensorViews() {
        //- populate list of device supported sensor types
        for (sensorType in sensorTypeList) {
            // Each row's id is looked up by name as "view_sensor_" plus the type code; if the
            // layout has no such id, getIdentifier returns 0 and the next lines fail on a null
            // view.
            val sensorId = resources.getIdentifier("view_sensor_" + sensorType.code, "id", packageName)
            val sensorView = findViewById<View>(sensorId)
            sensorView.visibility = View.VISIBLE

            val imgIcon = sensorView.findViewById<ImageView>(R.id.img_icon)
            imgIcon.setImageResource(sensorType.getIconRes(applicationContext))

            val txtSensor = sensorView.findViewById<TextView>(R.id.txt_sensor)
            txtSensor.setText(sensorType.getNameRes(applicationContext))

            val txtUnit = sensorView.findViewById<TextView>(R.id.txt_unit)
            // Left blank until refreshUnitLabels fills it from sessionStore.
            txtUnit.text = ""

            when (sensorType) {
                // CO, NO2 and OZONE rows get no unit dialog and their chevron is hidden; every
                // other type opens showUnitDialog on click.
                Sensor.Type.CO,
                Sensor.Type.NO2,
                Sensor.Type.OZONE -> {
                    //- disable click here
                    sensorView.isClickable = false

                    val imgChevron = sensorView.findViewById<View>(R.id.img_chevron)
                    imgChevron.visibility = View.INVISIBLE
                }
                else -> {
                    sensorView.setOnClickListener { showUnitDialog(sensorType) }
                }
            }

            //- hide bottom separator from bottom item
            val index = sensorsContainer!!.indexOfChild(sensorView)
            // The divider is hidden only when the row is the container's last child in layout
            // order, not the last entry of sensorTypeList.
            if (index == sensorsContainer!!.childCount - 1) {
                val divider = sensorView.findViewById<View>(R.id.divider)
                divider.visibility = View.GONE
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // API
    ///////////////////////////////////////////////////////////////////////////

    private fun loadSettingsIfNeeded() {
        if (!settingsLoaded) {
            loadSettings()
        }
    }

    private fun handleSettingsResponse(response: ApiResponse<NewUserSettings>) {
        // The loading view is hidden for every status, including ones handled by the else branch.
        loadingView!!.visibility = View.GONE

        response.status?.let {
            when (it) {
                // After settingsLoaded is set, the loadSettingsIfNeeded call below does nothing.
                ApiResponse.ResponseStatus.SUCCESS -> {
                    response.data?.let {
                        app.sessionStore.updateUserSettings(it)
                    }

                    settingsLoaded = true
                    loadSettingsIfNeeded()
                }

                // An API error still counts as loaded, so no automatic retry follows and the
                // labels show whatever sessionStore already holds.
                ApiResponse.ResponseStatus.API_ERROR -> {
                    //- do nothing with error
                    settingsLoaded = true
                    loadSettingsIfNeeded()
                }

                // settingsLoaded stays false here, and passing this as listener lets
                // onSnackbarDismissed retry the load.
                ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
                    //- show snackbar
                    showSnackbarAlways(0, loadingView, this)
                }
                else -> {}
            }
        }

        // Runs for every status, so the tab and labels always match sessionStore after a reply.
        refreshUnitLabels()
    }

    private fun handleUnitResponse(response: ApiResponse<*>) {
        loadingView!!.visibility = View.GONE

        response.status?.let {
            when (it) {
                ApiResponse.ResponseStatus.SUCCESS -> {
                    // Any successful set-settings reply lands here, so a data-view save also sets
                    // RESULT_OK and triggers the reload in onSaveFinished.
                    setResult(Activity.RESULT_OK)
                    onSaveFinished()
                }

                ApiResponse.ResponseStatus.API_ERROR -> {
                    //- show error dialog
                    showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null)

                    //- reverts to previous settings
                    refreshUnitLabels()
                }

                ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
                    //- show snackbar
                    showSnackbarAlways(0, loadingView, null)

                    //- reverts to previous settings
                    refreshUnitLabels()
                }
                else -> {}
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listeners
    ///////////////////////////////////////////////////////////////////////////

    private fun showUnitDialog(sensorType: Sensor.Type) {
        val items = mutableListOf<String>()

        // Item order matters: index 0 maps to defaultCode and index 1 to optionCode in
        // applySensorUnit; TEMP only uses string resources for its labels, and its codes still
        // come from getSettingsItem.
        if (sensorType != Sensor.Type.TEMP) {
            val info = NewUserSettings.getSettingsItem(sensorType)
            items.add(info.defaultUnit)
            items.add(info.optionUnit)
        } else {
            items.add(getString(R.string.sensor_temp_unit_celsius))
            items.add(getString(R.string.sensor_temp_unit_fahrenheit))
        }

        // Pre-selects index 0 when the stored setting is the default type, otherwise index 1.
        val selectedIndex = if (app.sessionStore.userSettings.isDefaultType(sensorType)) 0 else 1

        val model = ListBottomSheetDialog.ListBottomSheetModel(items, selectedIndex,
            { applySensorUnit(sensorType, it) },
            getString(sensorType.getNameRes(applicationContext)))

        ListBottomSheetDialog.newInstance(model).show(supportFragmentManager, ListBottomSheetDialog.TAG)
    }

    private fun applySensorUnit(sensorType: Sensor.Type, index: Int) {
        // Any index other than 0 or 1 is ignored.
        if (index == 0 || index == 1) {
            val code = if (index == 0)
                NewUserSettings.getSettingsItem(sensorType).defaultCode
            else
                NewUserSettings.getSettingsItem(sensorType).optionCode

            //- check if previous setting still the selected setting
            if (!app.sessionStore.userSettings.getValueFor(sensorType).equals(code, true)) {
                //- update unit text
                val sensorId = resources.getIdentifier("view_sensor_" + sensorType.code, "id", packageName)
                val sensorView = findViewById<View>(sensorId)
                val txtUnit = sensorView.findViewById<TextView>(R.id.txt_unit)
                // The label changes before the request is sent; handleUnitResponse and the offline
                // branch of saveSensorUnit restore it from sessionStore on failure.
                txtUnit.text = if (index == 0) NewUserSettings.getSettingsItem(sensorType).defaultUnit
                else NewUserSettings.getSettingsItem(sensorType).optionUnit

                //- save
                saveSensorUnit(sensorType, code)
            }
        }
    }

    private fun onSaveFinished() {
        //- saved some settings
        //- refresh settings to display user's new preferences
        settingsLoaded = false
        settingsChanged = true
        loadSettingsIfNeeded()
    }

    ///////////////////////////////////////////////////////////////////////////
    // API
    ///////////////////////////////////////////////////////////////////////////
    private fun loadSettings() {
        // When offline, nothing is fetched; the screen shows cached settings and a snackbar
        // instead.
        if (isConnected) {
            if (settingsChanged) {
                loadingView!!.visibility = View.VISIBLE
            }

            // An earlier settings request that is still active is cancelled before it is replaced,
            // so only the latest one is held in settingsRequest.
            if (settingsRequest != null && !settingsRequest!!.isCanceled) {
                settingsRequest?.let {
                    it.cancel()
                }

            }

            settingsRequest = ApiRequests.userSettings(this, this)

            // reset is called only on this load path, before dispatch; the two save paths skip it.
            apiHelper.reset()
            apiHelper.dispatchRequest(settingsRequest)
        } else {
            //- refresh selection based on the new settings
            refreshUnitLabels()

            //- show snackbar
            showSnackbar(0, loadingView, null)
        }
    }

    private fun saveDataView(dataView: NewUserSettings.DataView?) {
        if (isConnected) {
            //- dismiss any snackbar first
            dismissSnackbar()

            loadingView!!.visibility = View.VISIBLE

            if (dataViewRequest != null && !dataViewRequest!!.isCanceled) {
                dataViewRequest?.let {
                    it.cancel()
                }
            }

            // "dataview" is the settings key for the screen view; the !! holds for tabs built in
            // setupViews, since each gets a DataView tag.
            dataViewRequest = ApiRequests.setUserSettings("dataview", dataView!!.code, this, this)

            apiHelper.dispatchRequest(dataViewRequest)
        } else {
            //- refresh selection based on the new settings
            refreshUnitLabels()

            //- show snackbar
            showSnackbar(0, loadingView, null)
        }
    }

    private fun saveSensorUnit(sensorType: Sensor.Type, code: String) {
        if (isConnected) {
            //- dismiss any snackbar first
            dismissSnackbar()

            loadingView!!.visibility = View.VISIBLE

            // A pending unit save is cancelled before a new one is dispatched, so only the latest
            // request is held in unitRequest.
            if (unitRequest != null && !unitRequest!!.isCanceled) {
                unitRequest?.let {
                    it.cancel()
                }
            }

            // The key is the sensor's settingsCode and the value is the chosen defaultCode or
            // optionCode.
            unitRequest = ApiRequests.setUserSettings(NewUserSettings.getSettingsItem(sensorType).settingsCode, code, this, this)

            apiHelper.dispatchRequest(unitRequest)
        } else {
            //- refresh selection based on the new settings
            refreshUnitLabels()

            //- show snackbar
            showSnackbar(0, loadingView, null)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI (utility)
    ///////////////////////////////////////////////////////////////////////////

    private fun refreshUnitLabels() {
        //- update tab header array
        val tabHeader = app.sessionStore.userSettings.dataViewType.ordinal
        screenViewTab.getTabAt(tabHeader)?.select()

        //- refresh sensor units
        for (sensorType in sensorTypeList) {
            val unitId = resources.getIdentifier("view_sensor_" + sensorType.code, "id", packageName)
            val unitView = findViewById<View>(unitId)
            val txtUnit = unitView.findViewById<TextView>(R.id.txt_unit)
            txtUnit.text = app.sessionStore.userSettings.getUnit(sensorType)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Callbacks
    ///////////////////////////////////////////////////////////////////////////

    override fun onResponseError(apiCode: Int, apiSuccess: Boolean, apiResponseCode: Int, responseBody: String?) {
        // apiCode indexes Endpoint.values() directly; a value outside that range throws.
        when (ApiRequests.Endpoint.values()[apiCode]) {
            ApiRequests.Endpoint.USER_SET_SETTINGS -> {
                val response = ApiRequests.parseObjectResponse(apiSuccess, apiResponseCode, responseBody, BaseModel::class.java)
                handleUnitResponse(response)
            }

            ApiRequests.Endpoint.USER_SETTINGS -> {
                // Unchecked cast, so that handleSettingsResponse gets a typed response.
                val response = ApiRequests.parseObjectResponse(apiSuccess, apiResponseCode, responseBody, NewUserSettings::class.java) as ApiResponse<NewUserSettings>
                handleSettingsResponse(response)
            }

            else -> { /* Not for us */ }
        }
    }

    override fun onTokenUnauthorized(apiCode: Int) {
        // An unauthorized token ends this screen through finishWithResult instead of retrying.
        finishWithResult()
    }
}
