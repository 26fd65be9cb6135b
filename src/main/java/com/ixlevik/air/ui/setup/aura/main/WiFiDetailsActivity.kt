/*
 * Collects the Wi-Fi password and security type for one fixed target network, then hands them to
 * SetupDeviceActivity. onCreate reads the target network name and a wrong-password flag from the
 * intent and builds the security spinner's adapter, then setupViews wires the listeners. Each
 * password edit runs the text watcher, which updates the error text, the confirm button and the
 * spinner selection; the spinner listener can in turn clear the password and override the button
 * state. Confirm starts setup for request 1102, and a result other than OK marks the password
 * wrong and reruns setupViews.
 */
package com.ixlevik.air.ui.setup.aura.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import app.netconfig.model.ConfigResult
import app.netconfig.model.SecurityType
import app.transmit.WifiUtils
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.data.remote.models.AuraDevice
import com.ixlevik.air.databinding.WifiSetupBinding
import com.ixlevik.air.util.UiUtils
import com.uhooair.biz.R
import java.util.Locale
import kotlin.text.trim

class WiFiDetailsActivity : BaseActivity() {

  companion object {

  }

  private lateinit var binding: WifiSetupBinding
  private var targetWifi = ""
  private var wrongPassword = false
  private var passwordVisible = false
  private var passwordCleared = false
  private var selectedSecurity = ""
  private lateinit var securityTypeAdapter: ArrayAdapter<String>

  /**
   * Spinner items and the keys later passed to getPosition: every SecurityType typeName in enum
   * order except UNKNOWN and WPA1.
   */
  private val securityTypeNames = SecurityType.values().map { it.typeName }.filter {
    it != SecurityType.UNKNOWN.typeName && it != SecurityType.WPA1.typeName
  }

  /**
   * Any IME action hides the keyboard and drops focus from the password field; returning true
   * consumes the action.
   */
  private val editorActionListener = object : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
      UiUtils.toggleKeyboard(applicationContext, false, v)
      binding.wiFiPasswordEt.clearFocus()
      return true
    }
  }

  private val securityItemListener = object : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
      selectedSecurity = parent.getItemAtPosition(position).toString()
      // Clearing the text synchronously fires afterTextChanged with length 0, which keeps OPEN
      // selected and enables confirm; the background is then set from wrongPassword.
      if (selectedSecurity == SecurityType.OPEN.typeName) {
        binding.wiFiPasswordEt.setText("")
        binding.wiFiPasswordEtLayout.setBackgroundResource(
            if (!wrongPassword) R.drawable.sel_input
            else R.drawable.sel_input_error)
        binding.confirmBtn.isEnabled = true
      } else if (selectedSecurity == SecurityType.WEP.typeName || selectedSecurity == SecurityType.WPA2.typeName) {
        // passwordCleared must be set before setText so the length-0 callback picks WEP or WPA2
        // instead of snapping back to OPEN. The two lines after setText then override the enabled
        // state that updateConfirmButton(0) just applied.
        if (binding.wiFiPasswordEt.text?.trim().toString() == "") {
          passwordCleared = true
          binding.wiFiPasswordEt.setText("")
          binding.wiFiPasswordEtLayout.setBackgroundResource(R.drawable.sel_input_error)
          binding.confirmBtn.isEnabled = false
        }
      }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    WifiUtils.initialize(applicationContext)

    binding = DataBindingUtil.setContentView(this, R.layout.activity_wifi_details_aura)
    // A missing extra leaves an empty network name; a missing flag means a first attempt rather
    // than a retry.
    targetWifi = intent.getStringExtra("extra_target_wifi") ?: ""
    wrongPassword = intent.getBooleanExtra("extra_wrong_pw", false)
    securityTypeAdapter = ArrayAdapter(this, R.layout.item_base_input_spinner, securityTypeNames)
    securityTypeAdapter.setDropDownViewResource(R.layout.item_base_spinner_dropdown)

    observeConnectivity()
    setupToolbar()
    setupViews()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  private fun setupToolbar() {
    setSupportActionBar(binding.toolbarCenterText.toolbar)
    supportActionBar!!.setDisplayShowTitleEnabled(false)
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
  }

  private fun setupViews() {
    // On a retry, the warning is shown and the button reads confirm-and-restart.
    binding.wrongWiFiTv.visibility = if (wrongPassword) View.VISIBLE else View.GONE
    binding.confirmBtn.setText(getString(if (wrongPassword) R.string.confirm_and_restart else R.string.confirm))

    // The network name is display-only, but it is given the filled-input colour so it does not
    // look disabled.
    binding.wiFiNetworkEt.isEnabled = false
    binding.wiFiNetworkEt.setTextColor(ContextCompat.getColor(applicationContext, R.color.inputFilled))
    binding.wiFiNetworkEt.setText(targetWifi)
    binding.wiFiPasswordEt.setOnEditorActionListener(editorActionListener)
    binding.wiFiPasswordEt.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        val length = s?.length ?: 0
        // Lengths 1 to 7 and above 63 show the error, for example 5 or 64; 0 shows none because an
        // empty key means an open network.
        val error = if (length in 1..7 || length > 63) {
          getString(R.string.newdev_details_wifi_key_max_aura)
        } else null

        showPasswordError(error)

        binding.clearPwBtn.visibility = if (length > 0) View.VISIBLE else View.INVISIBLE
        // The button is updated before the spinner, so a selection that fires the listener can
        // still override the button and background.
        updateConfirmButton(length)
        selectSecurityType(length)
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // do-nothing
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // do-nothing
      }
    })
    binding.clearPwBtn.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        binding.wiFiPasswordEt.setText("")
      }
    })
    binding.togglePwBtn.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        passwordVisible = !passwordVisible
        updatePasswordToggle()
      }
    })
    // Applies the initial masking and label before the user touches the toggle.
    updatePasswordToggle()
    binding.securitySpinner.adapter = securityTypeAdapter
    binding.securitySpinner.onItemSelectedListener = securityItemListener
    // Matches the spinner to the current password; an initially empty password starts on OPEN.
    selectSecurityType(binding.wiFiPasswordEt.text?.length ?: 0)

    binding.confirmBtn.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // Each cached Aura device is put back to NOT_STARTED with UNKNOWN_ERROR, so a new attempt
        // does not show results from an earlier one.
        uhooApp.sessionStore.auraDevicesCache.forEach { resetSetupStatus(it) }

        val intent = Intent(this@WiFiDetailsActivity, SetupDeviceActivity::class.java)
        intent.putExtra("extra_target_wifi", targetWifi)
        intent.putExtra("extra_target_wifi_pw", binding.wiFiPasswordEt.text.toString())
        // Maps the selected spinner text back to its enum constant; firstOrNull yields null only
        // if no typeName matches.
        intent.putExtra("extra_security_type", SecurityType.values().firstOrNull {
          it.typeName == binding.securitySpinner.selectedItem.toString()
        })
        // The request code 1102 is matched in onActivityResult.
        startActivityForResult(intent, 1102)
      }
    })
  }

  private fun resetSetupStatus(device: AuraDevice) {
    device.setupStatus = AuraDevice.SetupStatus.NOT_STARTED
    device.configResultError = ConfigResult.UNKNOWN_ERROR
  }

  private fun updateConfirmButton(length: Int) {
    // Length 0 enables the button (open network), 7 disables it, 8 and 63 enable it, and 64
    // disables it; the background follows the enabled state.
    binding.confirmBtn.isEnabled = length == 0 || length in 8..63
    binding.wiFiPasswordEtLayout.setBackgroundResource(if (binding.confirmBtn.isEnabled) R.drawable.sel_input else R.drawable.sel_input_error)
  }

  private fun showPasswordError(error: String?) {
    if (error.isNullOrEmpty()) {
      binding.wiFiPasswordErrorTv.visibility = View.GONE
    } else {
      binding.wiFiPasswordErrorTv.visibility = View.VISIBLE
      binding.wiFiPasswordErrorTv.text = error
    }
  }

  private fun updatePasswordToggle() {
    if (passwordVisible) {
      // A null transformation shows the password as plain text.
      binding.wiFiPasswordEt.transformationMethod = null
      binding.togglePwBtn.text = getString(R.string.hide).uppercase(Locale.getDefault())
    } else {
      binding.wiFiPasswordEt.transformationMethod = PasswordTransformationMethod()
      binding.togglePwBtn.text = getString(R.string.show).uppercase(Locale.getDefault())
    }
  }

  // An empty password selects OPEN unless it was just cleared; otherwise WEP stays and anything else becomes WPA2
  private fun selectSecurityType(length: Int) {
    if (length == 0 && !passwordCleared) {
      binding.securitySpinner.setSelection(securityTypeAdapter.getPosition(SecurityType.OPEN.typeName))
    } else if (selectedSecurity == SecurityType.WEP.typeName) {
      binding.securitySpinner.setSelection(securityTypeAdapter.getPosition(SecurityType.WEP.typeName))
    } else {
      binding.securitySpinner.setSelection(securityTypeAdapter.getPosition(SecurityType.WPA2.typeName))
    }
    // Resetting the flag limits its effect to the single length-0 callback that follows a clear.
    passwordCleared = false
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    when (requestCode) {
      // A successful setup passes RESULT_OK back up and closes this screen. Any other result flags
      // a wrong password and reruns setupViews, so the warning and restart label appear.
      1102 -> if (resultCode == Activity.RESULT_OK) {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
      } else {
        wrongPassword = true
        setupViews()
      }
    }
  }
}
