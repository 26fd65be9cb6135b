package com.ixlevik.air.app.wifi;

/**
 * The no-internet listener under the name some screens import; it is
 * NetworkStateLiveData.NoInternetListener.
 */
public interface NoInternetListener extends NetworkStateLiveData.NoInternetListener {
}
