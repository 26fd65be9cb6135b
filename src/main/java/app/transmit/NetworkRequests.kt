/*
 * Recognises a device's access point by its SSID and starts the background request for the model
 * of the device behind it.
 */
package app.transmit

import android.os.AsyncTask
import app.netconfig.task.DeviceTypeTask

/**
 * A device's access point is named by a four-character prefix, an underscore and the device's MAC
 * address (twelve hex digits).
 */
private val deviceSsidPattern = Regex("^[A-Za-z0-9]{4}_[0-9A-Fa-f]{12}$")

/**
 * True when the SSID is that of a device's access point.
 */
fun isDeviceSsid(ssid: String?): Boolean = ssid != null && deviceSsidPattern.matches(ssid)

/**
 * Asks the device whose access point the phone is on for its model; the listener gets it.
 */
fun requestDeviceType(listener: DeviceTypeTask.DeviceTypeListener): DeviceTypeTask {
    val task = DeviceTypeTask(listener)
    // The thread-pool executor lets this task run beside other AsyncTasks instead of queueing
    // behind them.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    return task
}
