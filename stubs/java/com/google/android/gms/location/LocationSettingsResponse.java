// Stand-in for Google Play services location's LocationSettingsResponse (the Play services app is
// missing here).
package com.google.android.gms.location;

/**
 * The answer of a location settings check that found the settings good enough.
 */
public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
