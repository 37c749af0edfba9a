package com.ralmedex.models;

import java.util.ArrayList;

/**
 * The city list and its version. code "200" carries the list; another code (e.g. "201" when the
 * asked version is current) carries only a message.
 */
public class CityResponse {

    private String code;
    private String message;
    private String version;
    private ArrayList<City> cities;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getVersion() {
        return version;
    }

    public ArrayList<City> getCities() {
        return cities;
    }
}
