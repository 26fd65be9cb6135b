/*
 * Holds one date-time pattern: millisecond precision with a quoted literal Z, not a parsed zone.
 */
package com.ixlevik.air.data.remote.models;

public final class DeviceV2Kt {
    public static final String CREATED_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
}
