/*
 * Tests of the map screen reached from the home screen's map icon. drawnMap waits through
 * getMapAsync until markers exist. assertMarkers then checks each marker's position, its AQI as
 * title and its band icon, in server order. The camera target is checked too. One test swaps the
 * server's map_locations through restartServer to reach the other bands. Another drops the network
 * before the tap and expects the map to close with the connection message.
 */
package com.ralmedex.activities;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapsActivityTest extends ServerTestBase {

    /**
     * Set by openMap, or directly in the no-connection test. drawnMap reads it, so one of those
     * must run first.
     */
    private MapsActivity maps;

    /** Home, then its map icon. */
    private void openMap() {
        MainActivity main = openHome();
        main.findViewById(R.id.image_map).performClick();
        maps = follow(main, MapsActivity.class);
    }

    /** The map the screen's map fragment holds, once the locations are drawn on it. */
    private GoogleMap drawnMap() {
        // A one-slot array lets the getMapAsync lambda hand the map out. waitUntil then polls
        // until markers have been added.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> !map[0].getMarkers().isEmpty());
        return map[0];
    }

    /** Each marker in order: its position, its AQI as title and its band's icon. */
    private static void assertMarkers(List<MarkerOptions> markers, double[][] at, String[] aqi, int[] icons) {
        assertEquals(aqi.length, markers.size());
        for (int i = 0; i < aqi.length; i++) {
            assertEquals(new LatLng(at[i][0], at[i][1]), markers.get(i).getPosition());
            assertEquals(aqi[i], markers.get(i).getTitle());
            // aqi[i] is the failure message, so a wrong icon names the marker it belongs to.
            assertEquals(aqi[i], icons[i], markers.get(i).getIcon().getResourceId());
        }
    }

    @Test
    public void oneMarkerPerLocationWithItsBandIconAndTheCameraOnTheDevicesCity() {
        openMap();
        GoogleMap map = drawnMap();
        // Default server data: 312 gets very_poor_map, 118 and 176 get moderate_map, and 64 and 95
        // get satisfatory_map.
        assertMarkers(map.getMarkers(),
                new double[][]{{28.6139, 77.2090}, {19.0760, 72.8777}, {22.5726, 88.3639}, {12.9716, 77.5946}, {18.5204, 73.8567}},
                new String[]{"312", "118", "176", "64", "95"},
                new int[]{R.drawable.very_poor_map, R.drawable.moderate_map, R.drawable.moderate_map,
                        R.drawable.satisfatory_map, R.drawable.satisfatory_map});
        // The camera is expected on the second location's position at zoom 10.
        assertEquals(new LatLng(19.0760, 72.8777), map.getCameraPosition().target);
        assertEquals(10f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void otherBandsGetTheirIconsAndWithoutTheCitysLocationTheCameraStays() throws Exception {
        // Expected bands: 50 is good, 300 is poor, and both 401 and -1 fall in severe.
        String[] aqi = {"50", "300", "401", "-1"};
        restartServer(data -> {
            JsonArray locations = new JsonArray();
            for (int i = 0; i < aqi.length; i++) {
                JsonObject location = new JsonObject();
                // City ids come out as 1, 3, 4, 5 for i = 0..3 (i == 0 gives 1, otherwise i + 2).
                // Coordinates are (10 + i, 70 + i).
                location.addProperty("city_id", String.valueOf(i == 0 ? 1 : i + 2));
                location.addProperty("lat", String.valueOf(10 + i));
                location.addProperty("lng", String.valueOf(70 + i));
                location.addProperty("aqi", aqi[i]);
                locations.add(location);
            }
            data.add("map_locations", locations);
        });
        openMap();
        GoogleMap map = drawnMap();
        assertMarkers(map.getMarkers(), new double[][]{{10, 70}, {11, 71}, {12, 72}, {13, 73}}, aqi,
                new int[]{R.drawable.good_map, R.drawable.poor_map, R.drawable.severe_map, R.drawable.severe_map});
        // None of these locations is the device's city, so the camera stays at its default target
        // (0, 0).
        assertEquals(new LatLng(0, 0), map.getCameraPosition().target);
    }

    @Test
    public void withoutAConnectionTheMapClosesWithTheConnectionMessage() {
        MainActivity main = openHome();
        // The network is removed after Home has loaded, so only the map screen meets the missing
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.image_map).performClick();
        maps = follow(main, MapsActivity.class);
        // Lets the map screen's posted work run so its toast and finish can be observed.
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.connection_error_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(maps.isFinishing());
    }
}
