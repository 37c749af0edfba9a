// Stand-in for Google Play services maps' OnMapReadyCallback (the Play services app is missing here).
package com.google.android.gms.maps;

/**
 * Told once a map is ready, with the map to draw on.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
