/*
 * Shows a bottom sheet that asks for an email address and requests transfer of one Aura device
 * through AuraDeviceViewModel. The device arrives serialized in the arguments under "key_device",
 * and the host must be ScannerActivity, which acts as the TransferCallback. The callback and app
 * are set in onAttach, and injection and the view model are set in onCreate, so both must run
 * before onViewCreated wires the input and the observers. When the view model emits a selected
 * device, the sheet removes the device from the session store lists, notifies the host and closes.
 */
package com.ixlevik.air.ui.setup.aura.scanner

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.wifi.TimeoutListener
import com.ixlevik.air.data.remote.models.AuraDevice
import com.ixlevik.air.databinding.TransferBindingBase
import com.ixlevik.air.device.viewmodel.AuraDeviceViewModel
import com.ixlevik.air.di.core.FragmentInjectable
import com.ixlevik.air.ui.dialog.NoInternetBottomSheet
import com.ixlevik.air.utils.helpers.isValidEmail
import com.uhooair.biz.R
import dagger.android.support.AndroidSupportInjection
import java.lang.ref.WeakReference

class TransferDeviceSheet : NoInternetBottomSheet(), FragmentInjectable, TimeoutListener {
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var viewModel: AuraDeviceViewModel
    private lateinit var device: AuraDevice
    private lateinit var binding: TransferBindingBase
    private lateinit var callback: TransferCallback
    private lateinit var app : UhooApp

    companion object {

        private val TAG = TransferDeviceSheet::class.java.simpleName

        fun getTag() : String{
            return TAG
        }

        fun newInstance(device: AuraDevice): TransferDeviceSheet {
            val args = Bundle().apply { putSerializable("key_device", device) }
            return TransferDeviceSheet().apply { arguments = args }
        }
    }

    interface TransferCallback {
        fun onTransferRequested()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast fails for any host other than ScannerActivity. Assigning it to callback
        // requires ScannerActivity to implement TransferCallback.
        val act = context as ScannerActivity
        callback = act
        app = act.application as UhooApp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection and creation of the view model happen only when arguments exist. newInstance
        // always sets them; without them, observeViewModel would hit an uninitialized viewModel.
        arguments?.let {
            device = it.getSerializable("key_device") as AuraDevice
            AndroidSupportInjection.inject(this)
            viewModel = ViewModelProvider(this, viewModelFactory).get(AuraDeviceViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_transfer, container, false)
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.txtToolbarTitle.text = getString(R.string.transfer_device)
        binding.toolbar.toolbar.setNavigationOnClickListener {
            dismissAllowingStateLoss()
        }

        binding.transferBtn.setOnClickListener {
            if (binding.emailEt.text.toString().isValidEmail()) {
                showError(null)
                // The sheet cannot be dismissed while the request runs. The error observer makes
                // it cancelable again.
                isCancelable = false
                viewModel.transferDevice(device, (binding.emailEt.text).toString())
            } else {
                showError(getString(R.string.invalid_email))
            }
        }

        binding.emailEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    showError(null)
                    // The button is enabled only while the field has text. Editing also clears any
                    // earlier error.
                    binding.transferBtn.isEnabled = s.length > 0
                }
            }

        })

        observeViewModel()

    }

    override fun onSnackbarDismissed(code: Int) {

    }

    private fun observeViewModel() {
        viewModel.loading.observe(this, Observer {
            binding.loader.visibility = if (it) View.VISIBLE else View.GONE
        })

        // A true value shows the no-internet snackbar for the view model's current action, whose
        // value must be non-null at that point. A false value dismisses the snackbar.
        viewModel.error.observe(this, Observer { isError ->
            isCancelable = true

            if (isError) showNoInternetSnackbar(viewModel.action.value!!, WeakReference(activity), this)
            else dismissSnackbar()
        })

        viewModel.errorMessage.observe(this,
            Observer {
                // Hides the loader so a server message is not shown under a spinning indicator.
                binding.loader.visibility = View.GONE
                showError(it)
            })

        // Any emission counts as a completed transfer. The device is removed from both session
        // lists by equality, the host is told, and the sheet closes without an exception if its
        // state is already saved.
        viewModel.selectedDevice.observe(this,
        Observer {
                app.sessionStore.auraDevices.remove(device)
                app.sessionStore.auraDevicesCache.remove(device)
                callback.onTransferRequested()
                dismissAllowingStateLoss()
            })
    }

    private fun showError(error: String?) {
        // Passing null or an empty string hides the error text instead of showing a blank line.
        if (error.isNullOrEmpty()) {
            binding.errorTv.visibility = View.GONE
        } else {
            binding.errorTv.visibility = View.VISIBLE
            binding.errorTv.text = error
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
