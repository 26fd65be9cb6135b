/*
 * Renders setup pre-check issues as RecyclerView rows, one row per PrecheckIssue in the list fixed
 * at construction. Each bind first resets every view in the row to a default visibility, color and
 * click handler, then a when over the issue sets the title, description, icon and which buttons
 * appear. Row taps, info-icon taps and Confirm taps are passed to the hosting context cast to
 * PreSetupListActivity, so the adapter must be built with that activity as its context. One
 * showConfirmed flag is shared by all rows and changed through setShowConfirmed, which rebinds the
 * whole list.
 */
package com.ixlevik.air.ui.setup.precheck

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.netconfig.model.DeviceType
import app.transmit.WifiUtils
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.ixlevik.air.databinding.ItemPreCheckBinding
import com.uhooair.biz.R
import java.lang.ref.WeakReference

class PreCheckAdapter(private val context: Context, private val deviceType: DeviceType, private val dataList: List<PrecheckManager.PrecheckIssue>) : RecyclerView
.Adapter<PreCheckAdapter.PreCheckViewHolder>() {

    // Only WIFI_NOT_CONFIRMED rows read this flag: true hides the error text, while false shows it
    // and, for non-HOME devices, collapses the description to GONE instead of INVISIBLE.
    private var showConfirmed=true

    // An inner class, so binding can read the adapter's context, deviceType and showConfirmed
    // directly.
    inner class PreCheckViewHolder(val binding: ItemPreCheckBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Sends the SSID shown in the row to the activity's wifi check; the cast throws
         * ClassCastException if the context is not a PreSetupListActivity.
         */
        private fun onWifiNameSelected(wifiName: String) {
            (context as PreSetupListActivity).startWifiCheck(wifiName)
        }

        private fun onStateSelected(item: PrecheckManager.PrecheckIssue) {
            (context as PreSetupListActivity).onErrorSelected(item)
        }

        fun bindItem(item: PrecheckManager.PrecheckIssue) {
            // Holders are recycled, so every view is reset here first; without this, a holder last
            // bound to WIFI_UHOO_CONNECTED would keep its red text, disabled Confirm button and
            // no-op row listener.
            binding.txtPreCheckWifiName.visibility = View.GONE
            binding.txtPreCheckDesc.visibility = View.VISIBLE
            binding.txtPreCheckError.visibility = View.GONE
            binding.btnChange.visibility = View.GONE
            binding.btnConfirm.visibility = View.GONE
            binding.btnChangeWifi.visibility = View.GONE
            binding.imgPreCheckInfo.visibility = View.VISIBLE
            binding.imgPreCheckConnectionTestInfo.visibility = View.INVISIBLE
            // These defaults survive only in the else branch, because every listed issue replaces
            // both title and desc.
            var title: String = context.getString(R.string.newdev_wifi_off)
            var desc: String = context.getString(R.string.newdev_pre_checks3b)
            val img: Int = R.drawable.ic_precheck_wifi
            binding.txtPreCheckDesc.setTextColor(ContextCompat.getColor(context, R.color.uhooGrayDark))
            binding.txtPreCheckWifiName.setTextColor(ContextCompat.getColor(context, R.color.uhooGrayDark2))
            binding.btnConfirm.isEnabled = true;
            // By default a row tap opens the issue through onErrorSelected; the two
            // wifi-confirmation branches below replace this with an empty listener.
            binding.root.setOnClickListener {
                onStateSelected(item)
            }
            var iconRes: Int = img
            when (item) {
                PrecheckManager.PrecheckIssue.WIFI_NOT_CONNECTED -> {
                    title = context.getString(R.string.newdev_pre_checks_connect_phone_to_home_wifi_title)
                    desc = context.getString(R.string.newdev_pre_checks_connect_phone_to_home_wifi_detail)
                    // For non-HOME devices INVISIBLE keeps the description's space in the layout
                    // without showing it.
                    binding.txtPreCheckDesc.visibility = if (deviceType == DeviceType.HOME) View.VISIBLE else View.INVISIBLE
                    iconRes = R.drawable.ic_precheck_wifi
                }
                PrecheckManager.PrecheckIssue.WIFI_NOT_CONFIRMED -> {
                    title = context.getString(R.string.newdev_pre_checks_confirm_wifi_title)
                    desc = context.getString(R.string.newdev_pre_checks_connect_phone_to_home_wifi_detail)
                    // For example, HOME gives VISIBLE whatever the flag is; a non-HOME device with
                    // showConfirmed false gives GONE, and with true gives INVISIBLE.
                    binding.txtPreCheckDesc.visibility = if (deviceType == DeviceType.HOME) View.VISIBLE else if (!showConfirmed) View.GONE else View.INVISIBLE
                    binding.txtPreCheckError.visibility = if (showConfirmed) View.GONE else View.VISIBLE
                    binding.txtPreCheckWifiName.visibility = View.VISIBLE
                    // The Confirm listener later reads this label back, so the SSID confirmed is
                    // the one displayed when the row was bound.
                    binding.txtPreCheckWifiName.text = WifiUtils.getCurrentSsid(context)
                    binding.imgPreCheckInfo.visibility = View.GONE
                    binding.btnChange.visibility = View.VISIBLE
                    binding.btnConfirm.visibility = View.VISIBLE
                    // Taps on the row itself are ignored while the wifi has to be confirmed
                    binding.root.setOnClickListener { }
                    iconRes = R.drawable.ic_precheck_wifi
                }
                PrecheckManager.PrecheckIssue.WIFI_CONNECTION_TEST_FAILED -> {
                    title = context.getString(R.string.newdev_wifi_check_failed_v2)
                    desc = context.getString(R.string.newdev_pre_checks_connection_tests_detail)
                    binding.imgPreCheckInfo.visibility = View.GONE
                    binding.imgPreCheckConnectionTestInfo.visibility = View.VISIBLE
                    binding.txtPreCheckWifiName.visibility = View.VISIBLE
                    binding.txtPreCheckWifiName.text = WifiUtils.getCurrentSsid(context)
                    binding.btnChangeWifi.visibility = View.VISIBLE
                    iconRes = R.drawable.ic_precheck_wifi
                }

                PrecheckManager.PrecheckIssue.WIFI_UHOO_CONNECTED -> {
                    title = context.getString(R.string.newdev_pre_checks_confirm_wifi_title)
                    // HOME devices get the standard text, and every other device type gets the
                    // aura variant.
                    desc = if (deviceType == DeviceType.HOME) context.getString(R.string.newdev_pre_checks3b) else context.getString(R
                            .string.newdev_pre_checks3b_aura)

                    // The red text and red SSID mark the current network as the wrong one.
                    binding.txtPreCheckDesc.setTextColor(ContextCompat.getColor(context, R.color.sensorRedText))
                    binding.txtPreCheckWifiName.visibility = View.VISIBLE
                    binding.txtPreCheckWifiName.text = WifiUtils.getCurrentSsid(context)
                    binding.txtPreCheckWifiName.setTextColor(ContextCompat.getColor(context, R.color.sensorRedText))
                    binding.imgPreCheckInfo.visibility = View.GONE
                    binding.btnChange.visibility = View.VISIBLE
                    binding.btnConfirm.visibility = View.VISIBLE
                    // Confirm stays visible but disabled, so the only way forward from this row is
                    // Change, which opens wifi settings.
                    binding.btnConfirm.isEnabled = false
                    // Taps on the row itself are ignored while connected to the device's own wifi
                    binding.root.setOnClickListener { }
                    iconRes = R.drawable.ic_precheck_wifi
                }
                PrecheckManager.PrecheckIssue.LOCATION_ACCESS_NOT_ALLOWED -> {
                    title = context.getString(R.string.newdev_pre_checks_allow_location_title)
                    desc = context.getString(R.string.newdev_pre_checks_allow_location_detail)
                    iconRes = R.drawable.ic_precheck_location
                }
                PrecheckManager.PrecheckIssue.LOCATION_OFF -> {
                    title = context.getString(R.string.newdev_wifi_confirm_turn_on_location_v2)
                    desc = context.getString(R.string.newdev_pre_checks_allow_location_detail)
                    iconRes = R.drawable.ic_precheck_location
                }
                PrecheckManager.PrecheckIssue.MOBILE_CONNECTED -> {
                    title = context.getString(R.string.newdev_uhoowifi_connect_turn_off_mobile_v2)
                    desc = context.getString(R.string.newdev_pre_checks_cellular_detail)
                    iconRes = R.drawable.ic_precheck_mobile
                }
                PrecheckManager.PrecheckIssue.VPN_ON -> {
                    title = context.getString(R.string.vpn_turn_off_title)
                    desc = context.getString(R.string.newdev_pre_checks_vpn_off_detail)
                    iconRes = R.drawable.ic_precheck_vpn
                }
                PrecheckManager.PrecheckIssue.CAMERA_ACCESS_NOT_ALLOWED -> {
                    title = context.getString(R.string.allow_camera_access)
                    desc = context.getString(R.string.camera_access_desc_short)
                    iconRes = R.drawable.ic_precheck_camera
                }
                else -> {
                    iconRes = R.drawable.ic_precheck_wifi
                }
            }
            // The icon, title and description are applied after the when, so each branch only has
            // to set the variables.
            binding.preCheckIcon.setImageResource(iconRes)
            binding.txtPreCheckTitle.text = title
            binding.txtPreCheckDesc.text = desc
            // Listeners are attached on every bind whatever the button's visibility, and a hidden
            // button cannot be tapped. Both change buttons open the system wifi settings, with the
            // activity passed inside a WeakReference.
            binding.btnChange.setOnClickListener {
                val activity: Activity = context as Activity
                NetworkStateLiveData.openWifiSettings(WeakReference(activity))
            }
            binding.btnChangeWifi.setOnClickListener {
                val activity: Activity = context as Activity
                NetworkStateLiveData.openWifiSettings(WeakReference(activity))
            }
            binding.btnConfirm.setOnClickListener {
                // The label text is read at tap time rather than querying the SSID again, so the
                // value matches what the user saw even if the network changed after binding.
                val wifiName: String = binding.txtPreCheckWifiName.text.toString()
                onWifiNameSelected(wifiName)
            }
            // The two info icons open the same issue detail as a row tap, which still works on
            // rows whose row listener was cleared.
            binding.imgPreCheckInfo.setOnClickListener {
                onStateSelected(item)
            }
            binding.imgPreCheckConnectionTestInfo.setOnClickListener {
                onStateSelected(item)
            }
        }

    }

    // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreCheckAdapter.PreCheckViewHolder {
        val inflater = LayoutInflater.from(context)
        return PreCheckViewHolder(ItemPreCheckBinding.inflate(inflater, parent, false))
    }

    // The flag changes row layout, so notifyDataSetChanged forces every visible row to rebind with
    // the new value.
    fun setShowConfirmed(showConfirmed:Boolean){
        this.showConfirmed=showConfirmed
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PreCheckAdapter.PreCheckViewHolder, position: Int) {
        // Positions come from RecyclerView and stay below getItemCount, so indexing the list
        // cannot go out of range.
        holder.bindItem(dataList[position])
    }

    // The list is fixed at construction, so the count changes only if the caller mutates the list
    // it passed in.
    override fun getItemCount(): Int {
        return dataList.size
    }
}
