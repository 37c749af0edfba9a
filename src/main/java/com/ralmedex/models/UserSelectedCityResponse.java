package com.ralmedex.models;

/**
 * A device's saved selection: comma-separated city ids (e.g. "7,3,5") and the notification status
 * ("1" on).
 */
public class UserSelectedCityResponse {

    private String cities;
    private String notification_status;

    public String getCities() {
        return cities;
    }

    public String getNotification_Status() {
        return notification_status;
    }
}
