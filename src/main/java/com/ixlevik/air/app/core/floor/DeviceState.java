/*
 * Carries one device page through the pager. reset swaps in the device and readings of each new
 * list, startLoading and applyDeviceData bracket a device data request, and getCalendar reads from
 * the newer of the two reading sources. The public fields are set by callers directly, with no
 * checks here.
 */
package com.ixlevik.air.app.core.floor;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.api.model.NewSensorDeviceData;
import com.ixlevik.air.api.model.NewSensorHourDayData;
import com.ixlevik.air.api.model.NewSensorWeekMonthData;

import java.util.Calendar;

/**
 * The page of one device: the device, its latest readings, the chart data on show and the page's
 * refresh state.
 */
public class DeviceState extends DataState {

    /** Set once the page has loaded device data while shown; cleared to load again. */
    public boolean selected;
    /** When the next one-minute refresh is due; null restarts the cycle. */
    public Calendar timestamp;
    /** Set once chart data is shown. */
    public boolean visible;

    private Device device;
    private NewSensorData sensorData;
    private NewSensorDeviceData deviceData;
    private NewSensorHourDayData hourDayData;
    private NewSensorWeekMonthData weekMonthData;
    private boolean loading;
    private boolean refreshed;

    public DeviceState(Device device, NewSensorData sensorData) {
        this.device = device;
        this.sensorData = sensorData;
    }

    @Override
    public Kind getKind() {
        return Kind.DEVICE;
    }

    /**
     * Takes the device and readings of a new device list. A modified device is loaded again as on
     * first show.
     */
    public void reset(Device device, NewSensorData sensorData, boolean modified) {
        this.device = device;
        this.sensorData = sensorData;
        // Without modified, only the device and readings change, and the loaded data and refresh
        // flags carry over; the chart data is kept either way.
        if (modified) {
            deviceData = null;
            refreshed = false;
            selected = false;
            timestamp = null;
        }
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The time of the latest reading: that of the device data when loaded, else that of the
     * device list's readings; null when neither is known.
     */
    public Calendar getCalendar() {
        // Device data without a date falls back to the list's readings, so a reply with no date
        // still shows the list's reading time.
        if (deviceData != null && deviceData.getCalendarDate() != null) {
            return deviceData.getCalendarDate();
        }
        if (sensorData != null) {
            return sensorData.getCalendarDate();
        }
        return null;
    }

    public NewSensorHourDayData getHourDayData() {
        return hourDayData;
    }

    public void setHourDayData(NewSensorHourDayData hourDayData) {
        this.hourDayData = hourDayData;
    }

    public NewSensorWeekMonthData getWeekMonthData() {
        return weekMonthData;
    }

    public void setWeekMonthData(NewSensorWeekMonthData weekMonthData) {
        this.weekMonthData = weekMonthData;
    }

    /**
     * Takes a device data reply, which ends a refresh started by startLoading.
     */
    public void applyDeviceData(NewSensorDeviceData deviceData) {
        // A null reply also clears the loaded device data, which sends getCalendar back to the
        // list's readings.
        this.deviceData = deviceData;
        if (deviceData != null && deviceData.getData() != null) {
            // Readings are replaced only when the reply has data, so a null reply keeps the list's
            // readings; loading ends either way.
            sensorData = deviceData.getData();
        }
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        // Nothing here stops a second start; it only raises the flag that applyDeviceData lowers.
        loading = true;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public void markRefreshed() {
        refreshed = true;
    }
}
