/*
 * One row of the aqi-records answer: one city's reading of a single pollutant at a given time.
 * pollutantId names the pollutant that its min, max and average belong to. The annotations map the
 * snake_case JSON keys onto these fields, and values stay text as received.
 */
package com.ralmedex.models;

import com.google.gson.annotations.SerializedName;

public class Record {

    private String city;
    @SerializedName("last_update")
    private String lastUpdate;
    @SerializedName("pollutant_id")
    private String pollutantId;
    @SerializedName("pollutant_min")
    private String pollutantMin;
    @SerializedName("pollutant_max")
    private String pollutantMax;
    @SerializedName("pollutant_avg")
    private String pollutantAvg;

    public String getCity() {
        return city;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getPollutantId() {
        return pollutantId;
    }

    public String getPollutantMin() {
        return pollutantMin;
    }

    public String getPollutantMax() {
        return pollutantMax;
    }

    public String getPollutantAvg() {
        return pollutantAvg;
    }
}
