/*
 * Names NetworkStateLiveData.TimeoutListener again, adding no methods; the private constructor
 * keeps the outer class from being created.
 */
package com.ixlevik.air.helpers;

import com.ixlevik.air.app.wifi.NetworkStateLiveData;

/**
 * Holds the name under which the menu screens import the connection-timeout listener.
 */
public final class AlertHelper {

    private AlertHelper() {
    }

    /** NetworkStateLiveData.TimeoutListener under this name. */
    public interface TimeoutListener extends NetworkStateLiveData.TimeoutListener {
    }
}
