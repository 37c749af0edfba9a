package com.ralmedex.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's last known location from the enabled location providers. The callers ask for
 * the location permission before using it.
 */
public class GPSTracker {

    private Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * The most recent last known fix among the enabled providers (gps, network, passive), or null
     * when there is none.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // A provider this app holds no permission for (e.g. gps with only coarse access).
            }
        }
        return best;
    }
}
