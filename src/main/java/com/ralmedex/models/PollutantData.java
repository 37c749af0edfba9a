/*
 * One pollutant's min, max and average, kept as text and written only through setters, for sending
 * inside CityAqi.
 */
package com.ralmedex.models;

public class PollutantData {

    private String min;
    private String max;
    private String avg;

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }
}
