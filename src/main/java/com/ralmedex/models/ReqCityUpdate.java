package com.ralmedex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Replaces a device's selected cities with the given comma-separated ids ("" clears them).
 */
public class ReqCityUpdate {

    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("city_ids")
    private String cityIds;

    public ReqCityUpdate(String deviceId, String cityIds) {
        this.deviceId = deviceId;
        this.cityIds = cityIds;
    }
}
