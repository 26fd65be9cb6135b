/*
 * Runs a single-shot QR scanner that reads Aura device details from a JSON code and hands a new
 * device to the host ScannerActivity. Each scan result goes through processQrCode, which checks
 * the device type, the MAC format for the activity's connection type and duplicates by serial
 * number. Every error or success message goes through showMessage, which re-arms the scanner after
 * two seconds through restartScanning. The delayed restarts are posted on a main-thread Handler,
 * whose pending posts are cleared when the view is destroyed.
 */
package com.ixlevik.air.ui.setup.aura.scanner

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.gson.Gson
import com.journeyapps.barcodescanner.ViewfinderView
import com.ixlevik.air.app.screens.base.BaseFragment
import com.ixlevik.air.data.remote.models.AuraDevice
import com.ixlevik.air.databinding.BarcodeScanBindingBase
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity
import com.ixlevik.air.util.UiUtils
import com.uhooair.biz.R
import java.util.Random

class QrScannerFragment : BaseFragment() {

    private lateinit var binding: BarcodeScanBindingBase
    private lateinit var viewfinderView: ViewfinderView
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Casts on each access, so the fragment can only be hosted by ScannerActivity; any other host
     * throws ClassCastException.
     */
    private val scannerActivity: ScannerActivity
        get() {
            return activity as ScannerActivity
        }

    companion object {

        fun newInstance(): QrScannerFragment {
            return QrScannerFragment()
        }
    }

    /**
     * An error hides the check image and colours the text red. Either kind of message schedules a
     * rescan, because decodeSingle stops after one result.
     */
    private fun showMessage(message: String, isError: Boolean = false) {
        binding.scannerMsgCheckImg.visibility = if (isError) View.GONE else View.VISIBLE
        binding.scannerMsgTv.text = message
        binding.scannerMsgTv.setTextColor(ContextCompat.getColor(requireContext(),
            if (isError) R.color.sensorRed else R.color.uhooWhite))
        restartScanning(true)
    }

    private fun processQrCode(code: String) {

        // Swaps curly quotes for straight ASCII quotes so Gson can parse JSON that was typed with
        // smart quotes.
        code.replace("”", "\"")
            .replace("“", "\"").let {
                try {
                    val auraDeviceFromQr = Gson().fromJson<AuraDevice.AuraDeviceFromQR>(it, AuraDevice.AuraDeviceFromQR::class.java)
                    if (auraDeviceFromQr.deviceType == "aura") {
                        when (scannerActivity.getConnectionType()) {
                            // For SIM_CARD, a 12-character MAC or one mixing letters and digits is
                            // rejected, for example "A1B2C3D4E5F6".
                            ConnectionTypeActivity.ConnectionType.SIM_CARD -> if (auraDeviceFromQr?.macAddress?.length == 12 || isAlphanumericWithDigits(auraDeviceFromQr.macAddress)) {
                                showMessage(getString(R.string.incorrect_mac_format_wifi), true)
                                return
                            }
                            // For WIFI, a 15-character MAC or an all-digit MAC is rejected, for
                            // example "123456789012345".
                            ConnectionTypeActivity.ConnectionType.WIFI -> if (auraDeviceFromQr?.macAddress?.length == 15 || TextUtils.isDigitsOnly(auraDeviceFromQr.macAddress)) {
                                showMessage(getString(R.string.incorrect_mac_format_sim), true)
                                return
                            }
                            else -> {}
                        }
                        // Duplicates are found by serial number among the devices already held in
                        // the session store.
                        if (uhooApp.sessionStore.auraDevices.any { it.serialNumber == auraDeviceFromQr.serialNumber }) {
                            // device exists
                            showMessage(getString(R.string.already_scanned), true)
                        } else {
                            auraDeviceFromQr.let {
                                // Colons are stripped from the MAC, so "AA:BB:CC:DD:EE:FF" is
                                // stored as "AABBCCDDEEFF".
                                AuraDevice(
                                    100,
                                    it.macAddress.replace(":", ""),
                                    it.serialNumber,
                                    wifiName=it.wifiName
                                )
                            }
                            .also {
                                newDevice ->
                                    scannerActivity.setSelectedDevice(newDevice)
                                    // The device is stored on the activity before its status is
                                    // requested, so the selection is already set when the status
                                    // comes back.
                                    scannerActivity.viewModel.fetchDeviceStatus(newDevice)
                            }
                        }
                    } else {
                        showMessage(getString(R.string.invalid_qr_code), true)
                    }
                }
                catch (e: Exception) {
                    // Any failure, whether in JSON parsing or in reading the parsed fields, is
                    // reported as an invalid QR code and rescanning resumes.
                    showMessage(getString(R.string.invalid_qr_code), true)
                }
            }
    }


    fun restartScanning(withDelay: Boolean = false) {
        // The 2000 ms delay leaves the last message on screen before it is reset to the initial
        // prompt. Without a delay the scanner starts at once.
        handler.postDelayed({
            binding.scannerMsgCheckImg.visibility = View.GONE
            binding.scannerMsgTv.text = getString(R.string.scanner_initial_msg)
            binding.scannerMsgTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.uhooWhite))
            binding.barcodeScanner.setStatusText("")
            // Reads one result only. The keyboard is hidden before the code is processed, and a
            // null result is ignored.
            binding.barcodeScanner.decodeSingle {
                it?.let {
                    UiUtils.toggleKeyboard(requireContext(), false, requireView())
                    processQrCode(it.text)
                }
            }
        }, if (withDelay) 2000 else 0)
    }

    /**
     * Needs at least one digit and one ASCII letter with nothing else: "A1" matches, while "123"
     * and "AB:12" do not.
     */
    fun isAlphanumericWithDigits(chars: String) = "^(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9]+)$".toRegex().matches(chars)

    fun showScanSuccess(auraDevice: AuraDevice) {
        scannerActivity.refreshList()
        showMessage(getString(R.string.scan_successful))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_aura_scanner, container, false)
        viewfinderView = binding.root.findViewById(R.id.zxing_viewfinder_view)
        val rand = Random()
        // nextInt(1) returns 0 each time, so the mask is black with alpha 30 of 255.
        val red = rand.nextInt(1)
        val green = rand.nextInt(1)
        val blue = rand.nextInt(1)
        val color = Color.argb(30, red, green, blue)
        viewfinderView.setMaskColor(color)
        viewfinderView.setLaserVisibility(false)

        return binding.getRoot()
    }

    override fun onPause() {
        // Releases the camera while the fragment is not visible. onResume starts it again.
        binding.barcodeScanner.pause()
        super.onPause()
    }

    override fun onResume() {
        binding.barcodeScanner.resume()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

            binding.closeImage.setOnClickListener {
                activity?.onBackPressed()
            }
            binding.beginImportText.setOnClickListener {
                scannerActivity
                    .showListTab()
            }
            // The extra is written into the activity's intent before initializeFromIntent reads
            // that intent to configure the scanner.
            activity?.intent?.putExtra("SCAN_TYPE", 2)
            binding.barcodeScanner.initializeFromIntent(activity?.intent)

            restartScanning()
    }

    override fun onDestroyView() {
        // Drops pending restart posts so that none runs against the binding or context after the
        // view is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

}
