/*
 * Carries a single user id read from the "uId" JSON key.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

public class UserConfig extends BaseModel {
    @Expose
    @SerializedName("uId")
    private String uId;

    public String getUId() {
        return uId;
    }
}
