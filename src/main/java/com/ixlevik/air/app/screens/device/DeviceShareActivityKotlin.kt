/*
 * Shows who a device is shared with and which partners hold it, and lets the user add, edit or
 * revoke shares. Loading runs as a chain of requests: user data if the session lacks names, then
 * the contractor list, then the device's share list, then per-contractor share statuses. Each
 * response comes back through onResponseError and its handler starts the next request. The
 * userLoaded and contractorsLoaded flags decide where refreshData resumes that chain. Every fetch
 * shows the load_main spinner, and only the end of a branch of the chain hides it.
 */
package com.ixlevik.air.app.screens.device

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.ViewCompat
import com.android.volley.RequestQueue
import app.transmit.Logger
import com.andrognito.kerningview.KerningTextView
import com.google.gson.Gson
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiObject
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.api.model.Contractor
import com.ixlevik.air.api.model.SharedToFromDevice
import com.ixlevik.air.api.model.UserData
import com.ixlevik.air.app.core.PushPrefs
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.devices.adapters.DeviceShareAdapter
import com.ixlevik.air.devices.adapters.PartnerAdapter
import com.ixlevik.air.ui.main.details.NewDetailSharingAddUserModalActivity
import com.ixlevik.air.ui.main.devices.NewDeviceShareEditUserModalActivity
import com.ixlevik.air.ui.partner.PartnerDetailsActivity
import com.ixlevik.air.util.UiUtils
import com.uhooair.biz.R
import org.json.JSONArray
import java.util.ArrayList

class DeviceShareActivityKotlin : BaseActivity(), ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener, DeviceShareAdapter.ShareActionListener, View.OnClickListener {

    /**
     * Set in onCreate when the session already holds both name parts, or later by handleUserData;
     * refreshData and updateViews both read it.
     */
    private var userLoaded = false
    /**
     * Set once the contractor response arrives, even on failure, and never reset, so later
     * refreshData calls go straight to updateViews.
     */
    private var contractorsLoaded = false
    /**
     * Non-null after onCreate returns normally, since onCreate finishes the activity when the
     * extra is missing; the later device!! calls rely on that.
     */
    private var device: DeviceV2? = null
    private var sharedAdapter: DeviceShareAdapter? = null
    private var partnerAdapter: PartnerAdapter? = null
    private lateinit var mApp: UhooApp
    private lateinit var mApiHelper: AuthSessionManager
    private var userCall: ApiRequest? = null
    private var shareCall: ApiRequest? = null
    private var revokeCall: ApiRequest? = null
    private var subscription: RequestQueue? = null
    private var contractorsCall: ApiRequest? = null
    private var sharedDevicesCall: ApiRequest? = null
    private val resultIntent = Intent()
    /**
     * Backs DeviceShareAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private val sharedDevices = ArrayList<SharedToFromDevice>()
    /**
     * Full contractor list, used to match share statuses by email and passed as JSON to the
     * add-user screen.
     */
    private val contractors = ArrayList<Contractor>()
    /**
     * Only contractors that appear in the device's status response; backs PartnerAdapter.
     */
    private val partners = ArrayList<Contractor>()

    /**
     * Starts the contractor stage of the chain; its response goes to handleContractors.
     */
    private fun fetchContractors() {

        if (isConnected) {
            // Drops anything still queued under this tag on the old queue before a new one
            // replaces it.
            subscription?.let {
                it.cancelAll(this)
            }

            // Unlike the other fetches, this request is built on its own queue, which is passed to
            // contractorList.
            subscription = AuthSessionManager.createDefaultQueue(applicationContext)

            findViewById<View>(R.id.load_main).visibility = android.view.View.VISIBLE

            // A repeated refresh replaces any earlier contractor request instead of running two.
            contractorsCall?.let {
                if (!it.isCanceled) {
                    it.cancel()
                }
            }

            contractorsCall = ApiRequests.contractorList(subscription, this, this)
            mApiHelper.dispatchRequest(contractorsCall)
        } else {
            // Offline: the snackbar is given this activity as listener, so onSnackbarDismissed
            // retries through refreshData.
            showSnackbar(0, findViewById(R.id.load_main), this)
        }
    }

    /**
     * Asks for the partner statuses of this device by MAC address; the result is parsed as raw
     * JSON by handleContractorStatuses.
     */
    private fun fetchSharedDevices() {

        if (isConnected) {
            findViewById<View>(R.id.load_main).visibility = android.view.View.VISIBLE

            sharedDevicesCall?.let {
                if (!it.isCanceled) {
                    it.cancel()
                }
            }

            sharedDevicesCall = ApiRequests.partnersByDevice(device!!.macAddress, null, null, this, this)
            mApiHelper.dispatchRequest(sharedDevicesCall)
        } else {
            showSnackbar(0, findViewById(R.id.load_main), this)
        }
    }

    /**
     * Resumes the load chain at the first stage not yet done. For example, with names cached in
     * the session but no contractors yet, it calls fetchContractors; once both flags are true it
     * only redraws.
     */
    private fun refreshData() {

        if (!userLoaded) {
            fetchUserData()
        } else if (!contractorsLoaded) {
            fetchContractors()
        } else {
            updateViews()
        }
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setTitle(R.string.share_label)
        // device is non-null here because onCreate returns before setup when the extra is missing.
        supportActionBar!!.setSubtitle(device!!.name)
    }

    private fun setupRecyclers() {
        val partnerLayoutManager = LinearLayoutManager(applicationContext)
        val dl = findViewById<RecyclerView>(R.id.recycler_partners)
        dl.layoutManager = partnerLayoutManager
        partnerAdapter = PartnerAdapter(this, partners);
        findViewById<RecyclerView>(R.id.recycler_partners).adapter = partnerAdapter
        // Turns off the list's own nested scrolling so the surrounding scroll view handles the
        // scroll gestures.
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.recycler_partners), false)

        val layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.recycler_sharing).layoutManager = layoutManager
        sharedAdapter = DeviceShareAdapter(applicationContext, sharedDevices, this)
        findViewById<RecyclerView>(R.id.recycler_sharing).adapter = sharedAdapter
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.recycler_sharing), false)

        findViewById<LinearLayout>(R.id.btn_add_share).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.view_empty_partners).setOnClickListener(this)
        // The owner row is display only.
        findViewById<View>(R.id.view_owner).isEnabled = false
    }

    //=================== api calls ================================================================

    private fun handleContractors(response: ApiResponse<List<Contractor>>) {

        // Any status other than SUCCESS counts as an empty list, so the chain still goes on.
        val contacts: List<Contractor> = when(response.status) {

            ApiResponse.ResponseStatus.SUCCESS -> {
                response.data as MutableList<Contractor>
            }
            else -> ArrayList()
        }

        // Marked loaded even on failure, so refreshData will not ask again while this activity
        // lives.
        contractorsLoaded = true
        setContractors(contacts)
        // The spinner stays visible because the chain continues with the share list.
        fetchDeviceShares()
    }

    /**
     * Ends the load chain: it hides the spinner and fills the partner list.
     */
    private fun handleContractorStatuses(s: String?) {
        findViewById<View>(R.id.load_main).visibility = View.GONE

        // Only known contractors are listed, each tagged with its share status
        val partners = ArrayList<Contractor>()
        try {
            val statuses = JSONArray(s)
            for (i in 0 until statuses.length()) {
                val contractorEmail = statuses.getJSONObject(i).getString("contractorEmail")
                val status = statuses.getJSONObject(i).getInt("status")

                // Status entries whose email matches no known contractor are dropped. A matched
                // Contractor object from the shared list gets deviceStatus set in place. If two
                // entries carry the same email, that contractor is added twice.
                contractors.find { it.email == contractorEmail }?.run {
                    deviceStatus = status
                    partners.add(this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setPartners(partners)
    }

    private fun handleSharedDevices(response: ApiResponse<List<SharedToFromDevice>>) {

        val shared = when(response.status) {
            // The cast assumes a successful parse yields a mutable list; any other status gives an
            // empty list.
            ApiResponse.ResponseStatus.SUCCESS -> response.data as MutableList<SharedToFromDevice>
            else -> ArrayList()
        }

        setSharedDevices(shared)
        // Goes on to the partner statuses, so the spinner is hidden only by
        // handleContractorStatuses.
        fetchSharedDevices()
    }

    private fun handleUserData(response: ApiResponse<UserData>) {

        when(response.status) {

            ApiResponse.ResponseStatus.SUCCESS -> {
                val userData = response.data

                // Only after names are written to the session does refreshData go on to the
                // contractor stage.
                userLoaded = true
                findViewById<View>(R.id.load_main).visibility = View.GONE

                // When the body is null, userLoaded is true but nothing else runs until the next
                // refreshData.
                userData?.let {
                    mApp.sessionStore.user.setGivenName(it.givenName)
                    mApp.sessionStore.user.setLastName(it.lastName)

                    updateViews()
                    refreshData()
                }
            }

            // Marks the user as loaded to stop the chain from requesting user data again. No
            // further fetch runs here, and onTokenUnauthorized handles the exit.
            ApiResponse.ResponseStatus.TOKEN_UNAUTHORIZED -> {
                userLoaded = true
                findViewById<View>(R.id.load_main).visibility = View.GONE
            }

            // The spinner stays visible in this case, and the snackbar's listener retries through
            // refreshData.
            ApiResponse.ResponseStatus.CONNECTION_ERROR -> showSnackbarAlways(0, findViewById(R.id.load_main), this);

            else -> {}
        }
    }

    /**
     * Handles the share and unshare results of any role. Despite the name, a successful result
     * also lands here.
     */
    private fun handleError(response: ApiResponse<*>) {

        findViewById<View>(R.id.load_main).visibility = View.GONE

        when(response.status) {

            ApiResponse.ResponseStatus.SUCCESS -> {
                // After a successful revoke, the share list and partner statuses are fetched again
                // and the server message is logged.
                reload()
                Logger.showMessage(applicationContext, Logger.LogLevel.INFO, this, response.message, 1)
            }

            ApiResponse.ResponseStatus.API_ERROR -> {
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null)
            }

            ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
                showSnackbarAlways(0, findViewById(R.id.load_main), null)
            }

            else -> {}
        }
    }

    override fun onResponseError(endpointIndex: Int, isNetworkError: Boolean, errorCode: Int, body: String?) {
        // Responses of every kind arrive here, successes included; the index is looked up by its
        // position in ApiRequests.Endpoint, so reordering that enum changes which handler runs.
        when (ApiRequests.Endpoint.values()[endpointIndex]) {

            // The casts are unchecked, and each handler trusts the element type given to the
            // parser.
            ApiRequests.Endpoint.CONTRACTOR_LIST -> handleContractors(ApiRequests.parseListResponse(isNetworkError, errorCode, body, Contractor::class.java) as ApiResponse<List<Contractor>>)
            ApiRequests.Endpoint.PARTNERS_BY_DEVICE ->   handleContractorStatuses(body)
            ApiRequests.Endpoint.SHARE_TO_LIST_BIZ -> handleSharedDevices(ApiRequests.parseListResponse(isNetworkError, errorCode, body, SharedToFromDevice::class.java) as ApiResponse<List<SharedToFromDevice>>)
            ApiRequests.Endpoint.USER_DATA -> handleUserData(ApiRequests.parseObjectResponse(isNetworkError, errorCode, body, UserData::class.java) as ApiResponse<UserData>)
            // All three role variants of unshare have the same result handling.
            ApiRequests.Endpoint.SHARE_UNSHARE_DEVICE, ApiRequests.Endpoint.SHARE_UNSHARE_DEVICE_SUPERADMIN, ApiRequests.Endpoint.SHARE_UNSHARE_DEVICE_ADMIN -> handleError(ApiRequests.parseObjectResponse(isNetworkError, errorCode, body, ApiObject::class.java))
            else -> {}
        }
    }

    override fun onTokenUnauthorized(endpointIndex: Int) {
        // Any unauthorized endpoint closes the screen.
        finishWithResult()
    }

    override fun onDeleteClick(sharedDevice: SharedToFromDevice, i: Int) {
        confirmRevoke(sharedDevice)
    }

    /**
     * A swipe opens the edit screen rather than deleting.
     */
    override fun onItemSwiped(sharedDevice: SharedToFromDevice, i: Int) {
        openEditUser(sharedDevice)
    }

    /**
     * Fires after the offline snackbar shown with this listener, so dismissing it retries loading.
     */
    override fun onSnackbarDismissed(i: Int) {
        refreshData()
    }

    private fun confirmRevoke(device: SharedToFromDevice) {
        // The email is bolded and inserted into the HTML message string.
        val title = UiUtils.bold(device.email)

        showDialogWithResources(false,
                getString(R.string.detail_sharing_revoke_access), UiUtils.fromHtml(getString(R.string.detail_sharing_revoke_access_msg, title)),
                null, R.string.delete_user,
                R.string.cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        revokeAccess(device)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            // Request 101 comes from both the add-user and edit-user screens.
            101 -> when(resultCode) {
                Activity.RESULT_OK -> reload()
                // Result code 14 from the modal is passed on unchanged to this activity's caller,
                // and the screen closes.
                14 -> {
                    setResult(resultCode)
                    finish()
                }
            }

            // Request 102 returns from partner details and only refreshes the partner statuses,
            // not the share list.
            102 -> fetchSharedDevices()
        }
    }

    private fun reload() {
        fetchDeviceShares()
    }

    /**
     * The share list stage; its result goes to handleSharedDevices, which then fetches the partner
     * statuses.
     */
    private fun fetchDeviceShares() {

        if (isConnected) {
            findViewById<View>(R.id.load_main).visibility = android.view.View.VISIBLE

            shareCall?.let {
                if (!it.isCanceled) {
                    it.cancel()
                }
            }

            // The request is keyed by serial number, while the partner request uses the MAC
            // address.
            shareCall = ApiRequests.shareToList(true, device!!.serialNumber, this, this)
            mApiHelper.dispatchRequest(shareCall)
        } else {
            showSnackbar(0, findViewById(R.id.load_main), this)
        }
    }

    private fun fetchUserData() {

        if (isConnected) {
            findViewById<View>(R.id.load_main).visibility = android.view.View.VISIBLE

            userCall?.let {
                if (!it.isCanceled) {
                    it.cancel()
                }
            }

            userCall = ApiRequests.userData(this, this)
            mApiHelper.dispatchRequest(userCall)
        } else {
            showSnackbar(0, findViewById(R.id.load_main), this)
        }
    }

    /**
     * Removes one share using an endpoint chosen from the signed-in user's role; the result goes
     * to handleError.
     */
    private fun revokeAccess(device: SharedToFromDevice) {

        if (isConnected) {
            findViewById<View>(R.id.load_main).visibility = android.view.View.VISIBLE

            revokeCall?.let {
                if (!it.isCanceled) {
                    it.cancel()
                }
            }

            // The role is read at call time, so it reflects the current session user.
            val role = mApp.sessionStore.user.userRole
            val email = device.email
            val serial = this.device!!.serialNumber

            revokeCall = ApiRequests.unshareDeviceByRole(role, email, serial, this, this)
            mApiHelper.dispatchRequest(revokeCall)
        } else {
            // No listener is passed here, so a dismissed offline snackbar does not retry the
            // revoke.
            showSnackbar(0, findViewById(R.id.load_main), null)
        }
    }

    /**
     * Does not notify any adapter, because contractors are shown only through the partners list.
     */
    private fun setContractors(contractors: List<Contractor>?) {
        this.contractors.clear()

        if (contractors != null && !contractors.isEmpty()) {
            this.contractors.addAll(contractors)
        }
    }

    private fun setPartners(partners: List<Contractor>) {
        this.partners.clear()

        if (!partners.isEmpty()) {
            this.partners.addAll(partners)
        }

        partnerAdapter?.notifyDataSetChanged()
        // Redraws visibility as well, since the empty partner view depends on the list size.
        updateViews()
    }

    private fun setSharedDevices(devices: List<SharedToFromDevice>?) {
        sharedDevices.clear()

        if (devices != null && devices.isNotEmpty()) {
            this.sharedDevices.addAll(devices)
        }

        // A share with no ownerDeviceShare value is treated as 1 before the adapter binds it.
        this.sharedDevices.forEach { if (it.ownerDeviceShare == null) it.ownerDeviceShare = 1 }

        sharedAdapter?.notifyDataSetChanged()
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.btn_add_share -> openAddUser()
        }
    }

    private fun openAddUser() {

        val openDetail = Intent(applicationContext, NewDetailSharingAddUserModalActivity::class.java)
        openDetail.putExtra("extra_title", getString(R.string.add_user))
        openDetail.putExtra("extra_device", device)
        // The add-user screen receives the contractors as a JSON string, not as parcelled objects.
        openDetail.putExtra("extra_contractor_list", Gson().toJson(contractors))

        startActivityForResult(openDetail, 101)
    }

    private fun openEditUser(device: SharedToFromDevice) {
        val openDetail = Intent(applicationContext, NewDeviceShareEditUserModalActivity::class.java)
        // The title is given name plus last name only when a last name exists. Otherwise it is the
        // email, even if a given name is present.
        openDetail.putExtra("extra_title", if (device.lastName != null) device.givenName + " " + device.lastName else device.email)
        openDetail.putExtra("extra_device", this.device)
        openDetail.putExtra("extra_sharedto", device)

        startActivityForResult(openDetail, 101)
    }

    /**
     * Public so code outside this class can open a partner; the result comes back as request 102.
     */
    fun openPartnerDetails(partner: Contractor) {
        val partnerDetail = Intent(applicationContext, PartnerDetailsActivity::class.java)
        partnerDetail.putExtra("extra_partner", partner)
        startActivityForResult(partnerDetail, 102)
    }

    /**
     * Until the user is loaded, the whole scroll area stays hidden.
     */
    private fun updateViews() {
        if (userLoaded) {
            findViewById<NestedScrollView>(R.id.nest_scroller).visibility = View.VISIBLE
            findViewById<KerningTextView>(R.id.lbl_owner).visibility = View.VISIBLE
            findViewById<View>(R.id.view_owner).visibility = View.VISIBLE

            // A missing last name gives a trailing space. With display name Ann and no last name,
            // the text is "Ann ".
            val name = "${mApp.sessionStore.user.displayName} ${mApp.sessionStore.user.lastNameOrDefault ?: ""}"
            findViewById<TextView>(R.id.txt_name).text = name
            findViewById<TextView>(R.id.txt_email).text = PushPrefs.getUsername(applicationContext)

            findViewById<KerningTextView>(R.id.lbl_share_with).visibility = View.VISIBLE
            // Each list and its empty view show in turn, so exactly one of the two is visible.
            findViewById<RecyclerView>(R.id.recycler_sharing).visibility = if (sharedDevices.isEmpty()) View.GONE else View.VISIBLE
            findViewById<FrameLayout>(R.id.view_empty).visibility = if (sharedDevices.isEmpty()) View.VISIBLE else View.GONE

            findViewById<KerningTextView>(R.id.lbl_partners).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_partners).visibility = if (partners.isEmpty()) View.GONE else View.VISIBLE
            findViewById<ConstraintLayout>(R.id.view_empty_partners).visibility = if (partners.isEmpty()) View.VISIBLE else View.GONE

        } else {
            findViewById<NestedScrollView>(R.id.nest_scroller).visibility = View.GONE
        }
    }

    //================= activity lifecycles ========================================================
    override fun onConnectivityChanged(connected: Boolean) {
        super.onConnectivityChanged(connected)

        // Reconnecting resumes the load chain wherever it stopped.
        refreshData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts connectivity callbacks before the layout is set.
        observeConnectivity()
        setContentView(R.layout.activity_device_share)

        mApp = uhooApp
        mApiHelper = mApp.dataComponent

        device = intent.getSerializableExtra("extra_device") as DeviceV2?

        if (device == null) {
            finish()
            return
        }

        resultIntent.putExtra("extra_device", device);
        // When both name parts are already in the session, the user-data request is skipped and
        // loading starts at the contractors.
        userLoaded = mApp.sessionStore.user.displayName != null && mApp.sessionStore.user.lastNameOrDefault != null

        setupToolbar()
        setupRecyclers()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_device_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        } else if (id == R.id.action_add) {
            openAddUser();
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Clears any offline snackbar left from before, since refreshData below starts again.
        dismissSnackbar()
        refreshData()
    }

    override fun onBackPressed() {
        // The activity finishes first, and then its pending requests are cancelled, so no handler
        // runs on a closed screen.
        super.onBackPressed()

        mApiHelper.cancelRequests(this)
        contractorsCall?.cancel()
    }

    companion object
}
