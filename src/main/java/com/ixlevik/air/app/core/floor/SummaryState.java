/*
 * Reports SUMMARY from getKind and hands out the stored list and readings map themselves, so a
 * caller that changes them changes what every later bind shows. A serial without an entry gives
 * null from getSensorData().get.
 */
package com.ixlevik.air.app.core.floor;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.LatestAqi;
import com.ixlevik.air.api.model.NewSensorData;

import java.util.List;
import java.util.Map;

/**
 * The summary page. It keeps the pager's own device list and maps, so it shows their current
 * contents on every bind.
 */
public class SummaryState extends DataState {

    private final List<Device> devices;
    private final Map<String, NewSensorData> sensorData;
    private final Map<String, LatestAqi> latestAqi;

    public SummaryState(List<Device> devices, Map<String, NewSensorData> sensorData, Map<String, LatestAqi> latestAqi) {
        this.devices = devices;
        this.sensorData = sensorData;
        this.latestAqi = latestAqi;
    }

    @Override
    public Kind getKind() {
        return Kind.SUMMARY;
    }

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * Keyed by device serial number.
     */
    public Map<String, NewSensorData> getSensorData() {
        return sensorData;
    }
}
