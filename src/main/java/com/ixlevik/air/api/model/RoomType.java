/*
 * Gson model of a room type with a numeric id, a display name and an area id; only id and name
 * have getters.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

public class RoomType extends BaseModel {
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("areaId")
    private int areaId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
