/*
 * Shows insight rows for the device passed in the fragment's arguments, or for every device when
 * that device's serial number equals the summary string resource. newInstance packs the device
 * into a Bundle. onCreate reads it back and builds the adapter over visibleInsights, and
 * onCreateView binds the list and status views. Callers push data through updateInsights, which
 * refills the lists, switches between the list, empty and offline views, and refreshes the
 * adapter. updateInsights touches views set in onCreateView, so it must run after that;
 * onInsightClick opens sensor details for a tapped row.
 */
package com.ixlevik.air.ui.main.insights

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevik.air.api.model.Notification
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseFragment
import com.ixlevik.air.app.screens.sensors.SensorDetailsActivity
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.ui.main.MainActivity
import com.uhooair.biz.R

class InsightsFragment2 : BaseFragment(), InsightsAdapter.OnInsightClickListener {

    private lateinit var mApp: UhooApp

    private var device: DeviceV2? = null

    // Store all of them,
    // show only relevant ones according to page
    private val allInsights: MutableList<InsightsAdapter.InsightItem> = mutableListOf()
    private val visibleInsights: MutableList<InsightsAdapter.InsightItem> = mutableListOf()

    private lateinit var adapter: InsightsAdapter

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var offlineTv: TextView
    private lateinit var offlineConnectBtn: Button

    private fun openSensorDetails(insightItem: InsightsAdapter.InsightItem) {
        val intent = Intent(context, SensorDetailsActivity::class.java)
        // A Notification is built only when the insight carries sensor data; otherwise the extra
        // put below is null.
        val sensorData = insightItem.sensor?.let { sensorData ->
            Notification(
                insightItem.device.serialNumber,
                insightItem.device.name,
                sensorData.sensorType,
                sensorData.value,
                sensorData.color,
                mApp.sessionStore.lastSensorUpdate
            )
        }
        intent.putExtra("extra_notif", sensorData)
        startActivityForResult(intent, 0)
    }

    fun updateInsights(
        list: List<InsightsAdapter.InsightItem>,
        offlineList: List<InsightsAdapter.InsightItem>
    ) {
        // Both lists are cleared before the device check, so with no device the method returns
        // leaving them empty and without refreshing the adapter.
        visibleInsights.clear()
        allInsights.clear()
        allInsights.addAll(list)

        val dev = device ?: return
        // The device counts as offline when any entry in offlineList has the same serial number,
        // whatever its other fields.
        val offline = offlineList.firstOrNull { it.device.serialNumber == dev.serialNumber } != null

        // Example: a device with serial "A1" keeps only insights whose device serial is "A1",
        // while the summary pseudo-device keeps all of them.
        if (dev.serialNumber != getString(R.string.summary)) {
            visibleInsights.addAll(allInsights.filter { it.device.serialNumber == dev.serialNumber })
        } else {
            visibleInsights.addAll(allInsights)
        }

        recyclerView.visibility = if (offline) View.GONE else View.VISIBLE
        offlineTv.visibility = if (offline) View.VISIBLE else View.GONE
        offlineConnectBtn.visibility = if (offline) View.VISIBLE else View.GONE
        // The listener is set on every update, replacing the previous one, and passes the
        // fragment's current device and its ssid.
        offlineConnectBtn.setOnClickListener {
            (activity as MainActivity).startDeviceSetup(device, device!!.ssid)
        }
        // While offline, the empty view's visibility is left as it was.
        if (!offline) {
            emptyView.visibility = if (visibleInsights.size > 0) View.GONE else View.VISIBLE
        }

        // visibleInsights is the list handed to the adapter in onCreate; it is changed in place
        // and the adapter is then told to redraw.
        adapter.notifyDataSetChanged()
    }

    override fun onInsightClick(insight: InsightsAdapter.InsightItem) {
        openSensorDetails(insight)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragments created through newInstance always carry arguments; mApp, device and adapter
        // are set only in that case.
        arguments?.let {
            mApp = uhooApp
            device = requireArguments().getSerializable(deviceKey) as DeviceV2
            adapter = InsightsAdapter(requireContext(), mApp, device, visibleInsights, this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_insights_item, container, false)

        recyclerView = view.findViewById(R.id.recyclerView_insights_item)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        emptyView = view.findViewById(R.id.txt_insights_empty)
        offlineTv = view.findViewById(R.id.txt_insights_offline)
        offlineConnectBtn = view.findViewById(R.id.btn_connect_insights_offline)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object Factory {

        /**
         * Shared by newInstance for writing and onCreate for reading the device.
         */
        private val deviceKey = "key_device"

        fun newInstance(device: DeviceV2): InsightsFragment2 {
            val args = Bundle()
            args.putSerializable(deviceKey, device)
            val fragment = InsightsFragment2()
            fragment.arguments = args
            return fragment
        }
    }

}
