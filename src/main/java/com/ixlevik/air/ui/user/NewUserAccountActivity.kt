/*
 * Shows the account screen, where three buttons open the profile-edit, change-email and
 * change-password screens for a result. Those results come back through onActivityResult, keyed by
 * the companion request codes. A successful email change opens the login screen; if that sign-in
 * does not return RESULT_OK, this screen closes. Connectivity changes, resuming and snackbar
 * dismissal each call refresh. onCreate sets up the session helper before the views, and onDestroy
 * cancels its requests for this activity.
 */
package com.ixlevik.air.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.user.UserChangeEmailActivity
import com.ixlevik.air.app.screens.user.UserChangePasswordActivity
import com.ixlevik.air.app.screens.user.UserEditActivity
import com.ixlevik.air.app.screens.user.UserLoginActivity
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.AuthSessionManager
import com.uhooair.biz.R
import java.util.Locale

class NewUserAccountActivity: BaseActivity(), ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener, View.OnClickListener {
    private lateinit var app: UhooApp
    private lateinit var apiHelper: AuthSessionManager
    
    /**
     * Request codes that tell onActivityResult which screen returned; the password screen is
     * launched with 0, which matches none of these, so its result is ignored.
     */
    companion object {
        const val REQUEST_EDIT_PROFILE = 102
        const val REQUEST_CHANGE_EMAIL = 1001
        const val REQUEST_SIGN_IN = 1002
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(R.string.my_account)
    }

    private fun setupViews() {
        // Rewrites the label's own layout text in upper case using the default locale, e.g.
        // "Profile" becomes "PROFILE".
        findViewById<TextView>(R.id.lbl_profile).text = findViewById<TextView>(R.id.lbl_profile).text.toString().uppercase(Locale.getDefault())
        findViewById<View>(R.id.btn_edit_profile).setOnClickListener(this)
        findViewById<View>(R.id.btn_change_email).setOnClickListener(this)
        findViewById<View>(R.id.btn_change_password).setOnClickListener(this)
    }

    /**
     * Launched under REQUEST_SIGN_IN so that a sign-in returning anything but RESULT_OK closes
     * this screen in onActivityResult.
     */
    private fun navigateToLogin() {
        val intent = Intent(this, UserLoginActivity::class.java)
        intent.putExtra("extra_change_email", true)
        intent.putExtra("extra_logout", true)
        startActivityForResult(intent, REQUEST_SIGN_IN)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        super.onConnectivityChanged(connected)
        refresh()
    }

    override fun onResponseError(endpointIndex: Int, success: Boolean, statusCode: Int, response: String) {
        ApiRequests.Endpoint.values()[endpointIndex]
    }

    /**
     * An unauthorized token ends this screen through finishWithResult.
     */
    override fun onTokenUnauthorized(requestId: Int) {
        finishWithResult()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The change-email flow takes two steps: the email screen returns under
        // REQUEST_CHANGE_EMAIL, then login is opened under REQUEST_SIGN_IN.
        when (requestCode) {
            REQUEST_EDIT_PROFILE -> {
                // Only a successful edit is passed on as RESULT_OK to the caller; any other code
                // leaves this screen's result unchanged.
                if(resultCode == Activity.RESULT_OK){
                    setResult(Activity.RESULT_OK)
                }
            }
            REQUEST_CHANGE_EMAIL -> {
                if(resultCode == Activity.RESULT_OK){
                    navigateToLogin()
                }
            }
            REQUEST_SIGN_IN -> {
                // Any code other than RESULT_OK, such as RESULT_CANCELED when the user backs out
                // of login, closes this screen.
                if (resultCode != Activity.RESULT_OK) {
                    finishWithResult()
                }
            }
        }
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.btn_change_email -> {
                val intent = Intent(applicationContext, UserChangeEmailActivity::class.java)
                startActivityForResult(intent, REQUEST_CHANGE_EMAIL)
            }
            R.id.btn_change_password -> {
                val intent = Intent(applicationContext, UserChangePasswordActivity::class.java)
                startActivityForResult(intent, 0)
            }
            R.id.btn_edit_profile -> {
                val intent = Intent(applicationContext, UserEditActivity::class.java)
                startActivityForResult(intent, REQUEST_EDIT_PROFILE)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()
        setContentView(R.layout.activity_user_account)
        // apiHelper is lateinit and onDestroy uses it, so it must be assigned here before anything
        // can destroy the activity.
        app = uhooApp
        apiHelper = app.dataComponent
        apiHelper.reset()
        setupToolbar()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the requests registered with this activity as the listener.
        apiHelper.cancelRequests(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The toolbar's up arrow acts like the back button.
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Any snackbar still showing is cleared before the screen refreshes on return.
        dismissSnackbar()
        refresh()
    }

    override fun onSnackbarDismissed(id: Int) {
        refresh()
    }

    private fun refresh() {
    }
}
