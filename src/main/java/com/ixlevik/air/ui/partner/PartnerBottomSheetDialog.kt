/*
 * Shows one action button for a partner's devices and runs it through PartnerDeviceViewModel:
 * unshare one device, unshare a list, or reactivate. The settings and callbacks come in a
 * PartnerBottomSheetModel that newInstance stores in the arguments. onCreate reads it back and
 * sets up injection and the view model before onViewCreated uses them. Unsharing goes through the
 * list one device at a time: each unshareResult moves deviceIndex on and calls processNextDevice
 * until the list is done. When the work finishes, the sheet dismisses itself and calls onDismiss
 * with true.
 */
package com.ixlevik.air.ui.partner

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.ixlevik.air.api.model.Contractor
import com.ixlevik.air.api.model.ContractorDevice
import com.ixlevik.air.ui.dialog.NoInternetBottomSheet
import com.ixlevik.air.databinding.ToolbarActionBinding
import com.ixlevik.air.device.viewmodel.PartnerDeviceViewModel
import com.ixlevik.air.di.core.FragmentInjectable
import com.ixlevik.air.app.wifi.TimeoutListener
import com.uhooair.biz.R
import java.io.Serializable
import java.lang.ref.WeakReference
import javax.inject.Inject

class PartnerBottomSheetDialog : NoInternetBottomSheet(), FragmentInjectable, TimeoutListener {

    companion object {

        val TAG: String = PartnerBottomSheetDialog::class.java.simpleName

        /**
         * The model travels as a Serializable argument, so the sheet is built without constructor
         * parameters.
         */
        fun newInstance(model: PartnerBottomSheetModel): PartnerBottomSheetDialog {
            val args = Bundle().apply {
                putSerializable("key_model", model)
            }
            return PartnerBottomSheetDialog().apply {
                arguments = args
            }
        }
    }

    private lateinit var binding: ToolbarActionBinding
    private lateinit var model: PartnerBottomSheetModel
    /**
     * Position in contractorDeviceList of the device being worked on. It is reset to 0 on every
     * unshare click and also picks the device to reactivate.
     */
    private var deviceIndex = 0
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var viewModel: PartnerDeviceViewModel

    /**
     * Chooses the button's icon, color and title, and which view model call the button makes.
     */
    enum class BottomSheetType {
        UNSHARE_DEVICE,
        UNSHARE_ALL,
        REACTIVATE,
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = arguments
        if (extras != null) {
            // The model, injection and view model are set only when arguments exist, and
            // newInstance always supplies them.
            model = requireArguments().getSerializable("key_model") as PartnerBottomSheetModel
            dagger.android.support.AndroidSupportInjection.inject(this)
            viewModel = ViewModelProvider(this, viewModelFactory).get(PartnerDeviceViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_partner_device, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.txtToolbarTitle.text = model.toolbarTitle
        // Navigation closes the sheet first and then runs the caller's toolbar action.
        binding.toolbar.toolbar.setNavigationOnClickListener {
            dismissAllowingStateLoss()
            model.toolbarAction.invoke()
        }
        // An empty list dismisses the sheet, but the rest of the setup below still runs.
        if (model.contractorDeviceList.isEmpty()) {
            dismissAllowingStateLoss()
        }

        val iconColor: Int
        val icon: Drawable?
        var title = getString(R.string.reactivate_device)

        // The title starts as the reactivate text, so REACTIVATE only needs the else branch for no
        // icon and the plain text color.
        when (model.bottomSheetType) {
            BottomSheetType.UNSHARE_DEVICE -> {
                iconColor = R.color.text
                icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_device_unshare)
                title = getString(R.string.unshare_device)
            }
            BottomSheetType.UNSHARE_ALL -> {
                iconColor = R.color.sensorRed
                icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_device_unshare_red)
                title = getString(R.string.unshare_all_devices)
            }
            else -> {
                iconColor = R.color.text
                icon = null
            }
        }
        binding.button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
        binding.button.setTextColor(ContextCompat.getColor(requireContext(), iconColor))
        binding.button.text = title
        binding.button.setOnClickListener {
            when (model.bottomSheetType) {
                BottomSheetType.UNSHARE_DEVICE, BottomSheetType.UNSHARE_ALL -> {
                    // The sheet cannot be cancelled while requests run; the error observer turns
                    // this back on.
                    isCancelable = false
                    deviceIndex = 0
                    processNextDevice()
                }
                BottomSheetType.REACTIVATE -> {
                    isCancelable = false
                    // Reactivation sends one request for the device at deviceIndex, identified by
                    // MAC address. This is the first entry, because only unsharing moves
                    // deviceIndex.
                    viewModel.reactivateDevice(model.contractorDeviceList[deviceIndex].macAddress!!, model.partner.email!!, model.partner.name!!)
                }
            }
        }
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this) { loading: Boolean ->
            binding.loader.visibility = if (loading) View.VISIBLE else View.GONE
        }
        // Any error state change makes the sheet cancellable again. True shows the no-internet
        // snackbar with the view model's current action, and false hides it.
        viewModel.error.observe(this) { error: Boolean ->
            isCancelable = true
            if (error) {
                showNoInternetSnackbar(viewModel.action.value!!, WeakReference(activity), this)
            } else {
                dismissSnackbar()
            }
        }
        // A server message hides the loader and appears as a long toast; the sheet stays open.
        viewModel.errorMessage.observe(this) { error: String? ->
            binding.loader.visibility = View.GONE
            Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
        }
        // Each unshare reply advances to the next device, so the requests go out one after another
        // and not all at once.
        viewModel.unshareResult.observe(this) {
            deviceIndex++
            processNextDevice()
        }
        viewModel.reactivateResult.observe(this) {
            // Reactivation needs a single reply, so the sheet closes at once and tells the caller
            // to reload.
            dismissAllowingStateLoss()
            model.onDismiss(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun processNextDevice() {
        // Finishes when the index reaches the list size. With three devices, indices 0, 1 and 2
        // are unshared by serial number. The third reply makes the index 3, which hides the
        // loader, dismisses the sheet and calls onDismiss with true.
        if (deviceIndex == model.contractorDeviceList.size) {
            binding.loader.visibility = View.GONE
            dismissAllowingStateLoss()
            model.onDismiss(true)
        } else {
            viewModel.unshareDevice(model.contractorDeviceList[deviceIndex].serialNumber!!, model.partner.email!!, model.partner.name!!)
        }
    }

    override fun onSnackbarDismissed(resultCode: Int) {
    }

    /**
     * The toolbar title and toolbar action are optional and default to an empty title and a no-op.
     * The callbacks hold the calling screen, so they are left out when the arguments are saved.
     */
    class PartnerBottomSheetModel(
        val partner: Contractor,
        val bottomSheetType: BottomSheetType,
        val contractorDeviceList: List<ContractorDevice>,
        @Transient val onDismiss: (isReload: Boolean) -> Unit,
        val toolbarTitle: String = "",
        @Transient val toolbarAction: () -> Unit = {},
    ) : Serializable
}
