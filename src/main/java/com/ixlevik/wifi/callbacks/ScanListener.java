/*
 * Callback pair for a Wi-Fi scan, reporting either the failure or the list of ScanResult entries.
 */
package com.ixlevik.wifi.callbacks;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Results of a Wi-Fi scan.
 */
public interface ScanListener {
    void onScanFailed();

    void onScanResults(List<ScanResult> results);
}
