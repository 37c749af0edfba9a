/*
 * Payload of aqi-history; Gson fills aqi_history from the key of that name and leaves it null if
 * the key is missing.
 */
package com.ralmedex.models;

import java.util.ArrayList;

public class AQIHistoryResponse {

    private ArrayList<HistoryAqiData> aqi_history;

    public ArrayList<HistoryAqiData> getAqi_history() {
        return aqi_history;
    }
}
