package com.ixlevik.air.app.wifi;

/**
 * The connection-timeout listener under the name some screens import; it is
 * NetworkStateLiveData.TimeoutListener.
 */
public interface TimeoutListener extends NetworkStateLiveData.TimeoutListener {
}
