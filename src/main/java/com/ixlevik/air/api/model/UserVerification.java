/*
 * Carries the "code" and "id" values of a verification response, mapped from JSON by Gson and
 * exposed read-only.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

public class UserVerification extends BaseModel {
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("id")
    private String id;

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }
}
