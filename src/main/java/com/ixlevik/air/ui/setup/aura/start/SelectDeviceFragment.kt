/*
 * A bottom sheet that starts Aura device setup or refreshes the list of pending devices. Refresh
 * clears the cached Aura devices in the app's session store and fetches timezones. The timezone
 * result triggers fetchPendingDevices, and the device result dismisses the sheet and opens a
 * screen chosen by whether the session store holds any Aura devices. Both view models drive the
 * same loader and no-internet snackbar. Injection and view model creation happen in onViewCreated
 * before the observers are attached.
 */
package com.ixlevik.air.ui.setup.aura.start

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.ixlevik.air.databinding.BaseAuraHomeBinding
import com.ixlevik.air.device.viewmodel.AuraDeviceViewModel
import com.ixlevik.air.device.viewmodel.TimezoneViewModel
import com.ixlevik.air.ui.dialog.NoInternetBottomSheet
import com.ixlevik.air.ui.main.MainActivity
import com.uhooair.biz.R
import dagger.android.support.AndroidSupportInjection
import java.lang.ref.WeakReference
import javax.inject.Inject

class SelectDeviceFragment : NoInternetBottomSheet(), NetworkStateLiveData.TimeoutListener {
    /**
     * tag exposes the class's simple name, for example for use as a fragment transaction tag.
     */
    companion object {
        private val TAG = SelectDeviceFragment::class.java.simpleName
        val tag: String
            get() = TAG
    }

    private lateinit var binding: BaseAuraHomeBinding
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Both view models come from the injected factory in onViewCreated, so neither is usable
     * before that.
     */
    lateinit var viewModel: AuraDeviceViewModel
    lateinit var regionTimezoneViewModel: TimezoneViewModel
    private fun observeViewModels() {
        // Both view models toggle the same loader, so the most recent loading emission from either
        // one decides its visibility.
        viewModel.loading.observe(
                this,
                Observer { isLoading ->
                    binding.loader.visibility = if (isLoading) View.VISIBLE else View.GONE
                }
        )

        viewModel.error.observe(this, Observer { isError ->
            isCancelable = true
            if (isError) {
                // Assumes the view model's action already holds a value; the !! throws if it does
                // not.
                showNoInternetSnackbar(viewModel.action.value!!, WeakReference(activity), this)
            } else {
                dismissSnackbar()
            }
        })

        // Only hides the loader; the error text itself is not shown here.
        viewModel.errorMessage.observe(
                this, Observer { error ->
                    binding.loader.visibility = View.GONE
                }
        )

        // The emitted device list is ignored; the destination is chosen from the session store
        // instead.
        viewModel.devices.observe(
                this,
                Observer {
                    // Dismisses even if the host's state has already been saved, avoiding the
                    // exception a normal dismiss would throw.
                    dismissAllowingStateLoss()
                    // An empty store means no pending Aura devices, so setup starts from
                    // connection type selection; otherwise the incomplete-import screen opens.
                    if ((activity?.application as UhooApp).sessionStore.auraDevices.isEmpty()) {
                        val intent = Intent(requireActivity(), ConnectionTypeActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent = Intent(requireActivity(), IncompleteImportActivity::class.java)
                        startActivity(intent)
                    }
                }
        )

        regionTimezoneViewModel.loading.observe(
                this,
                Observer { isLoading ->
                    binding.loader.visibility = if (isLoading) View.VISIBLE else View.GONE
                }
        )

        regionTimezoneViewModel.error.observe(this, Observer { isError ->
            isCancelable = true
            if (isError) {
                showNoInternetSnackbar(regionTimezoneViewModel.action.value!!, WeakReference(activity), this)
            } else {
                dismissSnackbar()
            }
        })

        regionTimezoneViewModel.errorMessage.observe(
                this, Observer { error ->
                    binding.loader.visibility = View.GONE
                }
        )

        // Timezones must load before pending devices are fetched; this observer chains the second
        // request onto the first.
        regionTimezoneViewModel.timezones.observe(
                this,
                Observer {
                    viewModel.fetchPendingDevices()
                }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate<BaseAuraHomeBinding>(inflater, R.layout.bottom_sheet_select_device, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.txtToolbarTitle.text = getString(R.string.select_device)
        binding.toolbar.toolbar.setNavigationOnClickListener {
            dismissAllowingStateLoss()
        }
        // Refresh blocks cancelling until an error arrives, and clears both Aura lists so the
        // chained fetch starts from an empty store.
        binding.refreshButton.setOnClickListener {
            isCancelable = false
            (activity?.application as UhooApp).sessionStore.auraDevices.clear()
            (activity?.application as UhooApp).sessionStore.auraDevicesCache.clear()
            regionTimezoneViewModel.fetchTimezones()
        }
        // Closes the sheet and hands off to the host, which this cast requires to be MainActivity.
        binding.homeButton.setOnClickListener {
            dismissAllowingStateLoss()
            (activity as MainActivity).startNewDeviceSetup()
        }
        // Injection must precede the ViewModelProvider calls, since they read the lateinit
        // viewModelFactory.
        AndroidSupportInjection.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(AuraDeviceViewModel::class.java)
        regionTimezoneViewModel = ViewModelProvider(this, viewModelFactory).get(TimezoneViewModel::class.java)
        // Registered after both view models exist, with the fragment itself as lifecycle owner.
        observeViewModels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Snackbar dismissal needs no handling here, whatever the code.
     */
    override fun onSnackbarDismissed(code: Int) {

    }


}
