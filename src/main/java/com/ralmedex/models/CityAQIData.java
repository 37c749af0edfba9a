/*
 * Holds one city's latest reading as text, filled by Gson from the aqi call or by hand through the
 * setters. Every string field and the suggestions list start non-null, so a partly filled object
 * gives "" or an empty list instead of null. A key missing from the answer leaves its default in
 * place.
 */
package com.ralmedex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One city's latest reading. The text fields start as "" so a row holding only a city id can be
 * stored (DbHelper calls length() on them).
 */
public class CityAQIData {

    /**
     * Every value, including aqi and the pollutant readings, is kept as text exactly as received.
     */
    private String city_id = "";
    private String aqi = "";
    private String pm25 = "";
    private String pm10 = "";
    private String o3 = "";
    private String co = "";
    private String so2 = "";
    private String no2 = "";
    private String bc = "";
    /**
     * The JSON key is nearby_city; the annotation is what maps it onto this differently named
     * field.
     */
    @SerializedName("nearby_city")
    private String nearByCity = "";
    private String distance = "";
    private String time = "";
    /**
     * Maps the JSON suggestions array; the empty default lets a reader iterate without checking
     * for null.
     */
    @SerializedName("suggestions")
    private ArrayList<Suggestions> suggestionses = new ArrayList<>();

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getPm10() {
        return pm10;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public String getO3() {
        return o3;
    }

    public void setO3(String o3) {
        this.o3 = o3;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getSo2() {
        return so2;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }

    public String getNo2() {
        return no2;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public String getBc() {
        return bc;
    }

    public void setBc(String bc) {
        this.bc = bc;
    }

    public String getNearByCity() {
        return nearByCity;
    }

    public void setNearByCity(String nearByCity) {
        this.nearByCity = nearByCity;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<Suggestions> getSuggestionses() {
        return suggestionses;
    }

    public void setSuggestionses(ArrayList<Suggestions> suggestionses) {
        // A null passed here replaces the empty default, so the list can be null afterwards.
        this.suggestionses = suggestionses;
    }
}
