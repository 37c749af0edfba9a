package com.ralmedex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Takes (selected true) or withdraws a pledge for a device, with the pledger's city, e-mail and
 * location.
 */
public class ReqPledgeUpdate {

    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("pledge_id")
    private int pledgeId;
    private String city;
    private boolean selected;
    private String email;
    private double lat;
    private double lng;

    public ReqPledgeUpdate(String deviceId, int pledgeId, String city, boolean selected, String email,
                           double lat, double lng) {
        this.deviceId = deviceId;
        this.pledgeId = pledgeId;
        this.city = city;
        this.selected = selected;
        this.email = email;
        this.lat = lat;
        this.lng = lng;
    }
}
