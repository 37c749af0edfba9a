/*
 * Declares each backend endpoint as a Retrofit Call, to be created from APICommon's instance and
 * run by the caller. All calls except the aqi-records pair come wrapped in ApiBaseResponse, and
 * both update calls wrap their request in ApiBaseRequest. The aqi-records GET reads
 * AqiDataResponse directly, and its POST gets the reply back as plain text.
 */
package com.ralmedex.retrofit;

import com.ralmedex.models.AQIHistoryResponse;
import com.ralmedex.models.AQIResponse;
import com.ralmedex.models.ActivitiesResponse;
import com.ralmedex.models.ApiBaseRequest;
import com.ralmedex.models.ApiBaseResponse;
import com.ralmedex.models.AqiDataResponse;
import com.ralmedex.models.CityAqi;
import com.ralmedex.models.CityResponse;
import com.ralmedex.models.MapLocationsResponse;
import com.ralmedex.models.PledgeResponse;
import com.ralmedex.models.ReqCityUpdate;
import com.ralmedex.models.ReqPledgeUpdate;
import com.ralmedex.models.ResponseCityUpdate;
import com.ralmedex.models.ResponsePledgeUpdate;
import com.ralmedex.models.UserSelectedCityResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's calls, relative to the base URL.
 */
public interface ApiInterface {

    /**
     * Passing the last stored version lets the server answer with a code other than 200 and no
     * list when that version is still current.
     */
    @GET("cities")
    Call<ApiBaseResponse<CityResponse>> getCities(@Query("version") String version);

    @GET("user-cities")
    Call<ApiBaseResponse<UserSelectedCityResponse>> getUserSelectedCities(@Query("device_id") String deviceId);

    @POST("update-city")
    Call<ApiBaseResponse<ResponseCityUpdate>> updateCity(@Body ApiBaseRequest<ReqCityUpdate> request);

    /**
     * city_ids is comma-separated, in the same form as the ids in ReqCityUpdate.
     */
    @GET("aqi")
    Call<ApiBaseResponse<AQIResponse>> getAQIData(@Query("city_ids") String cityIds);

    /**
     * days is sent as text, exactly as the caller passes it.
     */
    @GET("aqi-history")
    Call<ApiBaseResponse<AQIHistoryResponse>> getAqiHistory(@Query("days") String days, @Query("city_id") String cityId);

    @GET("map-locations")
    Call<ApiBaseResponse<MapLocationsResponse>> getMapLocations();

    @GET("pledges")
    Call<ApiBaseResponse<PledgeResponse>> getPledges(@Query("device_id") String deviceId);

    @POST("update-pledge")
    Call<ApiBaseResponse<ResponsePledgeUpdate>> updatePledge(@Body ApiBaseRequest<ReqPledgeUpdate> request);

    @GET("activities")
    Call<ApiBaseResponse<ActivitiesResponse>> getActivities();

    /**
     * Same path as postAqiData; the GET pages through the records using offset and limit.
     */
    @GET("aqi-records")
    Call<AqiDataResponse> getAqi(@Query("offset") int offset, @Query("limit") String limit);

    /**
     * Returning Call<String> sends the reply through the scalars converter, registered before
     * Gson, so it is not parsed as JSON.
     */
    @POST("aqi-records")
    Call<String> postAqiData(@Body List<CityAqi> cityAqis);
}
