package com.ralmedex.models;

import java.util.List;

/**
 * Pollutant records of all cities, one per city and pollutant, ordered by city.
 */
public class AqiDataResponse {

    private String message;
    private List<Record> records;

    public String getMessage() {
        return message;
    }

    public List<Record> getRecords() {
        return records;
    }
}
