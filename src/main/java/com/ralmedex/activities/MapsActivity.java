/*
 * Shows air-quality readings from the server as coloured markers on a Google map and centres the
 * camera on the user's saved city. onCreate starts two independent asynchronous tasks: the map
 * load through getMapAsync and the locations request through getMapLocationsFromApi. Either task
 * can finish first. The shared fields isMapReady and mapLocations let whichever finishes second
 * call updateLocation, which draws markers only once both the map and the data exist. With no
 * connection, or when the server answers with ack "false", the activity shows a message and
 * closes.
 */
package com.ralmedex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralmedex.R;
import com.ralmedex.app.SessionManager;
import com.ralmedex.models.ApiBaseResponse;
import com.ralmedex.models.MapLocations;
import com.ralmedex.models.MapLocationsResponse;
import com.ralmedex.retrofit.APICommon;
import com.ralmedex.retrofit.ApiInterface;
import com.ralmedex.utils.ConnectionDetector;
import com.ralmedex.utils.DialogUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady; updateLocation tests isMapReady rather than checking this field for
     * null.
     */
    private GoogleMap mMap;
    SessionManager sessionManager;
    ConnectionDetector connectionDetector;
    /**
     * Starts empty, so the size check in onMapReady skips drawing until a response replaces this
     * list.
     */
    ArrayList<MapLocations> mapLocations = new ArrayList<>();
    boolean isMapReady = false;
    /**
     * Position of the location whose city id matches the session's city, used as the camera
     * target; it stays null if no location matches.
     */
    LatLng zoomLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
        }
        sessionManager = new SessionManager(getApplicationContext());
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map callback and the request started on the next line race each other; neither waits
        // for the other.
        mapFragment.getMapAsync(this);
        getMapLocationsFromApi();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        isMapReady = true;
        // If the response arrived first, its updateLocation call did nothing because the map was
        // not ready, so the markers are drawn here instead.
        if (mapLocations.size() > 0) {
            updateLocation();
        }
    }

    private void getMapLocationsFromApi() {
        if (connectionDetector.isInternetAvailable()) {
            DialogUtils.displayProgress(this, "Loading..");
            ApiInterface apiService =
                    APICommon.getInstance().create(ApiInterface.class);

            Call<ApiBaseResponse<MapLocationsResponse>> call = apiService.getMapLocations();
            call.enqueue(new Callback<ApiBaseResponse<MapLocationsResponse>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<MapLocationsResponse>> call, Response<ApiBaseResponse<MapLocationsResponse>> response) {
                    // The progress dialog is cleared before any branch, so every response clears
                    // it. A null body, or an ack other than "true" or "false", does nothing else.
                    DialogUtils.stopProgressDisplay();
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            MapLocationsResponse mapLocationResponse = response.body().getData();
                            // Replaces the list rather than appending to it. If the map is not
                            // ready yet, updateLocation returns at once and onMapReady draws the
                            // markers later.
                            mapLocations = mapLocationResponse.getMapLocations();
                            updateLocation();
                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Toast.makeText(MapsActivity.this, response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // Unlike the ack "false" branch, an HTTP error keeps the activity open
                        // with an empty map.
                        Toast.makeText(MapsActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();

                    }

                }

                @Override
                public void onFailure(Call<ApiBaseResponse<MapLocationsResponse>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(MapsActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // With no connection no request is made, and the activity closes at once.
            Toast.makeText(this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void updateLocation() {
        if (isMapReady) {
            for (int i = 0; i < mapLocations.size(); i++) {
                String lat = mapLocations.get(i).getLat();
                String lng = mapLocations.get(i).getLng();
                // Only the latitude is tested; a null latitude places the marker at 0,0.
                if (lat == null) {
                    lat = "0";
                    lng = "0";
                }
                LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng).title(mapLocations.get(i).getAqi());
                // The AQI string is both the marker title and the key for the icon band. For
                // example, 120 fails the 0–50 and 51–100 tests and matches 101–200, giving
                // moderate_map. Values below 0 and values above 400 both fall to the final branch.
                int aqi = Integer.parseInt(mapLocations.get(i).getAqi());
                if (aqi >= 0 && aqi <= 50) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.good_map));

                } else if (aqi > 50 && aqi <= 100) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.satisfatory_map));
                } else if (aqi > 100 && aqi <= 200) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.moderate_map));
                } else if (aqi > 200 && aqi <= 300) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.poor_map));
                } else if (aqi > 300 && aqi <= 400) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.very_poor_map));
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.severe_map));
                }
                mMap.addMarker(markerOptions);
                // When several locations share the saved city, the last one in the list becomes
                // the camera target.
                if (mapLocations.get(i).getCity_id().equals(sessionManager.getMyCity())) {
                    zoomLatLng = latLng;
                }
            }

            // The catch stops any failure while moving the camera from escaping; markers already
            // added stay on the map.
            try {
                CameraUpdate center =
                        CameraUpdateFactory.newLatLng(zoomLatLng);

                // First jumps straight to the city. The two animations that follow both target
                // zoom level 10, and the last one also sets bearing 0 and tilt 70.
                mMap.moveCamera(center);


                CameraUpdate zoom = CameraUpdateFactory.zoomTo(10);

                mMap.animateCamera(zoom);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(zoomLatLng)
                        .zoom(10)
                        .bearing(0)
                        .tilt(70)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
