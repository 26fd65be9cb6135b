/*
 * Lists the outcomes a device reply to provisioning data can map to. mustReset tells whether an
 * outcome calls for a reset.
 */
package app.netconfig.model;

import java.io.Serializable;

/**
 * ConfigResult class that describes a device reply to the provisioning data.
 */

public enum ConfigResult implements Serializable {
    SUCCESS,
    UHOO_NOT_CONNECTED,
    UHOO_INVALID,
    UHOO_OUT_OF_REACH,
    CONNECTION_ERROR,
    FAILED_CONFIG,
    UNKNOWN_ERROR,
    INTERRUPTED_CONFIG,
    WRONG_WIFI_PASSWORD,
    WIFI_OUT_OF_REACH,
    RESTART_WIFI_ROUTER,
    CONFIG_TIMEOUT,
    EMPTY_SSID;

    /**
     * Only SUCCESS, UHOO_INVALID, UHOO_NOT_CONNECTED and EMPTY_SSID return false; every other
     * constant falls out of the switch and returns true.
     */
    public final boolean mustReset() {
        switch (this) {
            case SUCCESS:
            case UHOO_INVALID:
            case UHOO_NOT_CONNECTED:
            case EMPTY_SSID: {
                return false;
            }
        }
        return true;
    }
}
