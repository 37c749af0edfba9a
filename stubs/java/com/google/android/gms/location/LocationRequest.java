// Stand-in for Google Play services location's LocationRequest (the Play services app is missing here).
package com.google.android.gms.location;

/**
 * How exactly a location is wanted.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
