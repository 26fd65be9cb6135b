/*
 * Declares Retrofit calls for device pairing, buildings, device status and business device
 * registration. Each method only builds a Call, and nothing is sent until the caller executes or
 * enqueues it. Every path is an absolute URL, which Retrofit uses in place of any base URL.
 */
package com.ixlevik.air.data.remote.api;

import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.data.remote.models.AuraDeviceRequest;
import com.ixlevik.air.data.remote.models.Building;
import com.ixlevik.air.data.remote.models.LatestDataV2;
import com.ixlevik.air.network.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AuraDeviceApi {

    @GET("https://api.airquality.example/v1/unclaimeddevicelist")
    Call<List<AuraDevice>> fetchUnclaimedDevices();

    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/pairauradevice")
    Call<BaseModel> pairAuraDevice(@Field("serialNumber") String serialNumber,
                                   @Field("zone") String zone);

    @GET("https://api.airquality.example/v1/getbuilding")
    Call<List<Building>> fetchBuildings();

    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/addbuilding")
    Call<BaseModel> addBuilding(@Field("buildingName") String buildingName,
                                @Field("address") String address,
                                @Field("latitude") String lat, @Field("longitude") String lng);

    @POST("https://api.airquality.example/v1/getdevicestatus")
    Call<List<AuraDevice>> fetchDeviceStatus(@Body AuraDeviceRequest deviceRequest);

    @GET("https://api.airquality.example/v1/wtvsRh/businessdevicelist")
    Call<LatestDataV2> fetchBusinessDeviceList();

    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/transferpairdevice")
    Call<BaseModel> transferPairDevice(@Field("serialNumber") String serialNumber,
                                       @Field("email") String email);

    /**
     * Java names differ from wire names here: zone is sent as location and zoneId as buildingId,
     * and the int floor and roomTypeId go out as their decimal text.
     */
    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/test/savecorporatedevice")
    Call<BaseModel> saveCorporateDevice(@Field("serialNumber") String serialNumber,
                                        @Field("floor") int floor,
                                        @Field("roomTypeId") int roomTypeId,
                                        @Field("deviceName") String deviceName,
                                        @Field("location") String zone,
                                        @Field("buildingId") String zoneId);
}
