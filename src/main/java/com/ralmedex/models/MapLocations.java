/*
 * One map point from map-locations. Latitude, longitude, AQI and city id all arrive as text, so
 * coordinates must be parsed before use.
 */
package com.ralmedex.models;

public class MapLocations {

    private String lat;
    private String lng;
    private String aqi;
    private String city_id;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getAqi() {
        return aqi;
    }

    public String getCity_id() {
        return city_id;
    }
}
