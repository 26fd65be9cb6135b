/*
 * Names one region by its display name and code.
 */
package com.ixlevik.air.api.model;

import com.ixlevik.air.network.BaseModel;

public class DeviceRegion extends BaseModel {

    /**
     * Holds the key text regionCode, not a region's code value.
     */
    public static final String REGION_CODE = "regionCode";

    private String name;
    private String code;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
