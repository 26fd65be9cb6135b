/*
 * Declares Retrofit calls for the user avatar, token renewal, latest readings, hour, day and month
 * color history, reference lists, device edits and partner request handling. Each method returns
 * an unexecuted Call. Each URL is absolute, so Retrofit ignores any base URL for these calls.
 * Form-encoded methods send their @Field arguments as the request body.
 */
package com.ixlevik.air.data.remote.api;

import com.ixlevik.air.api.model.NewSensorHourDayData;
import com.ixlevik.air.api.model.NewSensorWeekMonthData;
import com.ixlevik.air.api.model.Timezone;
import com.ixlevik.air.data.remote.models.LatestDataV2;
import com.ixlevik.air.data.remote.models.RefreshToken;
import com.ixlevik.air.data.remote.models.Room;
import com.ixlevik.air.network.BaseModel;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface UhooApi {
    @Streaming
    @GET("https://api.airquality.example/v1/useravatar")
    Call<ResponseBody> fetchUserAvatar();

    /**
     * The token and device id travel in the form body, while millis is appended to the URL as a
     * query parameter rather than sent as a form field.
     */
    @FormUrlEncoded
    @POST("https://auth.airquality.example/renewusertoken")
    Call<RefreshToken> renewToken(@Field("Token") String refreshToken,
                                  @Field("userDeviceId") String userDeviceId,
                                  @Query("millis") long timeStamp);

    /**
     * Uses the same path as fetchAllLatestData but is POSTed with a serialNumber field;
     * fetchAllLatestData GETs that path with no parameters.
     */
    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/getalllatestdatav2")
    Call<LatestDataV2> fetchLatestDataForDevice(@Field("serialNumber") String serialNumber);

    /**
     * The hour, day and month calls share one shape, a serial number and a previous date-time
     * string, and differ in path and, for month, in response type.
     */
    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/wtvsRh/gethourcolor")
    Call<NewSensorHourDayData> fetchHourColor(@Field("serialNumber") String serialNumber,
                                              @Field("prevDateTime") String prevDateTime);

    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/wtvsRh/getdaycolor")
    Call<NewSensorHourDayData> fetchDayColor(@Field("serialNumber") String serialNumber,
                                             @Field("prevDateTime") String prevDateTime);

    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/wtvsRh/getmonthcolor")
    Call<NewSensorWeekMonthData> fetchMonthColor(@Field("serialNumber") String serialNumber,
                                                 @Field("prevDateTime") String prevDateTime);

    @GET("https://api.airquality.example/v1/gettimezones")
    Call<List<Timezone>> fetchTimezones();

    @GET("https://api.airquality.example/v1/getlocationtypes")
    Call<List<Room>> fetchRoomTypes();

    /**
     * zone is sent as location and zoneId as buildingId; floor and roomTypeId go out as decimal
     * text.
     */
    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/test/editdevicedetails")
    Call<BaseModel> editDeviceDetails(@Field("serialNumber") String serialNumber,
                                      @Field("location") String zone, @Field("floor") int floor,
                                      @Field("roomTypeId") int roomTypeId,
                                      @Field("deviceName") String deviceName,
                                      @Field("buildingId") String zoneId);

    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/rejectrequest")
    Call<BaseModel> rejectRequest(@Field("serialNumber") String serialNumber,
                                  @Field("email") String email,
                                  @Field("ContractorName") String partnerName);

    /**
     * Identifies the device by macAddress rather than serialNumber; partnerName goes out under
     * ContractorName, as in rejectRequest.
     */
    @FormUrlEncoded
    @POST("https://api.airquality.example/v1/devicereactivate")
    Call<BaseModel> reactivateDevice(@Field("macAddress") String macAddress,
                                     @Field("email") String email,
                                     @Field("ContractorName") String partnerName);

    @GET("https://api.airquality.example/v1/getalllatestdatav2")
    Call<LatestDataV2> fetchAllLatestData();

}
