/*
 * Binds each device from a fixed list into a summary card, choosing between a loading state, an
 * offline state, a good-air state or a list of problem sensors. onBindViewHolder hands the holder
 * the device and its first data entry. bind then hides every optional view and switches on only
 * what the chosen state needs, because holders are reused across devices. Text colors are resolved
 * once per adapter, and sensor values are formatted with user settings taken from the app behind
 * the weak reference. Taps on a card or its calibration view go to the OnDeviceClickListener
 * together with the holder's adapter position.
 */
package com.ixlevik.air.ui.main.devices

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixlevik.air.api.model.VirusIndex
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.data.remote.models.DeviceData
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.data.remote.models.Score
import com.ixlevik.air.data.remote.models.SensorV2
import com.ixlevik.air.data.remote.models.UserSettings
import com.ixlevik.air.util.SensorUtils
import com.uhooair.biz.R
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale

/**
 * devices is read on every count and bind, so changes to that list show only after the owner
 * notifies the adapter.
 */
class DeviceSummaryAdapter(private val weakApp:WeakReference<UhooApp>, private val context: Context, private val devices: List<DeviceV2>,
                           private val deviceClickListener: OnDeviceClickListener)
    : RecyclerView.Adapter<DeviceSummaryAdapter.DeviceViewHolder>() {

    /**
     * Resolved once at construction and shared by all holders: red is used for the offline status
     * and red sensors, yellow for yellow sensors, green for the good-air status and gray for the
     * loading status.
     */
    private val redColor = SensorUtils.getSensorV2TextColor(context, SensorV2.Color.RED)
    private val yellowColor = SensorUtils.getSensorV2TextColor(context, SensorV2.Color.YELLOW)
    private val greenColor = SensorUtils.getSensorV2TextColor(context, SensorV2.Color.GREEN)
    private val grayColor = ContextCompat.getColor(context, R.color.textGrayLight)

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        // A device whose data list is empty is bound with null data, which sends bind into its
        // loading-or-offline branch.
        holder.bind(devices[position], if (devices[position].data.isNotEmpty()) devices[position].data[0] else null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_main_device_summary, parent, false)

        return DeviceViewHolder(view)
    }

    /**
     * Declared inner so it can reach the adapter's context, colors, app reference and click
     * listener.
     */
    inner class DeviceViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        private val rootView : View = v
        private val deviceNameView: ViewGroup = itemView.findViewById(R.id.view_device_name)
        private val sensorView: ViewGroup = itemView.findViewById(R.id.view_sensors)
        private val statusTxt: TextView = itemView.findViewById(R.id.txt_status)
        private val offlineView: View = itemView.findViewById(R.id.view_offline)
        private val dateTxt: TextView = itemView.findViewById(R.id.txt_date)
        private val wifiTxt: TextView = itemView.findViewById(R.id.txt_wifi)
        private val virusTxt : TextView = itemView.findViewById(R.id.txt_virus)
        private val calibratingView: View = itemView.findViewById(R.id.view_calibrating)
        private val noDataLoad = itemView.findViewById<View>(R.id.progress_nodata)

        /**
         * Finds a slot's id by resource name, so index i maps to the id named view_sensor_i;
         * getIdentifier gives 0 when no id has that name.
         */
        private fun sensorViewId(context: Context, packageName:String, index: Int): Int {
            return context.resources.getIdentifier("view_sensor_$index", "id", packageName)
        }

        /**
         * Shows one slot with the sensor's icon and its value, formatted and suffixed with the
         * unit from the user's settings, and tints the value with the given color.
         */
        private fun bindSensor(context:Context,sensor:SensorV2,view:View,color:Int, userSettings: UserSettings) {
            view.visibility = View.VISIBLE
            val imgSensor =view.findViewById<ImageView>(R.id.img_sensor)
            imgSensor.setImageResource(sensor.getMediumIconRes(context))
            val sensorValue = userSettings.getFormattedValue(sensor.sensorType,sensor.value) +userSettings.getSensorUnit(sensor.sensorType)
            view.findViewById<TextView>(R.id.txt_value).apply{
                text= sensorValue
            }
            view.findViewById<TextView>(R.id.txt_value).apply{
                setTextColor(color)
            }
        }

        /**
         * Offline state: the uppercased offline label in red, the offline view and the device's
         * Wi-Fi network name.
         */
        private fun bindOffline(device:DeviceV2) {
            statusTxt.visibility = View.VISIBLE
            statusTxt.text = context.getString(R.string.offline).uppercase(Locale.getDefault())
            statusTxt.setTextColor(redColor)
            offlineView.visibility = View.VISIBLE
            wifiTxt.visibility = View.VISIBLE
            wifiTxt.text = device.ssid
        }

        /**
         * Inflates a new name view on every bind; removeAllViews comes first so a reused holder
         * does not pile up names from earlier devices.
         */
        private fun setDeviceName(context: Context,name:String,parent:ViewGroup) {
            val txt = LayoutInflater.from(context).inflate(R.layout.item_summary_device_name,null,false) as TextView
            txt.text = name
            parent.removeAllViews()
            parent.addView(txt)
        }

        fun bind(device: DeviceV2, data: DeviceData?) {
            // The user settings fetched here format every sensor value bound below.
            val userSettings = weakApp.get()?.sessionStore!!.remoteUserSettings
            setDeviceName(context,device.name,deviceNameView)


            // Everything optional starts hidden because the holder may still show an earlier
            // device's state; each branch below turns on only the views it needs.
            statusTxt.visibility = View.GONE
            offlineView.visibility = View.GONE
            calibratingView.visibility = View.GONE
            sensorView.visibility = View.GONE
            noDataLoad.visibility = View.GONE
            wifiTxt.visibility = View.GONE
            dateTxt.visibility = View.GONE
            virusTxt.visibility = View.GONE

            // Without data, a device with no serial number may show loading, and a device with a
            // serial number is shown offline.
            if (data == null) {
                if(device.serialNumber==null){
                    // shift the current time back by the zone's raw offset, then go 30 minutes earlier
                    val calThirty = Calendar.getInstance()
                    calThirty.timeInMillis = calThirty.timeInMillis-calThirty.timeZone.rawOffset

                    calThirty.add(Calendar.MINUTE, -30)
                    // Loading shows only while the creation time is not before the cutoff. For
                    // example, a device created 10 minutes before the shifted time qualifies,
                    // while one created 45 minutes before does not and keeps only its name on the
                    // card.
                    if (!device.calendarCreatedDate!!.before(calThirty)) {
                        statusTxt.visibility = View.VISIBLE
                        noDataLoad.visibility = View.VISIBLE
                        offlineView.visibility = View.VISIBLE
                        dateTxt.visibility = View.VISIBLE
                        statusTxt.text = context.getString(R.string.loading_without_trailing_periods)
                        statusTxt.setTextColor(grayColor)
                        dateTxt.text = context.getString(R.string.device_automatic_refresh)
                    }
                }else{
                    bindOffline(device)
                }


            } else {

                // With data, the offline flag wins. Otherwise a device with a serial number shows
                // its virus score and sensors, and a device without one shows only its name.
                if(device.isOffline){
                    bindOffline(device)
                }else if(device.serialNumber!=null) {
                    virusTxt.visibility = View.VISIBLE
                    sensorView.visibility = View.VISIBLE

                    // A missing virus score shows as 0. The badge level is looked up from the
                    // value as a float; a score of 7 reads "7/10 VIRUS".
                    val score = data.scores.find {it.type == Score.ScoreType.VIRUS.code}

                    val value = score?.value ?: 0
                    val virusIndex = VirusIndex.Level.get(value.toFloat())

                    virusTxt.text = "$value/10 VIRUS"

                    // SRC_ATOP paints the level's color over the badge background while keeping
                    // the background's shape.
                    virusTxt.background.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, virusIndex.colorRes), PorterDuff.Mode.SRC_ATOP)

                    val items = data.sensorValues

                    // Only red and yellow readings are listed, and sensors of any other color take
                    // no slot.
                    val redItems = items.filter {
                        it.color == SensorV2.Color.RED.code
                    }
                    val yellowItems = items.filter {
                        it.color == SensorV2.Color.YELLOW.code
                    }

                    // With no red or yellow reading, the air counts as good: the green status
                    // replaces the sensor row that was made visible above.
                    if (redItems.isEmpty() && yellowItems.isEmpty()) {
                        statusTxt.visibility = View.VISIBLE
                        statusTxt.text = context.getString(R.string.home_air_quality_good).uppercase(Locale.getDefault())
                        statusTxt.setTextColor(greenColor)
                        sensorView.visibility = View.GONE
                    } else {
                        sensorView.visibility = View.VISIBLE
                        // Red sensors fill slots from 0 in list order.
                        redItems.forEachIndexed { index, sensor ->
                            val view = itemView.findViewById<View>(sensorViewId(context, context.packageName, index))
                            bindSensor(context, sensor, view, redColor,userSettings)
                        }

                        yellowItems.forEachIndexed{ index, sensor ->
                            val view = itemView.findViewById<View>(sensorViewId(context, context.packageName, redItems.size + index))
                            bindSensor(context, sensor, view, yellowColor,userSettings)
                        }

                        // Hides the unused slots. With 2 red and 1 yellow, slots 3 to the last
                        // are hidden.
                        for (i in (redItems.size + yellowItems.size) until sensorView.childCount){
                            val view = sensorView.findViewById<View>(sensorViewId(context, context.packageName, i))
                            view.visibility = View.GONE
                        }
                    }
                }
            }


            // Listeners are set again on every bind so they capture the current device;
            // adapterPosition gives the holder's position at the moment of the tap.
            rootView.setOnClickListener {
                device.version
                deviceClickListener.onItemClick(device, adapterPosition)
            }

            calibratingView.setOnClickListener {
                deviceClickListener.onCalibrationClick(device, adapterPosition)
            }
        }
    }


    /**
     * Implemented by the screen that hosts the list; both calls receive the tapped device and its
     * adapter position.
     */
    interface OnDeviceClickListener {
        fun onItemClick(device: DeviceV2?, position: Int)
        fun onCalibrationClick(device: DeviceV2?, position: Int)
    }
}
