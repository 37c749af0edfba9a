package com.ralmedex.models;

/**
 * One past reading; dateTime is "yyyy-MM-dd HH:mm:ss".
 */
public class HistoryAqiData {

    private String aqi;
    private String dateTime;

    public String getAqi() {
        return aqi;
    }

    public String getDateTime() {
        return dateTime;
    }
}
