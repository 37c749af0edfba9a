/*
 * Payload of the aqi call; city_data holds the cities' readings and is null when the key is
 * missing.
 */
package com.ralmedex.models;

import java.util.ArrayList;

public class AQIResponse {

    private ArrayList<CityAQIData> city_data;

    public ArrayList<CityAQIData> getCity_data() {
        return city_data;
    }
}
