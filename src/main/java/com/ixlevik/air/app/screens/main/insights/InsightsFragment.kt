/*
 * Shows insights for the device passed in the arguments, or for every device when that device's
 * serial number equals the summary string resource. The host calls updateInsights with the full
 * list and the offline list. That method copies the matching items into filteredInsights, sets the
 * list, empty text and reconnect controls, and notifies the adapter. Tapping an item opens sensor
 * details with a Notification built from that item's sensor. onCreate and onCreateView must both
 * run before updateInsights, because device, adapter and the views are only assigned there.
 */
package com.ixlevik.air.app.screens.main.insights

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevik.air.api.model.Device
import com.ixlevik.air.api.model.Notification
import com.ixlevik.air.api.model.Sensor
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseFragment
import com.ixlevik.air.app.screens.main.NewMainActivity
import com.ixlevik.air.app.screens.main.insights.InsightsAdapter.InsightItem
import com.ixlevik.air.app.screens.main.insights.InsightsAdapter.OnInsightClickListener
import com.ixlevik.air.app.screens.sensors.SensorDetailsActivity
import com.uhooair.biz.R

class InsightsFragment : BaseFragment(), OnInsightClickListener {
    private val insights: MutableList<InsightItem> = ArrayList()
    /**
     * The adapter is built around this same list object, so every update clears and refills it in
     * place, then calls notifyDataSetChanged.
     */
    private val filteredInsights: MutableList<InsightItem> = ArrayList()
    private lateinit var mApp: UhooApp
    private var device: Device? = null
    private lateinit var adapter: InsightsAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var offlineTv: TextView
    private lateinit var offlineConnectBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments from newInstance are required: device and adapter are only assigned here, and
        // onCreateView hands adapter to the RecyclerView.
        if (arguments != null) {
            mApp = uhooApp
            device = arguments!!.getSerializable(deviceKey) as Device
            adapter = InsightsAdapter(context!!, mApp, device, filteredInsights, this)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_insights_item, container, false)
        recyclerView = view.findViewById(R.id.recyclerView_insights_item)
        recyclerView.setLayoutManager(LinearLayoutManager(context!!))
        recyclerView.setAdapter(adapter)
        emptyView = view.findViewById(R.id.txt_insights_empty)
        offlineTv = view.findViewById(R.id.txt_insights_offline)
        offlineConnectBtn = view.findViewById(R.id.btn_connect_insights_offline)
        return view
    }

    override fun onInsightClick(insight: InsightItem) {
        openSensorDetails(insight)
    }

    private fun openSensorDetails(insightItem: InsightItem) {
        val intent: Intent = Intent(context, SensorDetailsActivity::class.java)
        // An item without a sensor still opens the details screen, but the "extra_notif" extra is
        // then null.
        var notification: Notification? = null
        val sensor: Sensor? = insightItem.getSensor()
        if (sensor != null) {
            // The timestamp comes from the app-wide session store, not from the item, so every
            // Notification built here carries the same last-update time.
            notification = Notification(
                    insightItem.getDevice().getSerialNumber(),
                    insightItem.getDevice().getDeviceName(),
                    sensor.type, sensor.getValue(), sensor.getColor(),
                    mApp.sessionStore.getLastSensorUpdate()
            )
        }
        intent.putExtra("extra_notif", notification)
        startActivityForResult(intent, 0)
    }

    /**
     * Both lists come from the caller; insights is kept as a full copy while filteredInsights
     * holds what is shown.
     */
    fun updateInsights(list: List<InsightItem>, offlineList: List<InsightItem>) {
        filteredInsights.clear()
        insights.clear()
        insights.addAll(list)

        // filter insights accordingly
        var isOffline: Boolean = device!!.isSyncStale()
        // For a single device, the offline state comes from offlineList, not from the device's
        // stale flag. For example, with serial "A" and an offline list holding an item for "A",
        // isOffline becomes true even if isSyncStale() was false. The summary view keeps the stale
        // flag and shows every item unfiltered.
        if (device!!.getSerialNumber() != getString(R.string.summary)) {
            for (item: InsightItem in insights) {
                if (item.getDevice().getSerialNumber() == device!!.getSerialNumber()) {
                    filteredInsights.add(item)
                }
            }

            // find if insight is offline
            val one: InsightItem? = offlineList.firstOrNull {
                it.getDevice().getSerialNumber() == device!!.getSerialNumber()
            }
            isOffline = one != null
        } else {
            filteredInsights.addAll(insights)
        }

        // update view visibility
        recyclerView.setVisibility(if (isOffline) View.GONE else View.VISIBLE)
        offlineTv.setVisibility(if (isOffline) View.VISIBLE else View.GONE)
        offlineConnectBtn.setVisibility(if (isOffline) View.VISIBLE else View.GONE)
        // The listener is reset on every update and reads device when clicked. It needs the host
        // activity to be a NewMainActivity.
        offlineConnectBtn.setOnClickListener {
            (activity as NewMainActivity)
                    .openReconnectDevice(device!!.getDeviceName(),
                            device!!.getSsid(), device!!.getMacAddress())
        }
        // While offline, the empty view is not touched and keeps whatever visibility it had last.
        if (!isOffline) {
            emptyView.setVisibility(if (filteredInsights.size > 0) View.GONE else View.VISIBLE)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Used as the same key to write the device in newInstance and to read it back in onCreate.
         */
        private val deviceKey: String = "key_device"

        fun newInstance(device: Device): InsightsFragment {
            val bundle: Bundle = Bundle()
            bundle.putSerializable(deviceKey, device)
            val fragment: InsightsFragment = InsightsFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
