/*
 * Groups one city's pollutant records into a single object for the aqi-records POST. Each
 * PollutantData field holds one pollutant's min, max and average. The class has only setters, and
 * a pollutant left unset stays null, which the default Gson leaves out of the JSON.
 */
package com.ralmedex.models;

import com.google.gson.annotations.SerializedName;

/**
 * One city's pollutant records grouped together, as posted back to the server.
 */
public class CityAqi {

    private String city;
    /**
     * Sent as last_update, the same key that Record reads from the records answer.
     */
    @SerializedName("last_update")
    private String lastUpdate;
    private PollutantData pm25;
    private PollutantData pm10;
    private PollutantData no2;
    private PollutantData nh3;
    private PollutantData so2;
    private PollutantData co;
    private PollutantData ozone;

    public void setCity(String city) {
        this.city = city;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setPm25(PollutantData pm25) {
        this.pm25 = pm25;
    }

    public void setPm10(PollutantData pm10) {
        this.pm10 = pm10;
    }

    public void setNo2(PollutantData no2) {
        this.no2 = no2;
    }

    public void setNh3(PollutantData nh3) {
        this.nh3 = nh3;
    }

    public void setSo2(PollutantData so2) {
        this.so2 = so2;
    }

    public void setCo(PollutantData co) {
        this.co = co;
    }

    public void setOzone(PollutantData ozone) {
        this.ozone = ozone;
    }
}
