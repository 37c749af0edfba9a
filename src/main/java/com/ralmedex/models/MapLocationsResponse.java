/*
 * Payload of map-locations; the annotation maps the JSON key map_locations onto mapLocations,
 * which stays null if that key is missing.
 */
package com.ralmedex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MapLocationsResponse {

    @SerializedName("map_locations")
    private ArrayList<MapLocations> mapLocations;

    public ArrayList<MapLocations> getMapLocations() {
        return mapLocations;
    }
}
