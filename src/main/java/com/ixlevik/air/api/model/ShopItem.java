/*
 * Gson fills both amounts from the reply, and the class only reads them back; a key missing from
 * the reply leaves its amount at 0.
 */
package com.ixlevik.air.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevik.air.network.BaseModel;

/**
 * An item of the shop list (SHOP_GET_ITEMS): its unit price and the shipping fee added once per
 * order.
 */
public class ShopItem extends BaseModel {
    @Expose
    @SerializedName("price")
    private float price;

    @Expose
    @SerializedName("shippingFee")
    private float shippingFee;

    public float getPrice() {
        return price;
    }

    public float getShippingFee() {
        return shippingFee;
    }
}
