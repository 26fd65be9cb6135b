/*
 * Shows a list of voice-assistant and automation integrations and sends a tap on each row to its
 * destination. onCreate sets up the toolbar and binds three visible rows through
 * bindIntegrationItem, which makes this activity the row's click listener, and it hides three
 * other rows. onClick then opens a screen, a web page, an app or a store listing, chosen by the
 * row's view id. A separate contractor path runs fetchContractors, which queues an ApiRequest. Its
 * reply comes back through onResponseError and handleContractorsResponse and ends in
 * PartnerDetailsActivity with the matching contractor.
 */
package com.ixlevik.air.ui.menu.integrate

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.android.volley.RequestQueue

import com.ixlevik.air.api.model.Contractor
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.menu.integrate.IntegrateIftttActivity
import com.ixlevik.air.helpers.AlertHelper.TimeoutListener
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.ApiResponse.ResponseStatus
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.ui.partner.PartnerDetailsActivity
import com.uhooair.biz.R

import kotlinx.android.synthetic.main.activity_menu_integrate.loading_view

/**
 * The activity serves as its own click, timeout and API listener, so row taps and request replies
 * all arrive in methods of this class.
 */
class NewMenuIntegrateActivity : BaseActivity(), View.OnClickListener, TimeoutListener, ApiRequest.ApiRequestListener {
    private lateinit var app: UhooApp
    private lateinit var apiHelper: AuthSessionManager
    /**
     * Holds the Volley RequestQueue, which fetchContractors replaces with a fresh queue before
     * each lookup.
     */
    private var networkDialog: RequestQueue? = null
    /**
     * Keeps the latest contractor request so that a repeat fetch can cancel one that is still in
     * flight.
     */
    private var contractorsCall: ApiRequest? = null

    private fun startAirTeqIntegration() {
        fetchContractors()
    }

    /**
     * When online, shows the loading view and sends one contractor-list request. When offline,
     * shows a snackbar instead, and dismissing it rebuilds the rows through onSnackbarDismissed.
     */
    private fun fetchContractors() {
        if (isConnected()) {
            loading_view.visibility = View.VISIBLE
            // cancelAll(this) drops requests tagged with this activity on the old queue before the
            // queue is replaced. On the first call the queue is null, so the safe call skips this
            // step.
            networkDialog?.cancelAll(this)
            networkDialog = AuthSessionManager.createDefaultQueue(applicationContext)
            if (contractorsCall != null && !contractorsCall!!.isCanceled) contractorsCall!!.cancel()
            // The activity is passed both as the context and as the listener, so the reply reaches
            // onResponseError.
            contractorsCall = ApiRequests.contractorList(networkDialog, this, this)
            apiHelper.dispatchRequest(contractorsCall)
        } else showSnackbar(0, loading_view, this)
    }

    /**
     * Fills one included row layout with a label, a description string resource and an icon
     * drawable resource. It then makes this activity the row's click handler, so onClick can route
     * the tap by the row's view id.
     */
    private fun bindIntegrationItem(item: View, text: String?, description: Int, icon: Int) {
        val txtService: TextView = item.findViewById(R.id.txt_service)
        txtService.text = text
        val txtDescription: TextView = item.findViewById(R.id.txt_description)
        txtDescription.setText(description)
        val imgIcon: ImageView = item.findViewById(R.id.img_icon)
        imgIcon.setImageResource(icon)
        item.setOnClickListener(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // The !! relies on setSupportActionBar having just installed the toolbar as the action
        // bar.
        supportActionBar!!.setTitle(R.string.integrate_uhoo)
    }

    private fun setupIntegrationViews() {
        bindIntegrationItem(findViewById(R.id.view_ifttt), "IFTTT", R.string.integrate_ifttt_description, R.drawable.ic_integrate_ifttt)
        bindIntegrationItem(findViewById(R.id.view_alexa), "Amazon Alexa", R.string.integrate_alexa_description, R.drawable.ic_integrate_alexa)
        bindIntegrationItem(findViewById(R.id.view_google_assistant), "Google Assistant", R.string.integrate_google_assistant_description, R.drawable.ic_integrate_google_assistant)
        // These three rows are hidden, so only the IFTTT, Alexa and Google Assistant rows are
        // shown.
        findViewById<View>(R.id.view_mediola).visibility = View.GONE
        findViewById<View>(R.id.view_conrad).visibility = View.GONE
        findViewById<View>(R.id.view_airteq).visibility = View.GONE
    }

    /**
     * Acts only on SUCCESS and ignores every other status.
     */
    private fun handleContractorsResponse(response: ApiResponse<List<Contractor>>) {
        when (response.status) {
            ResponseStatus.SUCCESS -> {
                var partner: Contractor? = null
                // Scans the whole list and keeps the last contractor whose name starts with the
                // given prefix, ignoring case. If no name matches, partner stays null and is still
                // put into the extra.
                for (contractor in response.data) {
                    if (contractor.name!!.startsWith("AirTeq", ignoreCase = true)) partner = contractor
                }
                loading_view.visibility = View.GONE
                val i = Intent(applicationContext, PartnerDetailsActivity::class.java)
                i.putExtra("extra_partner", partner)
                startActivity(i)
            }
            else -> {
            }
        }
    }

    /**
     * Opens the partner app through its custom URI scheme, but only when its package has a launch
     * intent. If the package is missing or anything throws, control falls through to the app's
     * store listing.
     */
    private fun openIqontrolPro() {
        try {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("iqontrolpro://"))
            // getLaunchIntentForPackage returns null when the package is not installed, so this
            // serves as the installed check.
            val canLaunch = packageManager.getLaunchIntentForPackage("com.mediola.iqontrolpro")
            if (canLaunch != null) {
                startActivity(i)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        openStoreListing("com.mediola.iqontrolpro")
    }

    /**
     * Tries the market: URI first, which resolves only when a store app handles it. An
     * ActivityNotFoundException falls back to the same listing on the Play Store website.
     */
    private fun openStoreListing(packageName: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            startActivity(intent)
        }
    }

    /**
     * app and apiHelper are lateinit, so they must be set here, before any fetch reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()
        app = uhooApp
        apiHelper = app.dataComponent
        setContentView(R.layout.activity_menu_integrate)
        setupToolbar()
        setupIntegrationViews()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up arrow (android.R.id.home) acts like the Back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * endpointIdx is an ordinal into Endpoint.values(), so it must match the enum order used when
     * the request was built. The CONTRACTOR_LIST reply is parsed here, and
     * handleContractorsResponse then checks its status.
     */
    override fun onResponseError(endpointIdx: Int, responseCompleted: Boolean, statusCode: Int, response: String?) {
        val endpoint: ApiRequests.Endpoint = ApiRequests.Endpoint.values()[endpointIdx]
        when (endpoint) {
            ApiRequests.Endpoint.CONTRACTOR_LIST -> {
                // The cast to a Contractor list is unchecked. It relies on Contractor::class.java
                // being the element type passed to the parser.
                val rsp: ApiResponse<List<Contractor>> = ApiRequests.parseListResponse(responseCompleted, statusCode, response, Contractor::class.java) as ApiResponse<List<Contractor>>
                handleContractorsResponse(rsp)
            }
            else -> {
            }
        }
    }

    /**
     * An unauthorized token closes this screen through finishWithResult.
     */
    override fun onTokenUnauthorized(endpointIdx: Int) {
        finishWithResult()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.view_ifttt -> {
                // start the IFTTT integration screen
                val i = Intent(applicationContext, IntegrateIftttActivity::class.java)
                // Starts the screen for a result with request code 0.
                startActivityForResult(i, 0)
            }
            R.id.view_alexa -> {
                // open the Alexa skill in the skills store
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://skills-store.amazon.com/deeplink/dp/B07N8ZKFZZ"))
                startActivity(browserIntent)
            }
            R.id.view_google_assistant -> {
                // open the Google Assistant services page in Chrome
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://assistant.google.com/services/a/uid/0000006ea669ef40?hl=en"))
                // setPackage pins the page to Chrome. If Chrome is absent, startActivity throws
                // ActivityNotFoundException, which the catch below handles.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                browserIntent.setPackage("com.android.chrome")
                try {
                    startActivity(browserIntent)
                } catch (ex: ActivityNotFoundException) {
                    // Chrome browser presumably not installed, let user select other browsers
                    val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://assistant.google.com/services/a/uid/0000006ea669ef40?hl=en"))
                    // resolveActivity returns null when no app can view the link. In that case a
                    // dialog asks the user to install a browser instead of showing an empty
                    // chooser.
                    if (fallbackIntent.resolveActivity(packageManager) != null) {
                        startActivity(Intent.createChooser(fallbackIntent, "Select Browser"))
                    } else AlertDialog.Builder(this)
                            .setMessage("Please install a browser on your phone to start the Google Assistant integration")
                            .setPositiveButton(R.string.okay_label, DismissListener)
                            .show()
                }
            }
            R.id.view_conrad -> {
                // open conrad dashboard
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://dashboard.conradconnect.de/devices/a33af480-4b9d-11ea-ba43-374aed83284a"))
                startActivity(browserIntent)
            }
            R.id.view_airteq -> startAirTeqIntegration()
            R.id.view_mediola -> openIqontrolPro()
            else -> {
            }
        }
    }

    /**
     * Rebinds the integration rows once the offline snackbar is dismissed.
     */
    override fun onSnackbarDismissed(requestCode: Int) {
        setupIntegrationViews()
    }

    /**
     * A shared, stateless listener that only closes its dialog when a button is pressed.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }
}
